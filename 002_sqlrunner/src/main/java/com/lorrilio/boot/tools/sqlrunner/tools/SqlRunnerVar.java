/*
 * Holds shared constants: a plugin setup table name and length values for Oracle integer types.
 */
package com.lorrilio.boot.tools.sqlrunner.tools;

public class SqlRunnerVar {
	public static final String pluginTableName="SYS_PLUGIN_SETUP";
	public static final int ORACLE_INT_LEN=9;
	public static final int ORACLE_SMALLINT_LEN=5;
	public static final int ORACLE_BIGINT_LEN=26;
}
