/*
 * Holds one address-book contact as read by the loader: its id, display name, has-phone flag, and
 * the phone data rows appended to dataInfos. getPhones turns those rows into a list of Phone
 * values with duplicates removed, where a duplicate means the same number and the same type name.
 * toString goes through getPhones, so printing a contact also rebuilds its phone list. The outer
 * class and both nested types are Serializable, so a contact can be passed whole.
 */
package com.lansatra.simbox.loader;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ContactInfo implements Serializable{
    private  final  static  String TAG="ContactInfo";
    //联系人id
    private int contactId;

    //联系人的显示名字
    private String displayName;

    public int getHasPhoneNumber() {
        return hasPhoneNumber;
    }

    public void setHasPhoneNumber(int hasPhoneNumber) {
        this.hasPhoneNumber = hasPhoneNumber;
    }

    /**
     * Copied as-is from the provider's has-phone-number column; getPhones does not consult it and
     * builds phones from dataInfos alone.
     */
    private int hasPhoneNumber;

    //联系人的电话
       private List<Phone> phones=new ArrayList<>();

    //联系人的Data
    public List<DataInfo> dataInfos = new ArrayList<>();


    /*
     * 获取联系人的id
     */
    public int getContactId() {
        return contactId;
    }

    /*
     * 设置联系人的id
     */
    public void setContactId(int id) {
        this.contactId = id;
    }

    /*
     * 获取联系人的显示名字
     */
    public String getDisplayName() {
        return displayName;
    }

    /*
     * 设置联系人的显示名字
     */
    public void setDisplayName(String name) {
        this.displayName = name;
    }

    public List<Phone> getPhones() {
        // Clearing first makes each call reflect dataInfos as it is now. Because the same list
        // object is returned each time, a list a caller got earlier also changes.
        phones.clear();
        for (DataInfo dataInfo:dataInfos
             ) {
            Phone phone=new Phone();
            phone.phoneNumber=dataInfo.data1;
            phone.typeName=dataInfo.typeName;
            Log.e(TAG, "[getPhones] phone = "+phone.toString());
            // Relies on Phone.equals, so two rows of "123"/"Mobile" give one entry, while
            // "123"/"Mobile" and "123"/"Work" both stay; first-occurrence order is kept. contains
            // scans the list, so cost grows with the square of the row count.
            if(!phones.contains(phone)){
                phones.add(phone);
            }
        }
        return phones;
    }


    @Override
    public String toString() {
        return "ContactInfo{" +
                "contactId=" + contactId +
                ", hasPhoneNumber=" + hasPhoneNumber +
                ", displayName='" + displayName + '\'' +
                ", phones=" + getPhones() +
                '}';
    }

    /*
     * 联系人的电话
     */
    public static class Phone  implements  Serializable{
        public  String phoneNumber;
        public  String typeName;

        @Override
        public String toString() {
            return "Phone{" +
                    "phoneNumber='" + phoneNumber + '\'' +
                    ", typeName='" + typeName + '\'' +
                    '}';
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Phone)) return false;

            Phone phone = (Phone) o;

            // Null-safe field comparison: two nulls count as equal, but one null against a value
            // does not.
            if (phoneNumber != null ? !phoneNumber.equals(phone.phoneNumber) : phone.phoneNumber != null)
                return false;
            return typeName != null ? typeName.equals(phone.typeName) : phone.typeName == null;
        }

        @Override
        public int hashCode() {
            // Combines both fields with the usual 31 multiplier so that Phones equal by equals
            // hash alike, keeping them consistent in hash-based collections.
            int result = phoneNumber != null ? phoneNumber.hashCode() : 0;
            result = 31 * result + (typeName != null ? typeName.hashCode() : 0);
            return result;
        }
    }

    /*
     * 联系人的Data info
     */
    public static class DataInfo    implements Serializable{

        //电话类型名称
        public String typeName;

        //数据行ID
        public int rawContactId;

        //联系人的真实数值
        public String data1;
        //联系人的类型
        public String data2;

        @Override
        public String toString() {
            return "DataInfo{" +
                    ", typeName='" + typeName + '\'' +
                    ", rawContactId=" + rawContactId +
                    ", data1='" + data1 + '\'' +
                    ", data2='" + data2 + '\'' +
                    '}';
        }
    }


}
