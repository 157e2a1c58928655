/*
 * Runs calls to one stored method on one stored target in the background, spread across a fixed
 * set of worker threads. Each worker owns its own FIFO list of argument arrays and is started by
 * the constructor. enqueue appends the arguments to the least-loaded worker and returns at once.
 * Each worker repeatedly invokes the method with the arguments at the head of its list, removes
 * them, and sleeps when its list is empty. setMethod and setTarget must be called before the first
 * enqueue, because workers read both fields when they run a task.
 */
package com.netease.space.framework.dao.queue;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

public class AsynchronousMethodQueue {

	private static Logger logger = Logger.getLogger(AsynchronousMethodQueue.class);
	private int m_threadNumber;
	private List<AsynchronousDaoThread> m_threads;
	/**
	 * Milliseconds an idle worker sleeps before checking its list again, so a task given to a
	 * sleeping worker can wait up to about a second.
	 */
	private static final int IDLE_SLEEP_TIME = 1000;
	private String m_name = null;
	private Method m_method ;
	private Object m_target ;
	
	public Method getMethod() {
		return m_method;
	}


	public void setMethod(Method _method) {
		m_method = _method;
	}


	public Object getTarget() {
		return m_target;
	}


	public void setTarget(Object _target) {
		m_target = _target;
	}


	public int getThreadNumber() {
		return m_threadNumber;
	}

	public void setThreadNumber(int _threadNumber) {
		m_threadNumber = _threadNumber;
	}

	public List<AsynchronousDaoThread> getThreads() {
		return m_threads;
	}

	public void setThreads(List<AsynchronousDaoThread> _threads) {
		m_threads = _threads;
	}
	
	public String getName() {
		return m_name;
	}

	public void setName(String _name) {
		m_name = _name;
	}

	/**
	 * Builds the workers, numbered from 1, and starts them only after all of them are in the list.
	 */
	public AsynchronousMethodQueue(int _threadNumber,String _name) {
		this.setThreads(new ArrayList<AsynchronousDaoThread>());
		this.setName(_name);
		this.setThreadNumber(_threadNumber);
		for (int i = 0 ; i < _threadNumber ; i ++ ){
			AsynchronousDaoThread thread = new AsynchronousDaoThread(i+1);
			this.getThreads().add(thread);
		}
		for ( AsynchronousDaoThread thread : this.getThreads()){
			thread.start();
		}
		logger.debug("Asynchronous Queue: " + _name + " starts,containing " + 
				      _threadNumber + " working threads."); 
	}
	
	public AsynchronousMethodQueue(String _name) {
		this.setThreads(new ArrayList<AsynchronousDaoThread>());
		this.setName(_name);
		this.setThreadNumber(1);
			AsynchronousDaoThread thread = new AsynchronousDaoThread(1);
			this.getThreads().add(thread);
		thread.start();
		logger.debug("Asynchronous Queue: " + _name + " starts,containing only one working thread."); 
	}

	public boolean enqueue(Object[] _paras) {
		// With a single worker there is nothing to balance, so the scan is skipped.
		if (this.getThreadNumber() == 1){
			return this.getThreads().get(0).enqueue(_paras);  
		}
		AsynchronousDaoThread toThread = this.getThreads().get(0);	
		int minSize = toThread.size();
		int i = 1;
		// The test uses <=, so a tie goes to the last worker with the smallest list; sizes 2, 0, 0
		// pick the third worker.
		for (AsynchronousDaoThread thread : this.getThreads()){
			if (thread.size() <= minSize){
				toThread = thread;
				minSize = thread.size();
			}
			i++;
		}
		logger.debug("A new task is added to Asynchronous Queue: " + this.getName() + " ," +
			       "working thread " + (i-1) + " ,containing " + (minSize+1)+ " tasks now."); 
		return toThread.enqueue(_paras);  
	}

	private class AsynchronousDaoThread extends Thread {

		private LinkedList<Object[]> m_linkedParas = new LinkedList<Object[]>();
		private int m_number ;
		
	    public AsynchronousDaoThread(int _number) {
			this.m_number = _number;
		}
		
	    public boolean enqueue(Object[] _paras){
		    synchronized(m_linkedParas){
		    	return m_linkedParas.add(_paras);
		    }
	    }

	    public int size(){
	    	synchronized(m_linkedParas){
	    		return m_linkedParas.size();
	    	}
	    }
	    
		public int getNumber() {
			return m_number;
		}

		public void setNumber(int _number) {
			m_number = _number;
		}

		public void run() {
			while(true){
				while (this.size() != 0){
					Object[] paras;
					synchronized(m_linkedParas){
						// The task is only peeked here and removed after the call, so size() still
						// counts a running task and enqueue treats a busy worker as loaded.
						paras = m_linkedParas.getFirst();
					}
			    	try {
						// The method's return value is discarded, and a failing call is printed
						// and then removed like any other, so it is never retried.
						AsynchronousMethodQueue.this.m_method.invoke(AsynchronousMethodQueue.this.m_target, paras);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
					synchronized(m_linkedParas){
						m_linkedParas.removeFirst();
					}
			    	logger.debug("Asynchronous Queue: " + AsynchronousMethodQueue.this.m_name + " ," +
			    		      "working thread " + this.getNumber()+ " has finished one task," +
			    			"with " + this.size() + " tasks left."); 
			    }
				try {
					logger.debug("Asynchronous Queue: " + AsynchronousMethodQueue.this.m_name + " ," +
  		      "working thread " + this.getNumber() + " is going to sleep."); 
					Thread.sleep(IDLE_SLEEP_TIME);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
