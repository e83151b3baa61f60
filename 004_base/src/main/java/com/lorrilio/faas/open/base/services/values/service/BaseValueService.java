/*
 * Declares access to grouped key-value settings stored as GdValue rows, with cached reads, per-key
 * counters for numbering, and MD5-based transaction codes that are either single-use or tied to
 * one fixed key.
 */
package com.lorrilio.faas.open.base.services.values.service;

import com.lorrilio.faas.open.base.domain.model.basesetup.GdValue;

import java.util.List;
import java.util.Map;

public interface BaseValueService
{

    public abstract Map<String, String> getValuesFromDB(String gid);

    public abstract Map<String, String> getValuesFromCache(String gid);

    public abstract String getValueFromCache(String gid, String vlKey, String defaultValue);

    public abstract String getValueFromCache(String gid, String vlKey);

    public abstract boolean removeValue(String gid, String vlKey);

    public abstract GdValue getValueBean(String gid, String vlKey);

    public abstract String getValue(String gid, String vlKey);

    public abstract String getValue(String gid, String vlKey, String defaultValue);

    public abstract void setValue(String dataSourceId, String gid, String vlKey, String value);

    /**
     * These counters restart at 1 when the formatted date changes, and the one-argument form uses
     * a default pattern; createMaxSeqCode never restarts.
     */
    public abstract int createMaxCode(String tableShortName);

    public abstract int createMaxCode(String tableShortName, String datePattern);

    public abstract long createMaxSeqCode(String tableShortName);

    /**
     * Each create method pairs with the check method of the same kind.
     */
    public abstract String createTranMac(String data, Class<?> _class);

    public abstract boolean checkTranMac(String data, String tranMac);

    public abstract String createFixedTranMac(String data, Class<?> _class);

    public abstract boolean checkFixedTranMac(String data, String tranMac);

    public abstract List<GdValue> getValueList(String gid);
}
