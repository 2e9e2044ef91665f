/*
 * A plain bean for one text message: the SIM (imsi), the contact fields, the text, status, time
 * and int flags. fastjson writes it through the getters, one JSON key per getter. Because the
 * contact getter is excluded from serialization, JSON built from a Message never includes the
 * contact string, though the setter still lets code store it on the object.
 */
package com.lansatra.simbox.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A text message, written as JSON column by column into the message table; the contact JSON is
 * not a column.
 */
public class Message {

    private String imsi;
    private String contactKey;
    private String number;
    private String contactName;
    private String text;
    private int status;
    private long time;
    private String contact;
    private String msgFrom;
    private String cardName;
    private String token;
    /**
     * The read, group and delete flags are kept as ints, so they are written as numbers rather
     * than true/false in the JSON and the table.
     */
    private int isRead;
    private int isGroup;
    private int isDelete;

    public String getImsi() { return imsi; }

    public void setImsi(String imsi) { this.imsi = imsi; }

    public String getContactKey() { return contactKey; }

    public void setContactKey(String contactKey) { this.contactKey = contactKey; }

    public String getNumber() { return number; }

    public void setNumber(String number) { this.number = number; }

    public String getContactName() { return contactName; }

    public void setContactName(String contactName) { this.contactName = contactName; }

    public String getText() { return text; }

    public void setText(String text) { this.text = text; }

    public int getStatus() { return status; }

    public void setStatus(int status) { this.status = status; }

    public long getTime() { return time; }

    public void setTime(long time) { this.time = time; }

    /**
     * The flag sits on this getter, so fastjson output omits the contact string while every other
     * getter still yields a key.
     */
    @JSONField(serialize = false)
    public String getContact() { return contact; }

    public void setContact(String contact) { this.contact = contact; }

    public String getMsgFrom() { return msgFrom; }

    public void setMsgFrom(String msgFrom) { this.msgFrom = msgFrom; }

    public String getCardName() { return cardName; }

    public void setCardName(String cardName) { this.cardName = cardName; }

    public String getToken() { return token; }

    public void setToken(String token) { this.token = token; }

    public int getIsRead() { return isRead; }

    public void setisRead(int isRead) { this.isRead = isRead; }

    public int getIsGroup() { return isGroup; }

    public void setisGroup(int isGroup) { this.isGroup = isGroup; }

    public int getIsDelete() { return isDelete; }

    public void setisDelete(int isDelete) { this.isDelete = isDelete; }
}
