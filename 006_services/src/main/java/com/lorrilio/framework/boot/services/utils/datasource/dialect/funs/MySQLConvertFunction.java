/*
 * A Hibernate SQL function that always reports a string result and writes convert calls in MySQL
 * form.
 */
package com.lorrilio.framework.boot.services.utils.datasource.dialect.funs;

import java.util.List;

import org.hibernate.QueryException;
import org.hibernate.dialect.function.SQLFunction;
import org.hibernate.engine.spi.Mapping;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.type.StandardBasicTypes;
import org.hibernate.type.Type;

/**
 * HQL的convert(字段,'gbk')输出为MySQL的convert(字段 using gbk)，用于中文排序
 */
public class MySQLConvertFunction implements SQLFunction {

	@Override
	public boolean hasArguments() {
		return true;
	}

	@Override
	public boolean hasParenthesesIfNoArguments() {
		return true;
	}

	@Override
	public Type getReturnType(Type firstArgumentType, Mapping mapping) throws QueryException {
		return StandardBasicTypes.STRING;
	}

	@Override
	public String render(Type firstArgumentType, List arguments, SessionFactoryImplementor factory) throws QueryException {
		// convert(x,'gbk') -> convert(x using gbk); other forms such as convert(x,SIGNED) stay as written
		if (arguments.size() == 2 && arguments.get(1).toString().startsWith("'")) {
			// Every single quote is removed from the second argument, so the arguments t.name and
			// 'gbk' render as convert(t.name using gbk), with the charset written bare.
			return "convert(" + arguments.get(0) + " using " + arguments.get(1).toString().replace("'", "") + ")";
		}
		// Any other count or form of arguments is joined with commas as given, so a single
		// argument gives convert(x).
		return "convert(" + String.join(",", (List<String>) arguments) + ")";
	}
}
