/*
 * Parcelable and Serializable bean for one dialled code request and its outcome: number, imsi, an
 * int state with its name and message, an actionKeyCode and a token. Each field has a plain getter
 * and setter with no checks, so nulls and any int are stored as given. writeToParcel and the
 * Parcel constructor must keep the same field order, which CREATOR relies on when rebuilding
 * instances.
 */
package com.lansatra.simbox.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class DialMMICodeInfo implements Parcelable, Serializable {

    private String telNum;

    private String imsi;

    /**
     * Has no initializer, so a fresh instance reports 0 until setState is called.
     */
    private int state;

    private String stateName;

    private String message;

    private String actionKeyCode;

    private String token;

    public String getTelNum() {
        return telNum;
    }

    public void setTelNum(String telNum) {
        this.telNum = telNum;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getActionKeyCode() {
        return actionKeyCode;
    }

    public void setActionKeyCode(String actionKeyCode) {
        this.actionKeyCode = actionKeyCode;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        return "DialMMICodeInfo{" +
                "telNum='" + telNum + '\'' +
                ", imsi='" + imsi + '\'' +
                ", state=" + state +
                ", stateName='" + stateName + '\'' +
                ", message='" + message + '\'' +
                ", actionKeyCode='" + actionKeyCode + '\'' +
                ", token='" + token + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order here (string, string, int, then four strings) is the contract with the Parcel
        // constructor below; adding a field means appending it in both places.
        parcel.writeString(telNum);
        parcel.writeString(imsi);
        parcel.writeInt(state);
        parcel.writeString(stateName);
        parcel.writeString(message);
        parcel.writeString(actionKeyCode);
        parcel.writeString(token);
    }

    /**
     * Android looks up this public static field by name to rebuild instances from a parcel, so it
     * must keep this exact name and type.
     */
    public static final Creator<DialMMICodeInfo> CREATOR = new Creator<DialMMICodeInfo>() {
        @Override
        public DialMMICodeInfo createFromParcel(Parcel in) {
            return new DialMMICodeInfo(in);
        }

        @Override
        public DialMMICodeInfo[] newArray(int size) {
            return new DialMMICodeInfo[size];
        }
    };

    public DialMMICodeInfo() {

    }

    /**
     * Mirrors writeToParcel field for field; a null string written there reads back as null here.
     */
    protected DialMMICodeInfo(Parcel in) {
		telNum = in.readString();
        imsi = in.readString();
        state = in.readInt();
        stateName = in.readString();
        message = in.readString();
        actionKeyCode = in.readString();
        token = in.readString();
    }

}
