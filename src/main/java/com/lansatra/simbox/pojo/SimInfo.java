/*
 * Parcelable description of one SIM: imsi, slotNo, plmnLength, type, iccid and cardName, with a
 * getter and setter for each. The all-arguments constructor builds instances in code, and the
 * protected Parcel constructor rebuilds them through CREATOR. Both that constructor and
 * writeToParcel use the order string, three ints, two strings, and any added field must go into
 * both at the same position. Setters store values without checks.
 */
package com.lansatra.simbox.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class SimInfo implements Parcelable {
    /**
     * Fields are package-private, so same-package code can read them without the getters.
     */
    String imsi;
    int slotNo;
    int plmnLength;
    int type;
    String iccid;
    String cardName;

    /**
     * Argument order matches the parcel order, which makes it easy to keep the two in step.
     */
    public SimInfo(String imsi, int slotNo, int plmnLength, int type, String iccid, String cardName) {
        this.imsi = imsi;
        this.slotNo = slotNo;
        this.plmnLength = plmnLength;
        this.type = type;
        this.iccid = iccid;
        this.cardName = cardName;
    }


    /**
     * A mismatch with writeToParcel would not fail here; it would silently assign values to the
     * wrong fields.
     */
    protected SimInfo(Parcel in) {
        imsi = in.readString();
        slotNo = in.readInt();
        plmnLength = in.readInt();
        type = in.readInt();
        iccid = in.readString();
        cardName = in.readString();
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public int getSlotNo() {
        return slotNo;
    }

    public void setSlotNo(int slotNo) {
        this.slotNo = slotNo;
    }

    public int getPlmnLength() {
        return plmnLength;
    }

    public void setPlmnLength(int plmnLength) { this.plmnLength = plmnLength; }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getIccid() {
        return iccid;
    }

    public void setIccid(String iccid) {
        this.iccid = iccid;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    /**
     * Returns the same static CREATOR instance that Android uses for unparcelling.
     */
    public static Creator<SimInfo> getCREATOR() {
        return CREATOR;
    }

    public static final Creator<SimInfo> CREATOR = new Creator<SimInfo>() {
        @Override
        public SimInfo createFromParcel(Parcel in) {
            return new SimInfo(in);
        }

        @Override
        public SimInfo[] newArray(int size) {
            return new SimInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The flags argument is unused because no nested Parcelables are written.
        parcel.writeString(imsi);
        parcel.writeInt(slotNo);
        parcel.writeInt(plmnLength);
        parcel.writeInt(type);
        parcel.writeString(iccid);
        parcel.writeString(cardName);
    }

    @Override
    public String toString() {
        return "SimInfo{" +
                "imsi='" + imsi + '\'' +
                ", slotNo='" + slotNo + '\'' +
                ", plmnLength='" + plmnLength + '\'' +
                ", type='" + type + '\'' +
                ", iccid='" + iccid + '\'' +
                ", cardName='" + cardName + '\'' +
                '}';
    }
}
