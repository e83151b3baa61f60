/*
 * Binds one index element: its name, the column names as a single comma-separated string, and a
 * uniqueness flag. Nothing here splits the column list; that is left to whoever reads it.
 */
package com.lorrilio.boot.tools.sqlrunner.bean.items.items;

import javax.xml.bind.annotation.XmlAccessOrder;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorOrder;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * 索引：<index name="" columns="A,B" is-unique="1"/>（alter-table中为add-index）
 */
@XmlAccessorOrder( XmlAccessOrder.UNDEFINED )
@XmlAccessorType( XmlAccessType.FIELD )
public class TableIndex {

    @XmlAttribute( name = "name" )
    private String name;

    /**
     * One string such as A,B rather than a list, so the column order is kept exactly as written.
     */
    @XmlAttribute( name = "columns" )
    private String columns;

    /**
     * An int flag; an absent attribute leaves it at 0.
     */
    @XmlAttribute( name = "is-unique" )
    private int isUnique;

    public String getName() {
        return name;
    }

    public void setName( String name ) {
        this.name = name;
    }

    public String getColumns() {
        return columns;
    }

    public void setColumns( String columns ) {
        this.columns = columns;
    }

    public int getIsUnique() {
        return isUnique;
    }

    public void setIsUnique( int isUnique ) {
        this.isUnique = isUnique;
    }
}
