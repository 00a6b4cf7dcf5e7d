/*
 * An onboarding button whose title Gson fills from the "title" key; as a Parcelable it carries
 * only that title between components.
 */
package com.belravel.common.android.onboarding.modern;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A button of an onboarding page; it moves on to the next page.
 */
public class Button implements Parcelable {

    @SerializedName("title")
    private String mTitle;

    /**
     * Gson builds buttons through this constructor and sets mTitle by reflection.
     */
    public Button() { }

    public String getTitle() { return mTitle; }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTitle);
    }

    /**
     * Must read fields in the order writeToParcel writes them; a null title comes back null.
     */
    protected Button(Parcel in) {
        mTitle = in.readString();
    }

    public static final Creator<Button> CREATOR = new Creator<Button>() {
        @Override
        public Button createFromParcel(Parcel source) {
            return new Button(source);
        }

        @Override
        public Button[] newArray(int size) {
            return new Button[size];
        }
    };
}
