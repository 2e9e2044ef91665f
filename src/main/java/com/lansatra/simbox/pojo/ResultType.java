/*
 * Parcelable pair of ints, a result and an error code, written and read in that order. The fields
 * are package-private, so code in the same package can read them directly as well as through the
 * getters.
 */
package com.lansatra.simbox.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class ResultType implements Parcelable {
    int result;
    int errCode;

    /**
     * There is no no-argument constructor, so every instance built in code must supply both
     * values.
     */
    public ResultType(int result, int errCode) {
        this.result = result;
        this.errCode = errCode;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected ResultType(Parcel in) {
        result = in.readInt();
        errCode = in.readInt();
    }

    public static final Creator<ResultType> CREATOR = new Creator<ResultType>() {
        @Override
        public ResultType createFromParcel(Parcel in) {
            return new ResultType(in);
        }

        @Override
        public ResultType[] newArray(int size) {
            return new ResultType[size];
        }
    };

    /**
     * Returns the same static CREATOR field that Android itself uses.
     */
    public static Creator<ResultType> getCREATOR() {
        return CREATOR;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(result);
        parcel.writeInt(errCode);
    }

    @Override
    public String toString() {
        return "ResultType{" +
                "result=" + result +
                ", errCode=" + errCode +
                '}';
    }
}
