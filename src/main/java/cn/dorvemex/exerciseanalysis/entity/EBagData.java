/*
 * Carries the inputs for one exercise session, such as the exercise type, the raw exercise JSON,
 * ids, the access token and a finished flag, and passes them between Android components as a
 * Parcelable. An instance is built with the no-argument constructor and the setters. writeToParcel
 * and the Parcel constructor flatten and rebuild it, and the two must keep exactly the same field
 * order or every later field is read into the wrong place.
 */
package cn.dorvemex.exerciseanalysis.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 电子书包练习数据
 */

public class EBagData implements Parcelable {

    //练习类型
    private ExerciseType mType;
    //接口返回的JSONDATA
    private String mExerciseJson;
    //作业ID
    private String mHomeworkId;
    //学生ID
    private String mStudentId;
    //登录TOKEN
    private String mAccessToken;
    //练习是否完成
    private boolean isFinishExercise;
    //练习ID列表
    private List<String> mExerciseIdList;
    //操作的resourceId
    private String mResourceId;

    public EBagData() {
    }

    public ExerciseType getType() {
        return mType;
    }

    public void setType(ExerciseType type) {
        mType = type;
    }

    public String getExerciseJson() {
        return mExerciseJson;
    }

    public void setExerciseJson(String exerciseJson) {
        mExerciseJson = exerciseJson;
    }

    public String getHomeworkId() {
        return mHomeworkId;
    }

    public void setHomeworkId(String homeworkId) {
        mHomeworkId = homeworkId;
    }

    public String getStudentId() {
        return mStudentId;
    }

    public void setStudentId(String studentId) {
        mStudentId = studentId;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String accessToken) {
        mAccessToken = accessToken;
    }

    public void setExerciseFinish(boolean finish) {
        isFinishExercise = finish;
    }

    public boolean isFinishExercise() {
        return isFinishExercise;
    }

    public List<String> getExerciseIdList() {
        return mExerciseIdList;
    }

    public void setExerciseIdList(List<String> exerciseIdList) {
        mExerciseIdList = exerciseIdList;
    }

    public String getResourceId() {
        return mResourceId;
    }

    public void setResourceId(String resourseId) {
        mResourceId = resourseId;
    }

    @Override
    public String toString() {
        return "EBagData{" +
                "mType=" + mType +
                ", mExerciseJson='" + mExerciseJson + '\'' +
                ", mHomeworkId='" + mHomeworkId + '\'' +
                ", mStudentId='" + mStudentId + '\'' +
                ", mAccessToken='" + mAccessToken + '\'' +
                ", isFinishExercise=" + isFinishExercise +
                ", mExerciseIdList=" + mExerciseIdList +
                ", mResourseId='" + mResourceId + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null type is written as -1 and any other type as its ordinal, so reordering the
        // ExerciseType constants changes how parcels written earlier decode.
        dest.writeInt(this.mType == null ? -1 : this.mType.ordinal());
        dest.writeString(this.mExerciseJson);
        dest.writeString(this.mHomeworkId);
        dest.writeString(this.mStudentId);
        dest.writeString(this.mAccessToken);
        dest.writeString(this.mResourceId);
        // The id list follows the five strings, and the boolean goes last as one byte, 1 or 0.
        dest.writeList(this.mExerciseIdList);
        dest.writeByte(this.isFinishExercise ? (byte) 1 : (byte) 0);
    }

    protected EBagData(Parcel in) {
        int tmpMType = in.readInt();
        // -1 restores null; any other value indexes ExerciseType.values(), whose five constants
        // allow only 0 to 4.
        this.mType = tmpMType == -1 ? null : ExerciseType.values()[tmpMType];
        this.mExerciseJson = in.readString();
        this.mHomeworkId = in.readString();
        this.mStudentId = in.readString();
        this.mAccessToken = in.readString();
        this.mResourceId = in.readString();
        // readArrayList always yields an ArrayList, loading elements with String's class loader,
        // whatever List type was set before writing.
        this.mExerciseIdList = in.readArrayList(String.class.getClassLoader());
        // Any non-zero byte reads back as true.
        this.isFinishExercise = in.readByte() != 0;
    }

    /**
     * The Parcelable framework uses this to rebuild single instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<EBagData> CREATOR = new Parcelable.Creator<EBagData>() {
        @Override
        public EBagData createFromParcel(Parcel source) {
            return new EBagData(source);
        }

        @Override
        public EBagData[] newArray(int size) {
            return new EBagData[size];
        }
    };
}
