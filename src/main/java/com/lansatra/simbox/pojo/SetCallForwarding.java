/*
 * Parcelable and Serializable request for a call-forwarding or call-waiting operation, carrying
 * imsi, telNumber, countryCode and three int codes. The class defines three groups of int
 * constants, but its fields store raw ints and nothing here checks that they hold one of those
 * values. writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.lansatra.simbox.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class SetCallForwarding implements Parcelable, Serializable {

    /**
     * These two values are distinct, so code comparing businessType can tell the two services
     * apart.
     */
    public static final int BUSINESS_TYPE_CALL_FORWARDING = 0;
    public static final int BUSINESS_TYPE_CALL_WAITING = 1;

    /**
     * Numbered from 1, so a field left at its default of 0 matches none of these.
     */
    public static final int ACTION_SET = 1;
    public static final int ACTION_CANCEL = 2;
    public static final int ACTION_QUERY = 3;

    /**
     * Also numbered from 1 to 3, the same numbers as the action constants, so a bare int alone
     * does not show which group it came from.
     */
    public static final int BUSY = 1;
    public static final int NO_ANSWER = 2;
    public static final int NO_CONNECTED = 3;


    private String imsi;

    private String telNumber;

    private String countryCode;

    private int businessType;

    private int cfType;

    private int subType;


    /**
     * Stores every argument as given without checks.
     */
    public SetCallForwarding(String imsi, String telNumber, String countryCode, int businessType, int cfType, int subType) {
        this.imsi = imsi;
        this.telNumber = telNumber;
        this.countryCode = countryCode;
        this.businessType = businessType;
        this.cfType = cfType;
        this.subType = subType;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(imsi);
        parcel.writeString(telNumber);
        parcel.writeString(countryCode);
        parcel.writeInt(businessType);
        parcel.writeInt(cfType);
        parcel.writeInt(subType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SetCallForwarding> CREATOR = new Creator<SetCallForwarding>() {
        @Override
        public SetCallForwarding createFromParcel(Parcel in) {
            return new SetCallForwarding(in);
        }

        @Override
        public SetCallForwarding[] newArray(int size) {
            return new SetCallForwarding[size];
        }
    };

    public SetCallForwarding() {

    }

    /**
     * Reads three strings then three ints, exactly as writeToParcel writes them.
     */
    protected SetCallForwarding(Parcel in) {
        imsi = in.readString();
        telNumber = in.readString();
        countryCode = in.readString();
        businessType = in.readInt();
        cfType = in.readInt();
        subType = in.readInt();
    }

    @Override
    public String toString() {
        return "SetCallForwarding{" +
                "imsi='" + imsi + '\'' +
                ", telNumber='" + telNumber + '\'' +
                ", countryCode='" + countryCode + '\'' +
                ", businessType=" + businessType +
                ", cfType=" + cfType +
                ", subType=" + subType +
                '}';
    }
}
