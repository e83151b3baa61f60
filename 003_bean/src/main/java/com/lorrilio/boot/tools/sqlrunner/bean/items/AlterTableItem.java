/*
 * Binds one alter-table element. The table-name attribute names the table being changed, and the
 * add-index and drop-index children list the indexes to create and to remove.
 */
package com.lorrilio.boot.tools.sqlrunner.bean.items;

import com.lorrilio.boot.tools.sqlrunner.bean.items.items.TableIndex;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessOrder;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorOrder;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorOrder( XmlAccessOrder.UNDEFINED )
@XmlAccessorType( XmlAccessType.FIELD )
public class AlterTableItem {

    @XmlAttribute( name = "table-name" )
    private String tableName;

    /**
     * Each add-index child is bound as a structured TableIndex object, so it can carry more than a
     * name.
     */
    @XmlElement( name = "add-index" )
    private List<TableIndex> addIndexs;

    /**
     * Each drop-index element contributes only its text content, as one string per element.
     */
    @XmlElement( name = "drop-index" )
    private List<String> dropIndexs;

    public String getTableName() {
        return tableName;
    }

    public List<TableIndex> getAddIndexs() {
        return addIndexs;
    }

    public List<String> getDropIndexs() {
        return dropIndexs;
    }

    public void setTableName( String tableName ) {
        this.tableName = tableName;
    }

    public void setAddIndexs( List<TableIndex> addIndexs ) {
        this.addIndexs = addIndexs;
    }

    public void setDropIndexs( List<String> dropIndexs ) {
        this.dropIndexs = dropIndexs;
    }

}
