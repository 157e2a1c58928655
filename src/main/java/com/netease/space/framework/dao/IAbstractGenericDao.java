/*
 * Offers the same operations as IAbstractDao but without the config accessors, and leaves the id
 * type as the IDType parameter, so getAllIds returns an array of that type.
 */
package com.netease.space.framework.dao;

import java.util.List;

public interface IAbstractGenericDao<DomainObject, IDType>
{

    public abstract boolean add(DomainObject _entity);

    public abstract boolean update(DomainObject _entity);

    public abstract long getCount();

    public abstract List<DomainObject> getAll();

    public abstract List<DomainObject> getAll(int _limit, int _offset);

    public abstract IDType[] getAllIds();

    public abstract IDType[] getAllIds(int _limit, int _offset);
}
