/*
 * Builds PostgreSQL DDL for auto-increment columns. The pieces are a sequence "<table>_0", a
 * trigger function per column name, and a trigger that calls it. The function finds its sequence
 * from TG_TABLE_NAME plus "_0", so one function can serve every table that has that column, as
 * long as the sequence is created in lower case first. The function must exist before the trigger
 * that names it is created.
 */
package com.lorrilio.boot.tools.sqlrunner.sql;

import com.lorrilio.framework.boot.utils.utils.StringUtil;

/**
 * 
 * @title 数据库Sql触发器保存数据自增id的值，并处理主键字段数据脚本生成
 * @Description PostGreSQL数据库
 */

public class SqlRunnerPostgreTools {

	/**
	 * @description 创建触发器sql函数
	 */
	public static String getCreateTriggerSQL(String tableId, String fieldId){
		// Function and trigger names come from the helpers below and are lower-cased. For table
		// T_USER and field ID, this yields "create trigger tg_t_user_id ... execute procedure
		// gs_seqtrigger_id()".
		String funName = createTriggerFunName(fieldId);
		String triggerName = getTriggerName(tableId, fieldId);
		String temp = "create trigger {triggerName} before insert on {tableName} for each row execute procedure {funName}() ";
		temp = StringUtil.replaceTagName(temp, "triggerName", triggerName);
		temp = StringUtil.replaceTagName(temp, "tableName", tableId);
		temp = StringUtil.replaceTagName(temp, "funName", funName);
		return temp;
	}
	
	public static String createTriggerFunName(String fieldId){
		String funName = String.format("gs_seqtrigger_%s",fieldId);
		return funName.toLowerCase();
	}
	
	/**
	 * The three %s slots in the template are filled in order with the function name, then the
	 * column name twice. The field is lower-cased first, so the template's column references match
	 * PostgreSQL's folded names.
	 */
	public static String createTriggerFunctionSQL(String fieldId){
		fieldId = fieldId.toLowerCase();
		String funName = createTriggerFunName(fieldId);
		
		StringBuffer sb = new StringBuffer("");
		
		sb.append("create or replace function %s() returns trigger as $function$ ").append("\n");
		sb.append("declare ").append("\n");
		sb.append("    last_sequence integer;").append("\n");
		sb.append("    last_insert_id integer;").append("\n");
		sb.append("    seq_id text;").append("\n");
		sb.append("begin").append("\n");
		sb.append("    -- ********************************************************").append("\n");
		sb.append("    -- * function ： 数据新增时自增字段处理函数").append("\n");
		sb.append("    -- * note     ： 本函数用于自增字段触发器，为系统初始化时自动创建，").append("\n");
		sb.append("    -- *             请不要修改本函数").append("\n");
		sb.append("    -- ********************************************************").append("\n");
		sb.append("    ").append("\n");
		sb.append("    seq_id :=lower(TG_TABLE_NAME)||'_0'; -- 序列名称").append("\n");
		sb.append("    last_insert_id := new.%s;").append("\n");
		sb.append("    ").append("\n");
		sb.append("    if (last_insert_id is null) then").append("\n");
		sb.append("        new.%s := nextval(seq_id);").append("\n");
		sb.append("    else").append("\n");
		// The loop runs while the supplied id is at least the sequence's last value, so the
		// sequence ends above it. For example, an id of 10 with last value 7 calls nextval until
		// 11.
		sb.append("        execute 'select last_value from ' || seq_id into last_sequence;").append("\n");
		sb.append("        while last_insert_id >= last_sequence").append("\n");
		sb.append("        loop").append("\n");
		sb.append("            select nextval(seq_id) into last_sequence;").append("\n");
		sb.append("        end loop;").append("\n");
		sb.append("    end if;").append("\n");
		sb.append("    ").append("\n");
		sb.append("    return new;").append("\n");
		sb.append("end;").append("\n");
		sb.append("$function$ LANGUAGE plpgsql;");
		
		return String.format(sb.toString(), funName,fieldId,fieldId);
	}
	
	public static String getTriggerName(String tableId, String fieldId){
		String triggerName = String.format("tg_%s_%s",tableId,fieldId);
		return triggerName.toLowerCase();
	}
	
  public static void main(String[] args) {
		System.out.println("9223372036854775807");
	}
	
	/**
	 *@description 创建自增序列
	 */
	public static String getCreateSequenceSQL(String tableId){
		// Lower-cased so the name matches lower(TG_TABLE_NAME)||'_0' used inside the trigger
		// function.
		tableId = tableId.toLowerCase();
		StringBuffer sb = new StringBuffer("CREATE SEQUENCE ");
		sb.append(tableId).append("_0 ");
		sb.append("START 1 INCREMENT BY 1 ");
		sb.append("MINVALUE 1 MAXVALUE 9223372036854775807 CACHE 1 NO CYCLE");
		
		return sb.toString();
	}
	
	
}
