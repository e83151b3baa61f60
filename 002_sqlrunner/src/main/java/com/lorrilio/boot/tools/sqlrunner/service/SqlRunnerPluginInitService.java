/*
 * Declares the plugin database setup contract: checking installation and tables, installing or
 * upgrading by version, reading and storing a plugin's version, running SQL items, reporting the
 * dialect and creating a dual view.
 */
package com.lorrilio.boot.tools.sqlrunner.service;

import com.lorrilio.boot.tools.sqlrunner.bean.items.SqlsItem;
import com.lorrilio.framework.boot.services.utils.datasource.DBDialect;

import java.io.IOException;
import java.util.List;

public interface SqlRunnerPluginInitService {
    boolean checkIsInstall();

    boolean isHaveTable(String tableName);

    void install(String pluginId, String pluginVerison) throws IOException;

    void upgrade(String pluginVerison) throws IOException;

    String getPluginVersion(String pluginId);

    void updateVersion(String pluginVerison, String pluginId);

    void exeuectXmlSqls(List<SqlsItem> items);

    DBDialect getDBDialect();

    boolean isExecute(int type, String id);

    void createDualView();
}
