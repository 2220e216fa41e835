/*
 * Photo record with an id, creation time and two URL strings that Android can pass through a
 * Parcel: writeToParcel writes id, create_time, photo_url and s_photo_url in that order, and
 * CREATOR calls the package-private Parcel constructor, which reads them back in the same order.
 */
package com.veltevan.dreamnauting.app.db.model.detail;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 描述          : 图片model
 */
public class PhotoModel implements Parcelable {
    public int id;
    public long create_time;
    public String photo_url = "";
    public String s_photo_url = "";

    public PhotoModel() {
    }

    public PhotoModel(int id, long create_time , String photo_url, String s_photo_url) {
        this.id = id;
        this.create_time = create_time;
        this.photo_url = photo_url;
        this.s_photo_url = s_photo_url;
    }

    /**
     * Leaves id and create_time at 0.
     */
    public PhotoModel(String photo_url, String s_photo_url) {
        this.photo_url = photo_url;
        this.s_photo_url = s_photo_url;
    }

    /**
     * 用来创建自定义的Parcelable的对象
     */
    public static final Creator<PhotoModel> CREATOR = new Creator<PhotoModel>() {

        /**
         * 创建自定义对象
         */
        @Override
        public PhotoModel createFromParcel(Parcel in) {
            return new PhotoModel(in);
        }

        /**
         * 创建自定义对象数组
         */
        @Override
        public PhotoModel[] newArray(int size) {
            // Every slot of the returned array starts null.
            return new PhotoModel[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are written.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * 写入Parcel,打包
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {

        // Order must match the Parcel constructor exactly; changing one side without the other
        // shifts every later read.
        out.writeInt(id);
        out.writeLong(create_time);
        out.writeString(photo_url);
        out.writeString(s_photo_url);
    }

    /**
     * Reads in write order; readString returns null when a null string was written, replacing the
     * empty default.
     */
    PhotoModel(Parcel in) {
            id = in.readInt();
            create_time = in.readLong();
            photo_url = in.readString();
            s_photo_url = in.readString();
    }


}
