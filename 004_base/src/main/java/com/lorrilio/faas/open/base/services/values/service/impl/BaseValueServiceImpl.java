/*
 * Implements the settings service over BaseValueDao, storing every value as a GdValue row
 * addressed by a group id and a key. Plain reads go to the database, while cached reads load a
 * whole group once and keep it in the shared Cache. setValue updates an existing row or inserts a
 * new one. Counters and the fixed transaction key live in the RunTime group, while each single-use
 * transaction code gets its own row in the TranKEY group, which checkTranMac deletes on first use.
 */
package com.lorrilio.faas.open.base.services.values.service.impl;

import com.lorrilio.faas.open.base.domain.model.basesetup.GdValue;
import com.lorrilio.faas.open.base.services.values.dao.BaseValueDao;
import com.lorrilio.faas.open.base.services.values.service.BaseValueService;
import com.lorrilio.framework.boot.core.runtime.RunTime;
import com.lorrilio.framework.boot.services.base.dao.hibernate.dao.BaseHibernateDao;
import com.lorrilio.framework.boot.services.base.service.BaseService;
import com.lorrilio.framework.boot.utils.cache.Cache;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.utils.utils.tools.Format;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("baseValueService")
public class BaseValueServiceImpl extends BaseService implements BaseValueService
{
    @Autowired
    private BaseValueDao valueDao;

    public BaseValueServiceImpl()
    {
    }

    @Override
    protected BaseHibernateDao getEntityDao()
    {
        return valueDao;
    }

    @Override
    public String getValue(String gid, String vlKey, String defaultValue)
    {
        // Falls back to the default both when no row exists and when the row's value is null.
        String value = getValue(gid, vlKey);
        if (null == value)
            return defaultValue;
        return value;
    }

    @Override
    public String getValue(String gid, String vlKey)
    {
        GdValue bean = getValueBean(gid, vlKey);
        if (null == bean)
            return null;
        return bean.getValue();
    }

    @Override
    public GdValue getValueBean(String gid, String vlKey)
    {
        return valueDao.getValue(gid, vlKey);
    }

    @Override
    public Map<String, String> getValuesFromDB(String gid)
    {
        List<GdValue> list = valueDao.getList(gid);
        Map<String, String> map = new HashMap<>();
        // Returns an empty map rather than null when the group has no rows; if two rows share a
        // key, the later one in list order wins.
        if (null == list || list.size() == 0)
            return map;
        for (GdValue item : list)
        {
            String key = item.getVlKey();
            String value = item.getValue();
            map.put(key, value);
        }
        return map;
    }

    @Override
    public void setValue(String dataSourceId, String gid, String vlKey, String value)
    {
        GdValue bean = valueDao.getValue(gid, vlKey);
        if (null != bean)
        {
            bean.setValue(value);
            // Only updates refresh lastupt, as epoch milliseconds in text, and dataSourceId is
            // used only for an insert.
            bean.setLastupt(Long.toString(getDate().getTime()));
            update(bean);
            return;
        }
        try
        {
            bean = new GdValue();
            bean.setValue(value);
            bean.setDataSourceId(dataSourceId);
            bean.setGid(gid);
            bean.setVlKey(vlKey);
            save(bean);
        }
        catch (Exception e)
        {
            throw new BaseException(e.getMessage(), e);
        }
    }

    @Override
    public String getValueFromCache(String gid, String vlKey, String defaultValue)
    {
        Map<String, String> map = getValuesFromCache(gid);
        if (null == map)
            return defaultValue;
        String value = map.get(vlKey);
        if (null == value)
            return defaultValue;
        return value;
    }

