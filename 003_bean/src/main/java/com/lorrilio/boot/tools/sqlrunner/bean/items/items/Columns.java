/*
 * Binds one column child of an add-table element: the name, type, default and comment as text, and
 * three flags as ints. Unlike the add-column item it carries no table name, because it sits inside
 * its table's element. It also adds two flags of its own.
 */
package com.lorrilio.boot.tools.sqlrunner.bean.items.items;

import javax.xml.bind.annotation.XmlAccessOrder;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorOrder;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * 表的一列：<column column-name="" data-type="" is-not-null="1" is-pkid="1" is-auth-increment="0" default-value="" comment=""/>
 */
@XmlAccessorOrder( XmlAccessOrder.UNDEFINED )
@XmlAccessorType( XmlAccessType.FIELD )
public class Columns {

    @XmlAttribute( name = "column-name" )
    private String columnName;

    @XmlAttribute( name = "data-type" )
    private String dataType;

    /**
     * Each of the three flags is an int, and an absent attribute leaves it at 0.
     */
    @XmlAttribute( name = "is-not-null" )
    private int isNotNull;

    @XmlAttribute( name = "is-pkid" )
    private int isPkid;

    /**
     * This flag, the default value and the comment have no setters, so only binding sets them.
     */
    @XmlAttribute( name = "is-auth-increment" )
    private int isAuthIncrement;

    @XmlAttribute( name = "default-value" )
    private String defaultValue;

    @XmlAttribute( name = "comment" )
    private String comment;

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName( String columnName ) {
        this.columnName = columnName;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType( String dataType ) {
        this.dataType = dataType;
    }

    public int getIsNotNull() {
        return isNotNull;
    }

    public void setIsNotNull( int isNotNull ) {
        this.isNotNull = isNotNull;
    }

    public int getIsPkid() {
        return isPkid;
    }

    public void setIsPkid( int isPkid ) {
        this.isPkid = isPkid;
    }

    public int getIsAuthIncrement() {
        return isAuthIncrement;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public String getComment() {
        return comment;
    }
}
