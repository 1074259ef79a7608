/*
 * Holds a teacher's name and avatar and lets them travel in a Parcel. writeToParcel and the Parcel
 * constructor must handle the two strings in the same order, name then avatar. CREATOR is what
 * Android uses to rebuild instances and arrays from a Parcel.
 */
package com.dralatro.live.education.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A course's teacher: F_name, F_avatar.
 */
public class Teacher implements Parcelable {

    private String F_name;
    private String F_avatar;

    public Teacher() {
    }

    protected Teacher(Parcel in) {
        // Reads in the order writeToParcel writes; swapping either side would swap name and
        // avatar.
        F_name = in.readString();
        F_avatar = in.readString();
    }

    public String getF_name() {
        return F_name;
    }

    public void setF_name(String F_name) {
        this.F_name = F_name;
    }

    public String getF_avatar() {
        return F_avatar;
    }

    public void setF_avatar(String F_avatar) {
        this.F_avatar = F_avatar;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(F_name);
        dest.writeString(F_avatar);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Teacher> CREATOR = new Creator<Teacher>() {
        @Override
        public Teacher createFromParcel(Parcel in) {
            return new Teacher(in);
        }

        @Override
        public Teacher[] newArray(int size) {
            return new Teacher[size];
        }
    };
}
