/*
 * Describes one image, video or audio item: its raw id, URI, file path, MIME type, modified and
 * taken dates, and orientation. It can travel through a Parcel. writeToParcel and the Parcel
 * constructor have to keep the same field order, because the reader takes values back by position.
 */
package com.velsadex.slib.info;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class SMediaInfo implements Parcelable {
    static final String TAG = "SMediaInfo";
    static final boolean DEBUG = false;

    public static final Creator<SMediaInfo> CREATOR = new Creator<SMediaInfo>() {
        @Override
        public SMediaInfo createFromParcel(Parcel in) {
            return new SMediaInfo(in);
        }

        @Override
        public SMediaInfo[] newArray(int size) {
            return new SMediaInfo[size];
        }
    };

    public enum Type {
        IMAGE,
        VIDEO,
        AUDIO
    }

    /**
     * Set only by a constructor and read only through getRawId.
     */
    private long mRawId;
    public Type type;
    public Uri uri;
    public String path;
    public String mimeType;
    public long dateModified;
    public int orientation;
    public long dateTaken;

    public long getRawId() {
        return mRawId;
    }

    public SMediaInfo(long rawId) {
        mRawId = rawId;
    }

    protected SMediaInfo(Parcel in) {
        mRawId = in.readLong();
        // The type travels as its enum name and is turned back with valueOf. A name the enum
        // doesn't have makes valueOf throw IllegalArgumentException.
        type = Type.valueOf(in.readString());
        uri = in.readParcelable(Uri.class.getClassLoader());
        path = in.readString();
        mimeType = in.readString();
        dateModified = in.readLong();
        orientation = in.readInt();
        dateTaken = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mRawId);
        dest.writeString(type.toString());
        // The Uri is written as a nested Parcelable, and the constructor reads it back with Uri's
        // class loader.
        dest.writeParcelable(uri, flags);
        dest.writeString(path);
        dest.writeString(mimeType);
        dest.writeLong(dateModified);
        dest.writeInt(orientation);
        dest.writeLong(dateTaken);
    }
}
