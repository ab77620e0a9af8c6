/*
 * Parcelable type that carries no data: writeToParcel writes nothing, and CREATOR builds each
 * instance through the private constructor, so every unparcelled object is a fresh, empty one.
 */
package com.mivorio.dev680484.app751904;

import android.os.Parcel;
import android.os.Parcelable;

public final class AudioItem implements Parcelable {

    private AudioItem() {

    }

    public static final Creator<AudioItem> CREATOR
            = new Creator<AudioItem>() {
        public AudioItem createFromParcel(Parcel in) {
            return new AudioItem();
        }

        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
