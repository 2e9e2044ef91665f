/*
 * Parcelable and Serializable record of one call-forwarding outcome: an int state with its name
 * and message, plus the imsi, telNumber, countryCode, businessType, cfType and subType of the
 * request. Values come in through the empty constructor or the Parcel constructor, and the Parcel
 * constructor must read fields in the same order that writeToParcel writes them.
 */
package com.lansatra.simbox.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class CallForwardInfo implements Parcelable, Serializable {

    /**
     * The state field holds these ordinals as plain ints (PENDING 0, CANCELLED 1, COMPLETE 2,
     * FAILED 3), so reordering the constants changes what stored values mean.
     */
    public enum State {
        PENDING,
        CANCELLED,
        COMPLETE,
        FAILED
    }

    /**
     * Starts at -1, which matches no ordinal, so isSucess reports false until a real state is set.
     */
    private int state = -1;

    private String stateName;

    private String message;

    private String imsi;

    private String telNumber;

    private String countryCode;

    private int businessType;

    private int cfType;

    private int subType;

    public CallForwardInfo(){

    }

    /**
     * Reads three ints and six strings in the exact order writeToParcel writes them; a mismatch
     * would shift every later field.
     */
    protected CallForwardInfo(Parcel in) {
        state = in.readInt();
        stateName = in.readString();
        message = in.readString();
        imsi = in.readString();
        telNumber = in.readString();
        countryCode = in.readString();
        businessType = in.readInt();
        cfType = in.readInt();
        subType = in.readInt();
    }

    /**
     * Any set state other than FAILED counts: state 0 (PENDING) or 2 (COMPLETE) gives true, while
     * 3 and -1 give false.
     */
    private boolean isSucess() {
        return this.state!=-1&&this.state!= State.FAILED.ordinal();
    }

    public static final Creator<CallForwardInfo> CREATOR = new Creator<CallForwardInfo>() {
        @Override
        public CallForwardInfo createFromParcel(Parcel in) {
            return new CallForwardInfo(in);
        }

        @Override
        public CallForwardInfo[] newArray(int size) {
            return new CallForwardInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is ignored because all fields are primitives or strings.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(state);
        parcel.writeString(stateName);
        parcel.writeString(message);
        parcel.writeString(imsi);
        parcel.writeString(telNumber);
        parcel.writeString(countryCode);
        parcel.writeInt(businessType);
        parcel.writeInt(cfType);
        parcel.writeInt(subType);
    }

    @Override
    public String toString() {
        return "CallForwardInfo{" +
                "state=" + state +
                ", stateName='" + stateName + '\'' +
                ", message='" + message + '\'' +
                ", imsi='" + imsi + '\'' +
                ", telNumber='" + telNumber + '\'' +
                ", countryCode='" + countryCode + '\'' +
                ", businessType=" + businessType +
                ", cfType=" + cfType +
                ", subType=" + subType +
                '}';
    }

}
