/*
 * Maps one call-forwarding record of the callForward table through xUtils annotations: the SIM's
 * imsi, target number, country code, type codes, result message and state. state holds an integer
 * that is -1 until set, and stateName holds a text label kept alongside it. isSucess derives
 * success from the integer alone. The string constants repeat column names so query code can
 * filter on them.
 */
package com.lansatra.simbox.entity;

import com.lansatra.simbox.pojo.CallForwardInfo;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Description : 呼叫转移的实体
 */
@Table(name = "callForward")
public class CallForwardEntity implements Serializable {

    public static final String IMSI = "imsi";
    public static final String CFTYPE = "cfType";
    public static final String SUBTYPE = "subType";
    public static final String BUSINESSTYPE = "businessType";

    /**
     * Nested states; isSucess below compares against CallForwardInfo.State instead.
     */
    public static enum State {
        PENDING, CANCELLED, COMPLETE, FAILED;
    }

    /**
     * Database-assigned id, generated on insert.
     */
    @Column(name = "rowid", autoGen = true, isId = true)
    int rowid;
    /**
     * Stored as text, so sorting by this column is string ordering.
     */
    @Column(name = "date")
    String date;
    @Column(name = "countryCode")
    String countryCode;
    @Column(name = "imsi")
    String imsi;
    @Column(name = "telNumber")
    String telNumber;
    @Column(name = "subType")
    int subType;
    @Column(name = "cfType")
    int cfType;
    @Column(name = "businessType")
    int businessType;
    @Column(name = "message")
    String message;
    @Column(name = "stateName")
    String stateName;
    /**
     * -1 marks a record whose state was never set; isSucess treats it as failure.
     */
    @Column(name = "state")
    int state = -1;

    public int getRowid() {
        return rowid;
    }

    public void setRowid(int rowid) {
        this.rowid = rowid;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public String getTelNumber() {
        return telNumber;
    }

    public void setTelNumber(String telNumber) {
        this.telNumber = telNumber;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public int getCfType() {
        return cfType;
    }

    public void setCfType(int cfType) {
        this.cfType = cfType;
    }

    public int getBusinessType() {
        return businessType;
    }

    public void setBusinessType(int businessType) {
        this.businessType = businessType;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * False for the unset -1 or the ordinal of CallForwardInfo.State.FAILED; every other integer,
     * including values no state maps to, counts as success.
     */
    public boolean isSucess() {
        if(state == -1 || state == CallForwardInfo.State.FAILED.ordinal()) return false;
        return true;
    }

    @Override
    public String toString() {
        return "CallForwardEntity{" +
                "rowid=" + rowid +
                ", date='" + date + '\'' +
                ", countryCode='" + countryCode + '\'' +
                ", imsi='" + imsi + '\'' +
                ", telNumber='" + telNumber + '\'' +
                ", subType=" + subType +
                ", cfType=" + cfType +
                ", businessType=" + businessType +
                ", message='" + message + '\'' +
                ", stateName='" + stateName + '\'' +
                ", state=" + state +
                '}';
    }
}
