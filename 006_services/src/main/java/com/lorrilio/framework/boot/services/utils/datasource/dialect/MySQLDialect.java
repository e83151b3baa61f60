/*
 * Extends Hibernate's MySQL 8 dialect so HQL queries can call a custom convert function.
 */
package com.lorrilio.framework.boot.services.utils.datasource.dialect;

import com.lorrilio.framework.boot.services.utils.datasource.dialect.funs.MySQLConvertFunction;

import org.hibernate.dialect.MySQL8Dialect;

public class MySQLDialect extends MySQL8Dialect {

    public MySQLDialect() {
        // Registering in the constructor means every instance of this dialect resolves HQL
        // convert(...) to MySQLConvertFunction.
        registerFunction("convert", new MySQLConvertFunction());
    }


}
