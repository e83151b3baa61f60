/*
 * Binds one add-column XML element to a plain object through JAXB. With field access, each
 * annotated field takes its attribute's value directly, so the getters and setters serve only code
 * that reads or builds an item. The alter-column item inherits the same attributes.
 */
package com.lorrilio.boot.tools.sqlrunner.bean.items;

import javax.xml.bind.annotation.XmlAccessOrder;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorOrder;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * <add-column table-name="" column-name="" data-type="" is-not-null="1" default-value="" comment=""/>
 */
@XmlAccessorOrder( XmlAccessOrder.UNDEFINED )
@XmlAccessorType( XmlAccessType.FIELD )
public class AddColumnItem {

    /**
     * The table-name and column-name attributes together say where the new column goes. Each stays
     * null when its attribute is missing.
     */
    @XmlAttribute( name = "table-name" )
    private String tableName;

    @XmlAttribute( name = "column-name" )
    private String columnName;

    @XmlAttribute( name = "data-type" )
    private String dataType;

    /**
     * A flag kept as an int rather than a boolean. When the attribute is absent the field keeps
     * its Java default of 0.
     */
    @XmlAttribute( name = "is-not-null" )
    private int isNotNull;

    /**
     * Held as the attribute's raw text, with nothing checked against the data type. It is null
     * when the attribute is absent.
     */
    @XmlAttribute( name = "default-value" )
    private String defaultValue;

    @XmlAttribute( name = "comment" )
    private String comment;

    public String getTableName() {
        return tableName;
    }

    public void setTableName( String tableName ) {
        this.tableName = tableName;
    }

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

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue( String defaultValue ) {
        this.defaultValue = defaultValue;
    }

    public String getComment() {
        return comment;
    }

    public void setComment( String comment ) {
        this.comment = comment;
    }
}
