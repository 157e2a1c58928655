package com.netease.memcache;

/**
 * 该类用于描述使用 subkey 功能时，从程序中传递过来的 subcachekey 信息
 * <p>
 * Name 决定它要生成哪个 subkey<br>
 * Values 则是根据这个 Name 生成 subkey 的原料
 */
public class Subkey {

	private String m_name;
	private Object m_values[];

	/**
	 * Values keep the order given. SubkeyConfig.genKey writes them in that order after the name.
	 */
	public Subkey(String _name, Object... _objects) {
		setName(_name);
		setValues(_objects);
	}

	public String getName() {
		return m_name;
	}

	public void setName(String _name) {
		m_name = _name;
	}

	public Object[] getValues() {
		return m_values;
	}

	public void setValues(Object[] _values) {
		m_values = _values;
	}

}
