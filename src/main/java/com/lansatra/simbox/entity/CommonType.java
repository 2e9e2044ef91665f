/*
 * Adds one string field, itemName, with accessors, on top of BaseType.
 */
package com.lansatra.simbox.entity;

public class CommonType extends BaseType {

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    String itemName;
}
