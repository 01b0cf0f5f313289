/*
 * Stand-in for the location-offers SDK's FilterableNotification (com.calravik.retail.android, not
 * served by any registry): an offer's notification, carried in intent extras.
 */
package com.calravik.retail.android;

import android.os.Parcel;
import android.os.Parcelable;

public class FilterableNotification implements Parcelable {

    private final String id;
    private final String message;
    private final String landingPage;

    public FilterableNotification(String id, String message, String landingPage) {
        this.id = id;
        this.message = message;
        this.landingPage = landingPage;
    }

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    /** The page that a tap opens; null for none. */
    public String getLandingPage() {
        return landingPage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(message);
        out.writeString(landingPage);
    }

    public static final Creator<FilterableNotification> CREATOR = new Creator<FilterableNotification>() {
        @Override
        public FilterableNotification createFromParcel(Parcel in) {
            return new FilterableNotification(in.readString(), in.readString(), in.readString());
        }

        @Override
        public FilterableNotification[] newArray(int size) {
            return new FilterableNotification[size];
        }
    };
}
