/*
 * Extends the add-column binding with the column's previous name and previous data type, so one
 * element carries both the old and the new definition. JAXB binds the inherited attributes as well
 * as these two. Only getters exist for the two new fields.
 */
package com.lorrilio.boot.tools.sqlrunner.bean.items;

import javax.xml.bind.annotation.XmlAccessOrder;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorOrder;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * <alter-column>：add-column的属性，另加 old-column-name、old-data-type
 */
@XmlAccessorOrder( XmlAccessOrder.UNDEFINED )
@XmlAccessorType( XmlAccessType.FIELD )
public class AlterColumnItem extends AddColumnItem {

    @XmlAttribute( name = "old-column-name" )
    private String oldColumnName;

    @XmlAttribute( name = "old-data-type" )
    private String oldDataType;

    public String getOldColumnName() {
        return oldColumnName;
    }

    public String getOldDataType() {
        return oldDataType;
    }
}
