/*
 * Holds one onboarding page as Gson maps it from JSON, with each field bound to a JSON key by its
 * SerializedName, and lets it travel between Android components as a Parcelable. writeToParcel and
 * the Parcel constructor form a pair that must stay in step: they move the same fields in the same
 * order, and each field is read with the call that matches how it was written. Nullable Boolean
 * and enum values are encoded so that null survives the round trip. CREATOR is the entry point
 * Android uses to rebuild instances.
 */
package com.belravel.common.android.onboarding.modern;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Page implements Parcelable {

    @SerializedName("backgroundImageUrl")
    private String mBackgroundImageUrl;
    @SerializedName("buttonOrientation")
    private Orientation mButtonOrientation;
    @SerializedName("buttons")
    private List<Button> mButtons;
    @SerializedName("descriptionHtml")
    private String mDescriptionHtml;
    @SerializedName("descriptionUrl")
    private String mDescriptionUrl;
    @SerializedName("gradientEnabled")
    private Boolean mGradientEnabled;
    @SerializedName("id")
    private String mId;
    @SerializedName("nextPageId")
    private String mNextPageId;
    @SerializedName("pageType")
    private String mPageType;
    @SerializedName("showSkip")
    private Boolean mShowSkip;
    @SerializedName("skipText")
    private String mSkipText;
    @SerializedName("sponsorImageUrl")
    private String mSponsorImageUrl;
    @SerializedName("style")
    private String mStyle;
    @SerializedName("title")
    private String mTitle;
    @SerializedName("descriptionText")
    private String mDescriptionText;
    /**
     * Each map in this list is one launch action, as string keys to string values, exactly as the
     * JSON gives them. The keys are not checked here.
     */
    @SerializedName("onLaunchActions")
    private List<HashMap<String, String>> actions;
    @SerializedName("topImageUrl")
    private String mTopImageUrl;
    @SerializedName("altText")
    private String accessibilityText;

    /**
     * No-argument constructor used when building a page in code. Gson can also use it to create
     * the object before filling the fields.
     */
    public Page() { }

    public String getBackgroundImageUrl() { return mBackgroundImageUrl; }

    public void setBackgroundImageUrl(String backgroundImageUrl) { mBackgroundImageUrl = backgroundImageUrl; }

    public Orientation getButtonOrientation() { return mButtonOrientation; }

    public void setButtonOrientation(Orientation buttonOrientation) { mButtonOrientation = buttonOrientation; }

    public List<Button> getButtons() { return mButtons; }

    public void setButtons(List<Button> buttons) { mButtons = buttons; }

    public String getDescriptionHtml() { return mDescriptionHtml; }

    public void setDescriptionHtml(String descriptionHtml) { mDescriptionHtml = descriptionHtml; }

    public String getDescriptionUrl() { return mDescriptionUrl;  }

    public void setDescriptionUrl(String descriptionUrl) { mDescriptionUrl = descriptionUrl; }

    public Boolean getGradientEnabled() { return mGradientEnabled; }

    public void setGradientEnabled(Boolean gradientEnabled) { mGradientEnabled = gradientEnabled; }

    public String getId() { return mId; }

    public void setId(String pageId) { mId = pageId; }

    public String getNextPageId() { return mNextPageId; }

    public void setNextPageId(String nextPageId) { mNextPageId = nextPageId; }

    public String getPageType() { return mPageType; }

    public void setPageType(String pageType) { mPageType = pageType; }

    public Boolean getShowSkip() { return mShowSkip; }

    public void setShowSkip(Boolean showSkip) { mShowSkip = showSkip; }

    public String getSkipText() { return mSkipText; }

    public void setSkipText(String skipText) { mSkipText = skipText; }

    public String getSponsorImageUrl() { return mSponsorImageUrl; }

    public void setSponsorImageUrl(String sponsorImageUrl) { mSponsorImageUrl = sponsorImageUrl; }

    public String getStyle() { return mStyle; }

    public void setStyle(String style) { mStyle = style; }

    public String getTitle() { return mTitle; }

    public void setTitle(String title) { mTitle = title; }

    /**
     * There is no matching setter, so this value comes only from the JSON key descriptionText or
     * from a parcel.
     */
    public String getDescriptionText() { return mDescriptionText; }

    public List<HashMap<String, String>> getActions() { return actions; }

    public void setActions(List<HashMap<String, String>> actions) { this.actions = actions; }

    public String getTopImageUrl() { return mTopImageUrl; }

    public void setTopImageUrl(String topImageUrl) { mTopImageUrl = topImageUrl; }

    public String getAccessibilityText() { return accessibilityText; }

    public void setAccessibilityText(String accessibilityText) { this.accessibilityText = accessibilityText; }

    /**
     * Returns 0 because the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mBackgroundImageUrl);
        // A null orientation is written as -1, which no enum ordinal can be. A set value is
        // written as its ordinal, so the enum's constant order must match on both sides of the
        // parcel.
        dest.writeInt(mButtonOrientation == null ? -1 : mButtonOrientation.ordinal());
        dest.writeTypedList(mButtons);
        dest.writeString(mDescriptionHtml);
        dest.writeString(mDescriptionUrl);
        dest.writeString(mDescriptionText);
        // writeValue is used, not a primitive write, so a null Boolean stays null instead of being
        // forced to false. The same holds for mShowSkip.
        dest.writeValue(mGradientEnabled);
        dest.writeString(mId);
        dest.writeString(mNextPageId);
        dest.writeString(mPageType);
        dest.writeValue(mShowSkip);
        dest.writeString(mSkipText);
        dest.writeString(mSponsorImageUrl);
        dest.writeString(mStyle);
        dest.writeString(mTitle);
        // writeList writes each HashMap with its type tag, and readList in the constructor reads
        // them back the same way.
        dest.writeList(actions);
        dest.writeString(mTopImageUrl);
        dest.writeString(accessibilityText);
    }

    /**
     * Rebuilds a page from a parcel written by writeToParcel, reading fields in exactly that
     * order.
     */
    protected Page(Parcel in) {
        mBackgroundImageUrl = in.readString();
        int tmpMButtonOrientation = in.readInt();
        // Maps the -1 sentinel back to null. Any other value indexes values(), so for example 1
        // becomes the second declared constant.
        mButtonOrientation = tmpMButtonOrientation == -1 ? null : Orientation.values()[tmpMButtonOrientation];
        mButtons = in.createTypedArrayList(Button.CREATOR);
        mDescriptionHtml = in.readString();
        mDescriptionUrl = in.readString();
        mDescriptionText = in.readString();
        mGradientEnabled = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mId = in.readString();
        mNextPageId = in.readString();
        mPageType = in.readString();
        mShowSkip = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mSkipText = in.readString();
        mSponsorImageUrl = in.readString();
        mStyle = in.readString();
        mTitle = in.readString();
        // actions always ends up as a non-null list after unparcelling, because it is created here
        // before readList fills it.
        actions = new ArrayList<>();
        in.readList(actions, HashMap.class.getClassLoader());
        mTopImageUrl = in.readString();
        accessibilityText = in.readString();
    }

    /**
     * Android calls this to unparcel a Page or to allocate an array of them, so it must stay
     * public, static and named CREATOR.
     */
    public static final Creator<Page> CREATOR = new Creator<Page>() {
        @Override
        public Page createFromParcel(Parcel source) {
            return new Page(source);
        }

        @Override
        public Page[] newArray(int size) {
            return new Page[size];
        }
    };
}
