/*
 * Serializable base for list items, holding one integer item type with a getter and setter.
 */
package com.lansatra.simbox.entity;

import java.io.Serializable;

/**
 * 列表对象类型基类
 */
public class BaseType implements Serializable {
    int itemType; //item类型

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}
