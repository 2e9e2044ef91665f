/*
 * Parcelable snapshot of one SIM's status: an imsi, an int phase, and five nested results, namely
 * a load result, a network environment reading and three ResultType results for the Cs, Ps and Pdp
 * stages. Unlike the flat holders, it writes the nested objects with writeParcelable and reads
 * them back with readParcelable, so their own writeToParcel and CREATOR also run inside this
 * parcel. A SimStatusInfo built in code may hold null for any nested field, and the Parcel methods
 * carry a null through as null.
 */
package com.lansatra.simbox.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class SimStatusInfo implements Parcelable {
    String imsi;
    int phase;
    ResultType simLoadResult;
    SimNetEnvType simNetEnvResult;
    ResultType simNetCsResult;
    ResultType simNetPsResult;
    ResultType simNetPdpResult;

    /**
     * Keeps the references it is given, so a nested result changed afterwards is also changed
     * here.
     */
    public SimStatusInfo(String imsi, int phase, ResultType simLoadResult, SimNetEnvType simNetEnvResult, ResultType simNetCsResult, ResultType simNetPsResult, ResultType simNetPdpResult) {
        this.imsi = imsi;
        this.phase = phase;
        this.simLoadResult = simLoadResult;
        this.simNetEnvResult = simNetEnvResult;
        this.simNetCsResult = simNetCsResult;
        this.simNetPsResult = simNetPsResult;
        this.simNetPdpResult = simNetPdpResult;
    }

    /**
     * Each readParcelable gets the class loader of the type expected at that position; the order
     * must match writeToParcel, or a SimNetEnvType could be read where a ResultType is expected
     * and fail the assignment.
     */
    protected SimStatusInfo(Parcel in) {
        imsi = in.readString();
        phase = in.readInt();
        // Load result first, then the environment reading, then the three network results in the
        // order Cs, Ps, Pdp.
        simLoadResult = in.readParcelable(ResultType.class.getClassLoader());
        simNetEnvResult = in.readParcelable(SimNetEnvType.class.getClassLoader());
        simNetCsResult = in.readParcelable(ResultType.class.getClassLoader());
        simNetPsResult = in.readParcelable(ResultType.class.getClassLoader());
        simNetPdpResult = in.readParcelable(ResultType.class.getClassLoader());
    }

    public static final Creator<SimStatusInfo> CREATOR = new Creator<SimStatusInfo>() {
        @Override
        public SimStatusInfo createFromParcel(Parcel in) {
            return new SimStatusInfo(in);
        }

        @Override
        public SimStatusInfo[] newArray(int size) {
            return new SimStatusInfo[size];
        }
    };

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public int getPhase() {
        return phase;
    }

    public void setPhase(int phase) {
        this.phase = phase;
    }

    public ResultType getSimLoadResult() {
        return simLoadResult;
    }

    public void setSimLoadResult(ResultType simLoadResult) {
        this.simLoadResult = simLoadResult;
    }

    public SimNetEnvType getSimNetEnvResult() {
        return simNetEnvResult;
    }

    public void setSimNetEnvResult(SimNetEnvType simNetEnvResult) {
        this.simNetEnvResult = simNetEnvResult;
    }

    public ResultType getSimNetCsResult() {
        return simNetCsResult;
    }

    public void setSimNetCsResult(ResultType simNetCsResult) {
        this.simNetCsResult = simNetCsResult;
    }

    public ResultType getSimNetPsResult() {
        return simNetPsResult;
    }

    public void setSimNetPsResult(ResultType simNetPsResult) {
        this.simNetPsResult = simNetPsResult;
    }

    public ResultType getSimNetPdpResult() {
        return simNetPdpResult;
    }

    public void setSimNetPdpResult(ResultType simNetPdpResult) {
        this.simNetPdpResult = simNetPdpResult;
    }

    /**
     * Returns the same static CREATOR field that Android uses when unparcelling.
     */
    public static Creator<SimStatusInfo> getCREATOR() {
        return CREATOR;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The imsi and phase come first, so the Parcel constructor can read them before any nested
        // object.
        parcel.writeString(imsi);
        parcel.writeInt(phase);
        // Passing the caller's flags on lets each nested object see the same write context as this
        // one.
        parcel.writeParcelable(simLoadResult, i);
        parcel.writeParcelable(simNetEnvResult,i);
        parcel.writeParcelable(simNetCsResult,i);
        parcel.writeParcelable(simNetPsResult,i);
        parcel.writeParcelable(simNetPdpResult,i);

    }

    @Override
    public String toString() {
        return "SimStatusInfo{" +
                "imsi='" + imsi + '\'' +
                ", phase=" + phase +
                ", simLoadResult=" + simLoadResult +
                ", simNetEnvResult=" + simNetEnvResult +
                ", simNetCsResult=" + simNetCsResult +
                ", simNetPsResult=" + simNetPsResult +
                ", simNetPdpResult=" + simNetPdpResult +
                '}';
    }
}
