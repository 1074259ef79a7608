/*
 * Course detail values that can be flattened into an Android Parcel and rebuilt from one.
 * writeToParcel writes the outer fields in a fixed order and ends with the nested teacher, whose
 * own writeToParcel adds its name and avatar. CREATOR.createFromParcel hands the Parcel to the
 * constructor, which reads the same fields in the same order and rebuilds the teacher through its
 * CREATOR. Each constructor's read order must match its writeToParcel's write order, because a
 * Parcel carries no field names.
 */
package com.dralatro.live.education.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程详情
 */

public class CourseDatasBean implements Parcelable {

    /**
     * F_id : 12345667
     * F_title : 新概念英语第二册(第1课-第18课)
     * F_teacher : {"F_avatar":"http://xxx"}
     * F_subject_id : 100
     * F_price : 100
     * F_class_student_num : 30
     * F_student_num : 25
     * F_student_num_limit : 40
     * F_is_ordered : 0
     * F_services : []
     */

    private String F_id;
    private String F_title;
    /**
     * Declared third but written and read last, after the services list, through writeParcelable
     * and readParcelable.
     */
    private FTeacherBean F_teacher;
    private int F_subject_id;
    private int F_price;
    private int F_class_student_num;
    private int F_student_num;
    private int F_student_num_limit;
    private int F_is_ordered;
    /**
     * Not initialized at declaration, so it is null until set or until the Parcel constructor
     * fills it.
     */
    private List<String> F_services;

    public String getF_id() {
        return F_id;
    }

    public void setF_id(String F_id) {
        this.F_id = F_id;
    }

    public String getF_title() {
        return F_title;
    }

    public void setF_title(String F_title) {
        this.F_title = F_title;
    }

    public FTeacherBean getF_teacher() {
        return F_teacher;
    }

    public void setF_teacher(FTeacherBean F_teacher) {
        this.F_teacher = F_teacher;
    }

    public int getF_subject_id() {
        return F_subject_id;
    }

    public void setF_subject_id(int F_subject_id) {
        this.F_subject_id = F_subject_id;
    }

    public int getF_price() {
        return F_price;
    }

    public void setF_price(int F_price) {
        this.F_price = F_price;
    }

    public int getF_class_student_num() {
        return F_class_student_num;
    }

    public void setF_class_student_num(int F_class_student_num) {
        this.F_class_student_num = F_class_student_num;
    }

    public int getF_student_num() {
        return F_student_num;
    }

    public void setF_student_num(int F_student_num) {
        this.F_student_num = F_student_num;
    }

    public int getF_student_num_limit() {
        return F_student_num_limit;
    }

    public void setF_student_num_limit(int F_student_num_limit) {
        this.F_student_num_limit = F_student_num_limit;
    }

    public int getF_is_ordered() {
        return F_is_ordered;
    }

    public void setF_is_ordered(int F_is_ordered) {
        this.F_is_ordered = F_is_ordered;
    }

    public List<String> getF_services() {
        return F_services;
    }

    public void setF_services(List<String> F_services) {
        this.F_services = F_services;
    }

    public static class FTeacherBean implements Parcelable{
        /**
         * F_avatar : http://xxx
         */

        private String F_name;
        private String F_avatar;

        /**
         * The nested class's only constructor; it reads the name and then the avatar, the same
         * order writeToParcel writes them.
         */
        public FTeacherBean(Parcel parcel){
            F_name = parcel.readString();
            F_avatar = parcel.readString();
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
        public int describeContents() {
            // Returns 0 because the object holds no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(F_name);
            parcel.writeString(F_avatar);
        }

        /**
         * The framework looks up this static field by the name CREATOR. readParcelable in the
         * outer constructor relies on it to build the teacher.
         */
        public static final Creator<FTeacherBean> CREATOR = new Creator<FTeacherBean>() {
            @Override
            public FTeacherBean[] newArray(int size){
                return new FTeacherBean[size];
            }

            @Override
            public FTeacherBean createFromParcel(Parcel parcel){
                return new FTeacherBean(parcel);
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(F_id);
        parcel.writeString(F_title);
        // Six ints follow the two strings, in the declaration order of the int fields. Adding or
        // reordering a field here needs the same change in the Parcel constructor.
        parcel.writeInt(F_subject_id);
        parcel.writeInt(F_price);
        parcel.writeInt(F_class_student_num);
        parcel.writeInt(F_student_num);
        parcel.writeInt(F_student_num_limit);
        parcel.writeInt(F_is_ordered);
        parcel.writeStringList(F_services);
        // writeParcelable records the class name before the object's own data, which is how
        // readParcelable later finds FTeacherBean. The flags value i is passed through unchanged.
        parcel.writeParcelable(F_teacher, i);
    }

    public static final Creator<CourseDatasBean> CREATOR = new Creator<CourseDatasBean>() {
        @Override
        public CourseDatasBean[] newArray(int size){
            return new CourseDatasBean[size];
        }

        @Override
        public CourseDatasBean createFromParcel(Parcel parcel){
            return new CourseDatasBean(parcel);
        }
    };

    public CourseDatasBean(Parcel parcel){
        F_id = parcel.readString();
        F_title = parcel.readString();
        F_subject_id = parcel.readInt();
        F_price = parcel.readInt();
        F_class_student_num = parcel.readInt();
        F_student_num = parcel.readInt();
        F_student_num_limit = parcel.readInt();
        F_is_ordered = parcel.readInt();
        // The field has no initializer and is unassigned at this point, so this branch always
        // creates a new list. readStringList fills the list it is given and needs a non-null
        // target.
        if(F_services == null){
            F_services = new ArrayList<>();
        }
        parcel.readStringList(F_services);
        // FTeacherBean's class loader is used to resolve the class name that writeParcelable
        // stored.
        F_teacher = parcel.readParcelable(FTeacherBean.class.getClassLoader());
    }
}
