/*
 * Maps an upgrade XML document whose root element is golden onto Java objects through JAXB, which
 * reads and writes the fields directly rather than going through the accessors. The type attribute
 * marks the file as a data upgrade or a DDL upgrade. Each kind of repeated child element is
 * collected into its own list of item objects.
 */
package com.lorrilio.boot.tools.sqlrunner.bean;

import com.lorrilio.boot.tools.sqlrunner.bean.items.AddColumnItem;
import com.lorrilio.boot.tools.sqlrunner.bean.items.AddTableItem;
import com.lorrilio.boot.tools.sqlrunner.bean.items.AlterColumnItem;
import com.lorrilio.boot.tools.sqlrunner.bean.items.AlterTableItem;
import com.lorrilio.boot.tools.sqlrunner.bean.items.DropColumnItem;
import com.lorrilio.boot.tools.sqlrunner.bean.items.SqlsItem;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessOrder;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorOrder;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement( name = "golden" )
@XmlAccessorOrder( XmlAccessOrder.UNDEFINED )
@XmlAccessorType( XmlAccessType.FIELD )
public class UpgradeXmlFile {

    /**
     * Compares case-sensitively, so "Data" or a missing attribute yields false. isDdlsUpgrade
     * follows the same rule, and a type matching neither word makes both methods return false.
     */
    public boolean isDataUpgrade(){
        if ( null == type ) {
            return false;
        }
        return type.equals( "data" );
    }

    public boolean isDdlsUpgrade(){
        if ( null == type ) {
            return false;
        }
        return type.equals( "ddls" );
    }

    /**
     * Because of field access, JAXB fills this field and the lists below without calling the
     * setters.
     */
    @XmlAttribute( name = "type" )
    private String type;

    /**
     * Each add-table child becomes one entry, kept in document order. Nothing in this class
     * creates the lists, so a getter returns null until JAXB or a setter assigns the field.
     */
    @XmlElement ( name = "add-table" )
    private List<AddTableItem> addTables;

    @XmlElement ( name = "alter-table" )
    private List<AlterTableItem> alterTables;
    @XmlElement ( name = "add-column" )
    private List<AddColumnItem> addColumns;
    @XmlElement ( name = "alter-column" )
    private List<AlterColumnItem> alterColumns;
    @XmlElement ( name = "drop-column" )
    private List<DropColumnItem> dropColumns;
    /**
     * Each sqls block pairs its SQL text with an optional database type and condition, as
     * described in SqlsItem.
     */
    @XmlElement( name = "sqls" )
    private List<SqlsItem> sqls;

    public String getType() {
        return type;
    }

    public void setType( String type ) {
        this.type = type;
    }

    public List<AddTableItem> getAddTables() {
        return addTables;
    }

    public void setAddTables( List<AddTableItem> addTables ) {
        this.addTables = addTables;
    }

    public List<AddColumnItem> getAddColumns() {
        return addColumns;
    }

    public void setAddColumns(List<AddColumnItem> addColumns) {
        this.addColumns = addColumns;
    }

    public List<SqlsItem> getSqls() {
        return sqls;
    }

    public void setSqls( List<SqlsItem> sqls ) {
        this.sqls = sqls;
    }

    public List<AlterColumnItem> getAlterColumns() {
        return alterColumns;
    }

    public void setAlterColumns( List<AlterColumnItem> alterColumns ) {
        this.alterColumns = alterColumns;
    }

    public List<AlterTableItem> getAlterTables() {
        return alterTables;
    }

    public void setAlterTables( List<AlterTableItem> alterTables ) {
        this.alterTables = alterTables;
    }

    public List<DropColumnItem> getDropColumns() {
        return dropColumns;
    }

    public void setDropColumns( List<DropColumnItem> dropColumns ) {
        this.dropColumns = dropColumns;
    }
}
