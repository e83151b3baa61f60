/*
 * Reads and writes GdValue rows, each addressed by a group id and a key, through HQL with
 * positional parameters.
 */
package com.lorrilio.faas.open.base.services.values.dao;

import com.lorrilio.faas.open.base.domain.model.basesetup.GdValue;
import com.lorrilio.framework.boot.services.base.dao.hibernate.dao.BaseHibernateDao;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class BaseValueDao extends BaseHibernateDao
{

    public BaseValueDao()
    {
    }

    public GdValue getValue(String gid, String vlKey)
    {
        String hql = "from GdValue where gid=? and vlKey=?";
        return (GdValue) uniqueHQLResult(hql, new Object[] { gid, vlKey });
    }

    public List<GdValue> getList(String gid)
    {
        String hql = "from GdValue where gid=?";
        return list(hql, new Object[] { gid });
    }

    /**
     * Rewrites the remark of one row so that, inside a transaction, the update holds that row's
     * database lock. It then flushes and clears the session so a following getValue reloads the
     * row rather than a cached copy. Returns false when no row matches, and then nothing is
     * locked.
     */
    public boolean lockValueRecord(String gid, String vlKey, String remark)
    {
        String hql = "update GdValue set remark=? where gid=? and vlKey=?";
        int count = execHQLUpdate(hql, new Object[] { remark, gid, vlKey });
        flush();
        clear();
        if (count > 0)
            return true;
        return false;
    }

    public boolean removeValue(String gid, String vlKey)
    {
        String hql = "delete GdValue where gid=? and vlKey=?";
        int count = execHQLUpdate(hql, new Object[] { gid, vlKey });
        flush();
        clear();
        if (count > 0)
            return true;
        return false;
    }
}
