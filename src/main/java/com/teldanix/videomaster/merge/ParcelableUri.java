/*
 * Wraps a list of Uris as a Parcelable so it can travel in an Intent extra; writeToParcel and the
 * Parcel constructor write and read the same typed list.
 */
package com.teldanix.videomaster.merge;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The videos chosen for a merge, carried to VideoEncodeService in an Intent.
 */
public class ParcelableUri implements Parcelable {

    private ArrayList<Uri> uris = new ArrayList<>();

    public ParcelableUri() {
    }

    protected ParcelableUri(Parcel in) {
        // Reads back, with Uri.CREATOR, what writeTypedList wrote; the two sides must change
        // together.
        uris = in.createTypedArrayList(Uri.CREATOR);
    }

    public ArrayList<Uri> getUris() {
        return uris;
    }

    public void setUris(ArrayList<Uri> uris) {
        // Keeps the given list without copying it, so the caller's later changes are seen here.
        this.uris = uris;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(uris);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ParcelableUri> CREATOR = new Creator<ParcelableUri>() {
        @Override
        public ParcelableUri createFromParcel(Parcel in) {
            return new ParcelableUri(in);
        }

        @Override
        public ParcelableUri[] newArray(int size) {
            return new ParcelableUri[size];
        }
    };
}
