/*
 * Binds one sqls element, which holds a sql statement and a select statement as child text plus
 * ds-type and condition attributes. getDBDialect turns the free-text ds-type into the framework's
 * DBDialect value.
 */
package com.lorrilio.boot.tools.sqlrunner.bean.items;

import com.lorrilio.framework.boot.services.utils.datasource.DBDialect;
import com.lorrilio.framework.boot.utils.exception.BaseException;

import javax.xml.bind.annotation.XmlAccessOrder;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorOrder;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorOrder( XmlAccessOrder.UNDEFINED )
@XmlAccessorType( XmlAccessType.FIELD )
public class SqlsItem {
    /**
     * Returns null when ds-type is absent. Otherwise it compares against each known name ignoring
     * case, so "MySQL" gives MYSQL and "OpenGauss" gives GAUSS. The order of checks does not
     * matter because the names are distinct.
     */
    public DBDialect getDBDialect(){
        if ( null == dsType ) {
            return null;
        }
        if ( "mssql".equalsIgnoreCase( dsType ) ) {
            return DBDialect.SQLSERVER;
        }
        if ( "mysql".equalsIgnoreCase( dsType ) ) {
            return DBDialect.MYSQL;
        }
        if ( "oracle".equalsIgnoreCase( dsType ) ) {
            return DBDialect.ORACLE;
        }
        if ( "dm".equalsIgnoreCase( dsType ) ) {
            return DBDialect.DM;
        }
        if ( "sqlite".equalsIgnoreCase( dsType ) ) {
            return DBDialect.SQLITE;
        }
        if ( "postgresql".equalsIgnoreCase( dsType ) ) {
            return DBDialect.POSTGRESQL;
        }
        if ( "opengauss".equalsIgnoreCase( dsType ) ) {
            return DBDialect.GAUSS;
        }
        // Any other non-null value reaches this call, which reports an unknown database type with
        // dsType filled into the placeholder. The return below runs only if throwException returns
        // normally.
        BaseException.throwException( "未知数据库类型：{}", dsType );
        return null;
    }

    @XmlElement( name = "select" )
    private String select;

    @XmlElement( name = "sql" )
    private String sql;

    /**
     * Holds the raw dialect name as written in the XML. getDBDialect gives the validated mapping
     * of it.
     */
    @XmlAttribute( name = "ds-type" )
    private String dsType;

    /**
     * Stored as plain text, and nothing in this class evaluates it.
     */
    @XmlAttribute( name = "condition" )
    private String condition;

    public String getSelect() {
        return select;
    }

    public void setSelect( String select ) {
        this.select = select;
    }

    public String getSql() {
        return sql;
    }

    public void setSql( String sql ) {
        this.sql = sql;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition( String condition ) {
        this.condition = condition;
    }
    public String getDsType() {
        return dsType;
    }

    public void setDsType( String dsType ) {
        this.dsType = dsType;
    }
}