    @Override
    public String getValueFromCache(String gid, String vlKey)
    {
        return getValueFromCache(gid, vlKey, null);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Map<String, String> getValuesFromCache(String gid)
    {
        String tableShortName = RunTime.getTableShortName();
        String cacheKey = String.format("%s.VALUE_IN_CACHE_KEY", tableShortName);
        // The first cache key is built from the current RunTime table short name, so each table
        // short name keeps its own copy of the group, stored under gid.
        Map<String, String> map = (Map<String, String>) Cache.getInstance().get(cacheKey, gid, HashMap.class);
        if (null == map)
        {
            map = getValuesFromDB(gid);
            // getValuesFromDB never returns null, so an empty group is cached too; setValue does
            // not touch this cache, so later writes are not seen here until the entry is replaced.
            if (null != map)
                Cache.getInstance().put(cacheKey, gid, map);
        }
        return map;
    }

    @Override
    public int createMaxCode(String tableShortName)
    {
        return createMaxCode(tableShortName, "yyMMdd");
    }

    @Override
    public int createMaxCode(String tableShortName, String datePattern)
    {
        String gid = "RunTime";
        String today = Format.format(datePattern, getDate());
        String remark = StringUtil.GUID();
        // The remark update locks the row before it is read, so callers in separate transactions
        // take turns. For a key seen for the first time no row matches, so the insert below runs
        // without that lock.
        valueDao.lockValueRecord(gid, tableShortName, remark);
        GdValue bean = valueDao.getValue(gid, tableShortName);
        if (null == bean)
        {
            bean = new GdValue();
            bean.setDataSourceId("0000");
            bean.setGid(gid);
            bean.setVlKey(tableShortName);
            save(bean);
        }
        // defaultvalue holds the date string of the last issue. With a stored value of 7 for today
        // the result is 8, and on the first call of a new day, or for a new row, it is 1.
        if (StringUtil.isNull(bean.getDefaultvalue()) || !today.equals(bean.getDefaultvalue()))
        {
            bean.setDefaultvalue(today);
            bean.setValue("1");
        }
        else
        {
            // Throws NumberFormatException when the stored value is not numeric.
            Integer seqInt = Integer.parseInt(bean.getValue());
            seqInt++;
            bean.setValue(seqInt.toString());
        }
        update(bean);
        valueDao.flush();
        return Integer.parseInt(bean.getValue());
    }

    @Override
    public long createMaxSeqCode(String tableShortName)
    {
        String gid = "RunTime";
        String remark = StringUtil.GUID();
        valueDao.lockValueRecord(gid, tableShortName, remark);
        GdValue bean = valueDao.getValue(gid, tableShortName);
        if (null == bean)
        {
            bean = new GdValue();
            bean.setDataSourceId("0000");
            bean.setGid(gid);
            bean.setVlKey(tableShortName);
            save(bean);
        }
        // There is no date check here: an empty value starts at 1 and each call adds one, so 41
        // becomes 42.
        if (StringUtil.isNull(bean.getValue()))
            bean.setValue("1");
        else
        {
            Long seqLong = Long.parseLong(bean.getValue());
            seqLong++;
            bean.setValue(seqLong.toString());
        }
        update(bean);
        valueDao.flush();
        return Long.parseLong(bean.getValue());
    }

    @Override
    public boolean checkTranMac(String data, String tranMac)
    {
        if (StringUtil.isNull(tranMac))
            return false;
        String gid = "TranKEY";
        GdValue bean = valueDao.getValue(gid, tranMac);
        if (null == bean)
            return false;
        // The row is deleted before the comparison, so each code passes at most once; a second
        // check with the same tranMac finds no row and returns false.
        valueDao.delete(bean);
        String mac = StringUtil.getMd5(data + bean.getValue());
        return macEquals(tranMac, mac);
    }

    private static boolean macEquals(String expected, String actual)
    {
        if (null == expected || null == actual)
            return false;
        // MessageDigest.isEqual compares the UTF-8 bytes in time that does not depend on where
        // they first differ.
        return MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8), actual.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String createTranMac(String data, Class<?> _class)
    {
        GdValue bean = new GdValue();
        String gid = "TranKEY";
        String guid = StringUtil.GUID();
        // The code is the MD5 of data plus a fresh GUID, and the GUID is stored under the code
        // itself so checkTranMac can rebuild the same digest from the same data.
        String tranMac = StringUtil.getMd5(data + guid);
        bean.setGid(gid);
        bean.setVlKey(tranMac);
        bean.setValue(guid);
        bean.setLastupt(Format.datetime("yyyy.MM.dd hh:mm:ss"));
        save(bean);
        return tranMac;
    }

    @Override
    public boolean checkFixedTranMac(String data, String tranMac)
    {
        // Returns false when tranMac is empty or no fixed key has been created yet.
        if (StringUtil.isNull(tranMac))
            return false;
        String gid = "RunTime";
        String vlKey = "TRAN_KEY_MAC";
        GdValue bean = valueDao.getValue(gid, vlKey);
        if (null == bean)
            return false;

        String mac = StringUtil.getMd5(data + bean.getValue());
        return macEquals(tranMac, mac);
    }

    @Override
    public String createFixedTranMac(String data, Class<?> _class)
    {
        String gid = "RunTime";
        String vlKey = "TRAN_KEY_MAC";
        // The key row is created on the first call and then reused, so the same data always yields
        // the same code, and checkFixedTranMac does not consume it.
        GdValue bean = valueDao.getValue(gid, vlKey);
        if (null == bean)
        {
            bean = new GdValue();
            String guid = StringUtil.GUID();
            bean.setValue(guid);
            bean.setGid(gid);
            bean.setVlKey(vlKey);
            save(bean);
        }
        String key = bean.getValue();
        return StringUtil.getMd5(data + key);
    }

    @Override
    public boolean removeValue(String gid, String vlKey)
    {
        return valueDao.removeValue(gid, vlKey);
    }

    @Override
    public List<GdValue> getValueList(String gid)
    {
        return valueDao.getList(gid);
    }

}
