/*
 * Parcelable holder for network readings of a SIM: csq, operatorPlmn, operatorName and rat, with a
 * getter and setter for each. Instances are built directly in code or rebuilt from a parcel
 * through CREATOR, and both paths depend on writeToParcel and the Parcel constructor using the
 * same order: int, string, string, int. Setters store values without checks, so nulls and any int
 * are kept as given.
 */
package com.lansatra.simbox.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class SimNetEnvType implements Parcelable {
    int csq;
    String operatorPlmn;
    String operatorName;
    int rat;

    /**
     * Argument order is the same as the parcel field order.
     */
    public SimNetEnvType(int csq, String operatorPlmn, String operatorName, int rat) {
        this.csq = csq;
        this.operatorPlmn = operatorPlmn;
        this.operatorName = operatorName;
        this.rat = rat;
    }

    /**
     * Reads int, string, string, int; changing the order in only one of this and writeToParcel
     * would swap values between fields.
     */
    protected SimNetEnvType(Parcel in) {
        csq = in.readInt();
        operatorPlmn = in.readString();
        operatorName = in.readString();
        rat = in.readInt();
    }

    public static final Creator<SimNetEnvType> CREATOR = new Creator<SimNetEnvType>() {
        @Override
        public SimNetEnvType createFromParcel(Parcel in) {
            return new SimNetEnvType(in);
        }

        @Override
        public SimNetEnvType[] newArray(int size) {
            return new SimNetEnvType[size];
        }
    };

    public int getCsq() {
        return csq;
    }

    public void setCsq(int csq) {
        this.csq = csq;
    }

    public String getOperatorPlmn() {
        return operatorPlmn;
    }

    public void setOperatorPlmn(String operatorPlmn) {
        this.operatorPlmn = operatorPlmn;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }


    public int getRat() {
        return rat;
    }

    public void setRat(int rat) {
        this.rat = rat;
    }

    /**
     * Returns the static CREATOR, the same object Android looks up by name.
     */
    public static Creator<SimNetEnvType> getCREATOR() {
        return CREATOR;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The flags argument is not used, since every field is a primitive or a string.
        parcel.writeInt(csq);
        parcel.writeString(operatorPlmn);
        parcel.writeString(operatorName);
        parcel.writeInt(rat);
    }

    @Override
    public String toString() {
        return "SimNetEnvType{" +
                "csq=" + csq +
                ", operatorPlmn='" + operatorPlmn + '\'' +
                ", operatorName='" + operatorName + '\'' +
                ", rat=" + rat +
                '}';
    }
}
