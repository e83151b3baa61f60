/*
 * Binds an add-table element: the table name comes from its attribute, and each nested column and
 * index child becomes one item in one of two lists, in document order. There are getters only, so
 * the values come from unmarshalling.
 */
package com.lorrilio.boot.tools.sqlrunner.bean.items;

import com.lorrilio.boot.tools.sqlrunner.bean.items.items.Columns;
import com.lorrilio.boot.tools.sqlrunner.bean.items.items.TableIndex;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessOrder;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorOrder;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * <add-table table-name=""> 下有 <column .../> 和 <index .../>
 */
@XmlAccessorOrder( XmlAccessOrder.UNDEFINED )
@XmlAccessorType( XmlAccessType.FIELD )
public class AddTableItem {

    @XmlAttribute( name = "table-name" )
    private String tableName;

    @XmlElement( name = "column" )
    private List<Columns> columns;

    /**
     * Each index child becomes one TableIndex, whose columns attribute holds the column names as
     * one comma-separated string.
     */
    @XmlElement( name = "index" )
    private List<TableIndex> indexs;

    public String getTableName() {
        return tableName;
    }

    public List<Columns> getColumns() {
        return columns;
    }

    public List<TableIndex> getIndexs() {
        return indexs;
    }
}
