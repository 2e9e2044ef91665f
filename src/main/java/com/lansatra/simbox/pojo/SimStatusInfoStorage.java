/*
 * Carries one SIM's IMSI with its load, network-environment, CS, PS and PDP results and five
 * matching int values, so the whole status can pass between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle fields in the same order: the IMSI string,
 * then the five Parcelable results, then the five ints. CREATOR is the entry point Android uses to
 * rebuild instances. The accessors only read or replace single fields, with no validation.
 */
package com.lansatra.simbox.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class SimStatusInfoStorage implements Parcelable {
    private String imsi;
    private ResultType simLoadResult;
    private SimNetEnvType simNetEnvResult;
    private ResultType simNetCsResult;
    private ResultType simNetPsResult;
    private ResultType simNetPdpResult;

    /**
     * Companion ints to the five results; neither constructor derives them from the result
     * objects, so they change only through setters or by being read back from a parcel.
     */
    private int simLoadResultInit;
    private int simNetEnvResultInit;
    private int simNetCsResultInit;
    private int simNetPsResultInit;
    private int simNetPdpResultInit;

    /**
     * Leaves all five Init ints at the Java default of 0, so callers needing other values must set
     * them afterwards; null results are stored as given.
     */
    public SimStatusInfoStorage(String imsi, ResultType simLoadResult, SimNetEnvType simNetEnvResult, ResultType simNetCsResult, ResultType simNetPsResult, ResultType simNetPdpResult) {
        this.imsi = imsi;
        this.simLoadResult = simLoadResult;
        this.simNetEnvResult = simNetEnvResult;
        this.simNetCsResult = simNetCsResult;
        this.simNetPsResult = simNetPsResult;
        this.simNetPdpResult = simNetPdpResult;
    }

    /**
     * Reads fields strictly in the order writeToParcel wrote them; swapping two reads of the same
     * kind, such as CS and PS, would silently put values in the wrong fields rather than fail.
     * Each nested result is loaded with its own class's loader so its type can be resolved.
     */
    protected SimStatusInfoStorage(Parcel in) {
        imsi = in.readString();
        simLoadResult = in.readParcelable(ResultType.class.getClassLoader());
        simNetEnvResult = in.readParcelable(SimNetEnvType.class.getClassLoader());
        simNetCsResult = in.readParcelable(ResultType.class.getClassLoader());
        simNetPsResult = in.readParcelable(ResultType.class.getClassLoader());
        simNetPdpResult = in.readParcelable(ResultType.class.getClassLoader());
        simLoadResultInit = in.readInt();
        simNetEnvResultInit = in.readInt();
        simNetCsResultInit = in.readInt();
        simNetPsResultInit = in.readInt();
        simNetPdpResultInit = in.readInt();
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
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

    public int getSimLoadResultInit() {
        return simLoadResultInit;
    }

    public void setSimLoadResultInit(int simLoadResultInit) {
        this.simLoadResultInit = simLoadResultInit;
    }

    public int getSimNetEnvResultInit() {
        return simNetEnvResultInit;
    }

    public void setSimNetEnvResultInit(int simNetEnvResultInit) {
        this.simNetEnvResultInit = simNetEnvResultInit;
    }

    public int getSimNetCsResultInit() {
        return simNetCsResultInit;
    }

    public void setSimNetCsResultInit(int simNetCsResultInit) {
        this.simNetCsResultInit = simNetCsResultInit;
    }

    public int getSimNetPsResultInit() {
        return simNetPsResultInit;
    }

    public void setSimNetPsResultInit(int simNetPsResultInit) {
        this.simNetPsResultInit = simNetPsResultInit;
    }

    public int getSimNetPdpResultInit() {
        return simNetPdpResultInit;
    }

    public void setSimNetPdpResultInit(int simNetPdpResultInit) {
        this.simNetPdpResultInit = simNetPdpResultInit;
    }

    /**
     * Static accessor returning the same shared CREATOR instance.
     */
    public static Creator<SimStatusInfoStorage> getCREATOR() {
        return CREATOR;
    }

    /**
     * Android finds this public static field by name to unparcel instances; createFromParcel
     * delegates to the Parcel constructor, and newArray returns an array of nulls of the given
     * size.
     */
    public static final Creator<SimStatusInfoStorage> CREATOR = new Creator<SimStatusInfoStorage>() {
        @Override
        public SimStatusInfoStorage createFromParcel(Parcel in) {
            return new SimStatusInfoStorage(in);
        }

        @Override
        public SimStatusInfoStorage[] newArray(int size) {
            return new SimStatusInfoStorage[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the flattened contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imsi);
        // writeParcelable also records the class name and writes a null marker for a null result,
        // which readParcelable turns back into null.
        dest.writeParcelable(simLoadResult, flags);
        dest.writeParcelable(simNetEnvResult, flags);
        dest.writeParcelable(simNetCsResult, flags);
        dest.writeParcelable(simNetPsResult, flags);
        dest.writeParcelable(simNetPdpResult, flags);
        // The ints come after all Parcelables; the Parcel constructor depends on this exact
        // position.
        dest.writeInt(simLoadResultInit);
        dest.writeInt(simNetEnvResultInit);
        dest.writeInt(simNetCsResultInit);
        dest.writeInt(simNetPsResultInit);
        dest.writeInt(simNetPdpResultInit);
    }

    @Override
    public String toString() {
        // Lists every field, including the five Init ints, in declaration order.
        return "SimStatusInfoStorage{" +
                "imsi='" + imsi + '\'' +
                ", simLoadResult=" + simLoadResult +
                ", simNetEnvResult=" + simNetEnvResult +
                ", simNetCsResult=" + simNetCsResult +
                ", simNetPsResult=" + simNetPsResult +
                ", simNetPdpResult=" + simNetPdpResult +
                ", simLoadResultInit=" + simLoadResultInit +
                ", simNetEnvResultInit=" + simNetEnvResultInit +
                ", simNetCsResultInit=" + simNetCsResultInit +
                ", simNetPsResultInit=" + simNetPsResultInit +
                ", simNetPdpResultInit=" + simNetPdpResultInit +
                '}';
    }
}
