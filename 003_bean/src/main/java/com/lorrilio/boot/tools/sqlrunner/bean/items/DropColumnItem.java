/*
 * Binds a drop-column element to the two attributes that name the table and the column. It has
 * only getters, so its values come from unmarshalling, and a missing attribute leaves its field
 * null.
 */
package com.lorrilio.boot.tools.sqlrunner.bean.items;

import javax.xml.bind.annotation.XmlAccessOrder;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorOrder;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * <drop-column table-name="" column-name=""/>
 */
@XmlAccessorOrder( XmlAccessOrder.UNDEFINED )
@XmlAccessorType( XmlAccessType.FIELD )
public class DropColumnItem {

    @XmlAttribute( name = "table-name" )
    private String tableName;

    @XmlAttribute( name = "column-name" )
    private String columnName;

    public String getTableName() {
        return tableName;
    }

    public String getColumnName() {
        return columnName;
    }
}
