/*
 * Holds visual settings for onboarding screens, such as colours, sizes, a progress view style and
 * button shape, as Gson maps them from JSON and as a Parcelable for passing between Android
 * components. Most colour getters substitute a fixed fallback string when their field is null.
 * Size and flag getters return null unchanged, so callers must handle a missing value. Parcelling
 * writes the raw fields, not the getter results, so a missing colour stays null after a round trip
 * and still falls back on read. writeToParcel and Style(Parcel) must list fields in the same
 * order.
 */
package com.belravel.common.android.onboarding.modern;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Style implements Parcelable {
    @SerializedName("backgroundColor")
    private String mBackgroundColor;
    @SerializedName("borderColor")
    private String mBorderColor;
    @SerializedName("buttonsBottomSpacing")
    private Long mButtonsBottomSpacing;
    @SerializedName("gradientColor")
    private String mGradientColor;
    @SerializedName("gradientEnabled")
    private Boolean mGradientEnabled;
    @SerializedName("gradientHeight")
    private Long mGradientHeight;
    @SerializedName("id")
    private String mId;
    @SerializedName("progressColor")
    private String mProgressColor;
    @SerializedName("progressViewBackgroundColor")
    private String mProgressViewBackgroundColor;
    @SerializedName("progressViewStyle")
    private ProgressViewStyle mProgressViewStyle;
    @SerializedName("skipTextColor")
    private String mSkipTextColor;
    @SerializedName("sponsorImageViewHeight")
    private Long mSponsorImageViewHeight;
    @SerializedName("textColor")
    private String mTextColor;
    @SerializedName("titleColor")
    private String mTitleColor;
    /**
     * This is the only public field, so code can change it directly without going through
     * setButtonType.
     */
    @SerializedName("buttonType")
    public String buttonType;
    @SerializedName("buttonHeight")
    private Long buttonHeight;
    @SerializedName("cornerRadius")
    private Long cornerRadius;
    @SerializedName("sideMargin")
    private Long sideMargin;

    /**
     * The fallback is computed on each call and never stored. For example, when the JSON has no
     * backgroundColor key this returns "#0073cf", and after setBackgroundColor(null) it returns
     * "#0073cf" again.
     */
    public String getBackgroundColor() {
        if (mBackgroundColor == null) {
            return "#0073cf";
        }
        return mBackgroundColor;
    }


    public void setBackgroundColor(String backgroundColor) { mBackgroundColor = backgroundColor; }

    public String getBorderColor() {
        if (mBorderColor == null) {
            return "#ffffff";
        }
        return mBorderColor;
    }

    public void setBorderColor(String borderColor) { mBorderColor = borderColor; }

    /**
     * Unlike the colour getters, this returns null when the value is absent. Unboxing it to a long
     * without a null check would throw.
     */
    public Long getButtonsBottomSpacing() { return mButtonsBottomSpacing; }

    public void setButtonsBottomSpacing(Long buttonsBottomSpacing) { mButtonsBottomSpacing = buttonsBottomSpacing; }

    /**
     * Uses the same fallback string as getBackgroundColor when no gradient colour is set.
     */
    public String getGradientColor() {
        if (mGradientColor == null) {
            return "#0073cf";
        }
        return mGradientColor;
    }

    public void setGradientColor(String gradientColor) { mGradientColor = gradientColor; }

    /**
     * May return null, which is distinct from false, because the Boolean is kept boxed through
     * both Gson and the parcel.
     */
    public Boolean getGradientEnabled() { return mGradientEnabled; }

    public void setGradientEnabled(Boolean gradientEnabled) { mGradientEnabled = gradientEnabled; }

    public Long getGradientHeight() { return mGradientHeight; }

    public void setGradientHeight(Long gradientHeight) { mGradientHeight = gradientHeight; }

    public String getId() { return mId; }

    public void setId(String styleId) { mId = styleId; }

    public String getProgressColor() {
        if (mProgressColor == null) {
            return "#000000";
        }
        return mProgressColor;
    }

    public void setProgressColor(String progressColor) { mProgressColor = progressColor; }

    public String getProgressViewBackgroundColor() {
        if (mProgressViewBackgroundColor == null) {
            return "#000000";
        }
        return mProgressViewBackgroundColor;
    }

    public void setProgressViewBackgroundColor(String progressViewBackgroundColor) { mProgressViewBackgroundColor = progressViewBackgroundColor; }

    /**
     * Returns null when the JSON gives no style or when the parcel carried the -1 sentinel.
     */
    public ProgressViewStyle getProgressViewStyle() { return mProgressViewStyle; }

    public void setProgressViewStyle(ProgressViewStyle progressViewStyle) { mProgressViewStyle = progressViewStyle; }

    public String getSkipTextColor() {
        if (mSkipTextColor == null) {
            return "#ffffff";
        }
        return mSkipTextColor;
    }

    public void setSkipTextColor(String skipTextColor) { mSkipTextColor = skipTextColor; }

    public Long getSponsorImageViewHeight() { return mSponsorImageViewHeight; }

    public void setSponsorImageViewHeight(Long sponsorImageViewHeight) { this.mSponsorImageViewHeight = sponsorImageViewHeight; }

    public String getTextColor() {
        if (mTextColor == null) {
            return "#ffffff";
        }
        return mTextColor;
    }

    public void setTextColor(String textColor) { mTextColor = textColor; }

    public String getTitleColor() {
        if (mTitleColor == null) {
            return "#002244";
        }
        return mTitleColor;
    }

    public void setTitleColor(String titleColor) { mTitleColor = titleColor; }

    public String getButtonType() { return buttonType; }

    public void setButtonType(String buttonType) { this.buttonType = buttonType; }

    public Long getButtonHeight() { return buttonHeight; }

    public void setButtonHeight(Long buttonHeight) { this.buttonHeight = buttonHeight; }

    public Long getCornerRadius() { return cornerRadius; }

    public void setCornerRadius(Long cornerRadius) { this.cornerRadius = cornerRadius; }

    public Long getSideMargin() { return sideMargin; }

    public void setSideMargin(Long sideMargin) { this.sideMargin = sideMargin; }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Stores mBackgroundColor and the other raw fields, so a reader of the parcel sees null
        // where the JSON gave nothing, and the getter fallbacks apply again after unparcelling.
        dest.writeString(mBackgroundColor);
        dest.writeString(mBorderColor);
        // writeValue keeps a null Long as null. A primitive writeLong could not express absence.
        dest.writeValue(mButtonsBottomSpacing);
        dest.writeString(mGradientColor);
        dest.writeValue(mGradientEnabled);
        dest.writeValue(mGradientHeight);
        dest.writeString(mId);
        dest.writeString(mProgressColor);
        dest.writeString(mProgressViewBackgroundColor);
        // Null is written as -1. Otherwise the ordinal is written, so the enum's declaration order
        // must match between writer and reader.
        dest.writeInt(mProgressViewStyle == null ? -1 : mProgressViewStyle.ordinal());
        dest.writeString(mSkipTextColor);
        dest.writeValue(mSponsorImageViewHeight);
        dest.writeString(mTextColor);
        dest.writeString(mTitleColor);
        dest.writeString(buttonType);
        dest.writeValue(buttonHeight);
        dest.writeValue(cornerRadius);
        dest.writeValue(sideMargin);
    }

    /**
     * No-argument constructor used when building a style in code. Gson can also use it to create
     * the object before filling the fields.
     */
    public Style() {
    }

    /**
     * Reads values back in exactly the order writeToParcel wrote them. A mismatch would place, for
     * example, the border colour into the background colour field.
     */
    protected Style(Parcel in) {
        mBackgroundColor = in.readString();
        mBorderColor = in.readString();
        mButtonsBottomSpacing = (Long) in.readValue(Long.class.getClassLoader());
        mGradientColor = in.readString();
        mGradientEnabled = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mGradientHeight = (Long) in.readValue(Long.class.getClassLoader());
        mId = in.readString();
        mProgressColor = in.readString();
        mProgressViewBackgroundColor = in.readString();
        int tmpMProgressViewStyle = in.readInt();
        // Turns -1 back into null. Any other value selects that index of values(), so 0 maps to
        // the first declared constant.
        mProgressViewStyle = tmpMProgressViewStyle == -1 ? null : ProgressViewStyle.values()[tmpMProgressViewStyle];
        mSkipTextColor = in.readString();
        mSponsorImageViewHeight = (Long) in.readValue(Long.class.getClassLoader());
        mTextColor = in.readString();
        mTitleColor = in.readString();
        buttonType = in.readString();
        buttonHeight = (Long) in.readValue(Long.class.getClassLoader());
        cornerRadius = (Long) in.readValue(Long.class.getClassLoader());
        sideMargin = (Long) in.readValue(Long.class.getClassLoader());
    }

    /**
     * Android finds this field by name to rebuild a Style from a parcel or to allocate an array of
     * them.
     */
    public static final Creator<Style> CREATOR = new Creator<Style>() {
        @Override
        public Style createFromParcel(Parcel source) {
            return new Style(source);
        }

        @Override
        public Style[] newArray(int size) {
            return new Style[size];
        }
    };
}
