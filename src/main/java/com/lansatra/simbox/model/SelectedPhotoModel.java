/*
 * A parcelable holder for a contact's number, name and key, so that a selection can be passed
 * between Android components. writeToParcel writes the number, then the name, then the key, and
 * the Parcel constructor reads them back in that same order; changing one order without the other
 * would mix up the fields.
 */
package com.lansatra.simbox.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SelectedPhotoModel implements Parcelable {
    public String number;
    public String contactName;
    public int contactKey;


    public SelectedPhotoModel() {

    }

    public static final Creator<SelectedPhotoModel> CREATOR = new Creator<SelectedPhotoModel>() {
        public SelectedPhotoModel[] newArray(int size) {
            return new SelectedPhotoModel[size];
        }

        @Override
        public SelectedPhotoModel createFromParcel(Parcel source) {
            return new SelectedPhotoModel(source);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(number);
        dest.writeString(contactName);
        dest.writeInt(contactKey);
    }

    public SelectedPhotoModel(Parcel source) {
        number = source.readString();
        contactName = source.readString();
        contactKey = source.readInt();
    }

}
