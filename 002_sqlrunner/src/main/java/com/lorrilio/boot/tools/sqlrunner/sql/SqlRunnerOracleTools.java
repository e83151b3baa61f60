/*
 * Builds Oracle DDL text for auto-increment columns: a sequence named after the table plus "_0",
 * and a BEFORE INSERT trigger that fills the column from it. The sequence must exist before rows
 * are inserted through the trigger, because both generated statements rely on that "_0" name.
 */
package com.lorrilio.boot.tools.sqlrunner.sql;

import com.lorrilio.framework.boot.utils.utils.StringUtil;

/**
 * @title 数据库Sql触发器保存数据自增id的值，并处理主键字段数据脚本生成
 * @Description Oracle数据库
 */

public class SqlRunnerOracleTools {
	
	/**
	 *@description 创建触发器sql函数
	 */
	public static String getCreateTriggerSQL(String tableId, String fieldId){
		
		// Template placeholders {TRIGGER_NAME}, {tableName} and {columnName} are filled in below
		// with StringUtil.replaceTagName.
		StringBuffer sb = new StringBuffer("");
		String temp = "";
		
		sb.append("CREATE OR REPLACE TRIGGER \"{TRIGGER_NAME}\"\n");
		sb.append("BEFORE INSERT ON \"{tableName}\" FOR EACH ROW\n");
		sb.append("DECLARE last_Sequence NUMBER; last_InsertID NUMBER;\n");
		sb.append("BEGIN").append("\n");
		sb.append("    IF (:NEW.\"{columnName}\" IS NULL)\n");
		sb.append("    THEN").append("\n");
		temp = "        SELECT \"{tableName}_0\".NEXTVAL INTO :NEW.\"{columnName}\" FROM DUAL;";
		sb.append(temp).append("\n");
		// When a row brings its own id, the sequence is advanced with NEXTVAL until it is no lower
		// than that id, so later generated ids continue past it.
		sb.append("    ELSE").append("\n");
		temp = "        SELECT Last_Number-1 INTO last_Sequence FROM User_Sequences WHERE UPPER(Sequence_Name) = UPPER('{tableName}_0');";
		sb.append(temp).append("\n");
		sb.append("        SELECT :NEW.\"{columnName}\" INTO last_InsertID FROM DUAL;\n");
		sb.append("        WHILE (last_InsertID > last_Sequence)\n");
		sb.append("        LOOP\n");
		sb.append("        SELECT \"{tableName}_0\".NEXTVAL INTO last_Sequence FROM DUAL;\n");
		sb.append("        END LOOP;\n");
		sb.append("    END IF;\n");
		sb.append("END;\n");
		sb.append("");
		
		temp = sb.toString();
		String triggerName = getTriggerName(tableId, fieldId);
		// A name over 30 characters is cut to its tail; for a 35-character ASCII name,
		// substring(5) keeps the last 30.
		if(triggerName.length()>30){
			triggerName = triggerName.substring(triggerName.getBytes().length-30);
		}
		temp = StringUtil.replaceTagName(temp, "TRIGGER_NAME", triggerName);
		temp = StringUtil.replaceTagName(temp, "tableName", tableId);
		temp = StringUtil.replaceTagName(temp, "columnName", fieldId);
		return temp;
	}
	
	public static String getTriggerName(String tableId, String fieldId){
		String triggerName = String.format("%s_%s",tableId,fieldId);
		if(triggerName.length()>30){
			triggerName = triggerName.substring(triggerName.getBytes().length-30);
		}
		return triggerName;
	}
	
	  public static void main(String[] args) {
			System.out.println("9223372036854775807");
		}
	
	/**
	 *@description 创建自增序列
	 */
	public static String getCreateSequenceSQL(String tableId){

		// The name is "<tableId>_0", matching the sequence the trigger reads, for example
		// "T_USER_0" for table T_USER.
		StringBuffer sb = new StringBuffer("CREATE sequence ");
		sb.append(tableId).append("_0 ");
		sb.append("minvalue 1 maxvalue 9223372036854775807 ");
		sb.append("start with 1 increment by 1 nocache order");
		
		return sb.toString();
	}
	
	
}
