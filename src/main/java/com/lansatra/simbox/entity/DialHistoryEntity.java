/*
 * Maps one call record to the "dialHistory" table through xUtils annotations, holding who was
 * dialled, with which card, the outcome and the length of the call. startTime is declared as the
 * row id, and two boolean columns record read and deleted state. The getters and setters only move
 * values in and out; nothing is computed.
 */
package com.lansatra.simbox.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "dialHistory")
public class DialHistoryEntity {
    @Column(name = "token")
    String token;
    /**
     * startTime is the id column with autoGen set, yet it is typed as a String, so rows are keyed
     * by this value rather than by a numeric row id.
     */
    @Column(autoGen = true, name = "startTime", isId = true)
    String startTime;
    @Column(name = "cardName")
    String cardName;
    @Column(name = "contactName")
    String contactName;
    @Column(name = "number")
    String number;
    /**
     * dialStatus and duration are stored exactly as given. The class attaches no meaning or unit
     * to either number.
     */
    @Column(name = "dialStatus")
    int dialStatus;
    @Column(name = "duration")
    float duration;
    @Column(name = "countryCode")
    String countryCode;
    @Column(name = "imsi")
    String imsi;
    /**
     * contactKey is an int here, while GroupSimCardEntity stores its contactKey as a String and
     * TagEntity stores contactKeY as a String. Joins between these tables must convert between the
     * two types.
     */
    @Column(name = "contactKey")
    int contactKey;
    //    是否删除
    @Column(name = "isDelete")
    boolean isDelete;

    /**
     * Both boolean flags start false on a new instance. A change reaches the table only when the
     * entity is saved again.
     */
    @Column(name = "isRead")
    boolean isRead;


    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    /**
     * The getter is named isRead and the setter setRead, so bean-style tools see a property called
     * "read", not "isRead".
     */
    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getDialStatus() {
        return dialStatus;
    }

    public void setDialStatus(int dialStatus) {
        this.dialStatus = dialStatus;
    }

    public float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public int getContactKey() {
        return contactKey;
    }

    public void setContactKey(int contactKey) {
        this.contactKey = contactKey;
    }

    public boolean isDelete() {
        return isDelete;
    }

    public void setDelete(boolean delete) {
        isDelete = delete;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
