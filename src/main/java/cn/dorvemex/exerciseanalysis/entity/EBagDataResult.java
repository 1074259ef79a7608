/*
 * Holds one answer to a question, with answer strings, photo and audio paths, a map from local to
 * uploaded paths, elapsed time, an id, an answer format and child results for composite questions,
 * and turns it into the JSON shape that format needs. toJson and toJson4UpdateKey both pass the
 * object to GsonUtil after registering the nested serializer with a flag. That flag decides
 * whether media paths are swapped for their uploaded paths. convertBase64 can run beforehand to
 * replace photo file paths with data-URI strings. The object is also Parcelable, writing its
 * fields in a fixed order and nesting child results recursively.
 */
package cn.dorvemex.exerciseanalysis.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Base64;

import cn.dorvemex.exerciseanalysis.bean.MatchingBean;
import cn.dorvemex.exerciseanalysis.common.GsonUtil;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 电子书包结果类
 */

public class EBagDataResult implements Parcelable {
    private ArrayList<String> mAnswers;
    private ArrayList<String> mPhotoPath;
    private ArrayList<String> mAudioPath;
    //上传后的HashMap　key:本地路径,value:上传后的路径
    private HashMap<String, String> mUploadMap;
    private int mConsumeTime;
    private String mId;
    private AnswerType mAnswerType;
    private ArrayList<EBagDataResult> mBigAnswerList;//大题的子题作答

    /**
     * Shared empty result whose fields are all null or zero; a setter called on it changes it for
     * every holder of NONE.
     */
    public static final EBagDataResult NONE = new EBagDataResult();


    public EBagDataResult() {

    }

    public ArrayList<String> getAnswers() {
        return mAnswers;
    }

    public void setAnswers(ArrayList<String> answers) {
        // Keeps a shallow copy, so later edits to the caller's list do not show here; a null
        // argument throws NullPointerException, and the photo, audio and child-list setters below
        // follow the same rule.
        this.mAnswers = (ArrayList<String>) answers.clone();
    }

    public ArrayList<String> getPhotoPath() {
        return mPhotoPath;
    }

    public void setPhotoPath(ArrayList<String> photoPath) {
        this.mPhotoPath = (ArrayList<String>) photoPath.clone();
    }

    public void setAudioPath(ArrayList<String> audioPath) {
        this.mAudioPath = (ArrayList<String>) audioPath.clone();
    }

    public ArrayList<String> getAudioPath() {
        return mAudioPath;
    }

    public void setUploadKey(Map<String, String> keyMap) {
        // Copies the map into a new HashMap; a null map throws NullPointerException.
        mUploadMap = new HashMap<>(keyMap);
    }

    public Map<String, String> getUploadKey() {
        return mUploadMap;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public AnswerType getAnswerType() {
        return mAnswerType;
    }

    public void setAnswerType(AnswerType mAnswerType) {
        this.mAnswerType = mAnswerType;
    }

    public ArrayList<EBagDataResult> getBigAnswerList() {
        return mBigAnswerList;
    }

    public void setBigAnswerList(ArrayList<EBagDataResult> bigAnswerList) {
        mBigAnswerList = (ArrayList<EBagDataResult>) bigAnswerList.clone();
    }

    public int getConsumeTime() {
        return mConsumeTime;
    }

    /**
     * 设置消耗时间
     *
     * @param time 消耗时间
     */
    public void setConsumeTime(int time) {
        mConsumeTime = time;
    }

    /**
     * Registers the serializer with the flag off, so UNABLE_ANSWER media paths are written as they
     * are, with photos under imgBase64.
     */
    public String toJson() {
        GsonUtil.registerTypeAdapter(EBagDataResult.class, new EBagDataResultSerSerializer
                (false));
        return GsonUtil.toJson(this);
    }

    /**
     * Registers the serializer with the flag on, so UNABLE_ANSWER media are written as their
     * uploaded paths, with photos under imgs, and BIG children are serialized the same way.
     */
    public String toJson4UpdateKey() {
        GsonUtil.registerTypeAdapter(EBagDataResult.class, new EBagDataResultSerSerializer
                (true));
        return GsonUtil.toJson(this);
    }


    /**
     * Each existing photo file is read whole into a buffer sized to its length. It then gets a
     * prefix chosen by a case-insensitive extension check: a png data-URI prefix for .png, a jpeg
     * one for .jpg or .jpeg, and no prefix otherwise. Missing files and read errors are skipped.
     * Example: [a.PNG, gone.jpg] with only a.PNG on disk becomes one entry starting
     * data:image/png;base64,. If no file converts, the original paths stay in place.
     */
    public void convertBase64() {
        if (!isListEmpty(mPhotoPath)) {
            ArrayList<String> base64List = new ArrayList<>();
            FileInputStream in = null;
            for (String path : mPhotoPath) {
                File file = new File(path);
                if (file.exists()) {
                    try {
                        byte[] buffer = new byte[(int) file.length()];
                        in = new FileInputStream(file);
                        in.read(buffer);
                        StringBuffer sb = new StringBuffer();
                        String name = path.toLowerCase();
                        if (name.endsWith(".png")) {
                            sb.append("data:image/png;base64,");
                        } else if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
                            sb.append("data:image/jpeg;base64,");
                        }
                        sb.append(Base64.encodeToString(buffer, Base64.DEFAULT));
                        base64List.add(sb.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Closes the stream opened for this path before the loop tries the next
                        // one.
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            if (!isListEmpty(base64List)) {
                mPhotoPath.clear();
                mPhotoPath=base64List;
            }
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the read order in the Parcel constructor exactly.
        dest.writeStringList(this.mAnswers);
        dest.writeStringList(this.mPhotoPath);
        dest.writeStringList(this.mAudioPath);
        dest.writeMap(this.mUploadMap);
        dest.writeInt(this.mConsumeTime);
        dest.writeString(this.mId);
        // A null format is written as -1 and any other format as its ordinal, not getTypeInt, so
        // reordering the AnswerType constants changes decoding.
        dest.writeInt(this.mAnswerType == null ? -1 : this.mAnswerType.ordinal());
        // Child results are written by calling this same method on each, so nesting can go to any
        // depth.
        dest.writeTypedList(this.mBigAnswerList);
    }

    protected EBagDataResult(Parcel in) {
        this.mAnswers = in.createStringArrayList();
        this.mPhotoPath = in.createStringArrayList();
        this.mAudioPath = in.createStringArrayList();
        this.mUploadMap = (HashMap<String, String>) in.readHashMap(String.class.getClassLoader());
        this.mConsumeTime = in.readInt();
        this.mId = in.readString();
        int tmpMAnswerType = in.readInt();
        // -1 restores null; any other value indexes AnswerType.values().
        this.mAnswerType = tmpMAnswerType == -1 ? null : AnswerType.values()[tmpMAnswerType];
        // Rebuilds the children through CREATOR, which recurses into this constructor for each
        // nested result.
        this.mBigAnswerList = in.createTypedArrayList(EBagDataResult.CREATOR);
    }

    public static final Parcelable.Creator<EBagDataResult> CREATOR = new Parcelable
            .Creator<EBagDataResult>() {
        @Override
        public EBagDataResult createFromParcel(Parcel source) {
            return new EBagDataResult(source);
        }

        @Override
        public EBagDataResult[] newArray(int size) {
            return new EBagDataResult[size];
        }
    };

    @Override
    public String toString() {
        return "EBagDataResult{" +
                "mAnswers=" + mAnswers +
                ", mPhotoPath=" + mPhotoPath +
                ", mConsumeTime=" + mConsumeTime +
                ", mId='" + mId + '\'' +
                ", mAnswerType=" + mAnswerType +
                ", mBigAnswerList=" + mBigAnswerList +
                '}';
    }

    /**
     * Treats null and size zero the same way.
     */
    private static final boolean isListEmpty(List list){
        return list==null || list.size()==0;
    }

    /**
     * Builds the JSON for one result by switching on its answer type, so a null type makes the
     * switch throw NullPointerException. Every format except BIG writes result and timeConsuming;
     * BIG writes one property per child, keyed by the child's id.
     */
    public static class EBagDataResultSerSerializer implements JsonSerializer<EBagDataResult> {

        /**
         * Fixed at construction. When true, media go out as uploaded paths under imgs; when false,
         * as given under imgBase64.
         */
        private boolean isConvertUpdateKey;

        public EBagDataResultSerSerializer(boolean isConvertUploadKey) {
            isConvertUpdateKey = isConvertUploadKey;
        }

        @Override
        public JsonElement serialize(EBagDataResult src, Type typeOfSrc, JsonSerializationContext
                context) {
            JsonObject jObj = new JsonObject();
            List<String> answers = src.getAnswers();
            List<String> photos = src.getPhotoPath();
            List<String> audios = src.getAudioPath();
            Map<String, String> uploadKeys = src.getUploadKey();
            switch (src.getAnswerType()) {
                // Only the first answer is used, and a null list or a null or empty first entry
                // becomes an empty string. Example: answers [B, C] and time 12 give {result: B,
                // timeConsuming: 12}.
                case SINGLE_CHOICE:
                case JUDGMENT:
                    String answer = "";
                    if (!isListEmpty(answers)) {
                        answer = answers.get(0);
                        if (TextUtils.isEmpty(answer)) {
                            answer = "";
                        }
                    }
                    jObj.addProperty("result", answer);
                    jObj.addProperty("timeConsuming", src.getConsumeTime());
                    break;
                case MULTIPLE_CHOICE:
                case FILL_BLANK:
                case LONG_ANSWER:
                    // Every answer becomes an array element in order; here the answer list must
                    // not be null, because the loop has no empty check.
                    JsonArray array = new JsonArray();
                    for (String s : answers) {
                        array.add(new JsonPrimitive(s));
                    }
                    jObj.add("result", array);
                    jObj.addProperty("timeConsuming", src.getConsumeTime());
                    break;
                case UNABLE_ANSWER:
                    JsonArray jArray = new JsonArray();
                    for (String s : answers) {
                        jArray.add(new JsonPrimitive(s));
                    }

                    JsonArray photoArray = new JsonArray();
                    JsonArray audioArray = new JsonArray();
                    // Paths are looked up only when the flag is set and the map is non-empty, and
                    // paths with no uploaded counterpart are dropped. Example: photos [p1, p2]
                    // with map {p1: u1} give imgs [u1].
                    if (isConvertUpdateKey && uploadKeys != null && !uploadKeys.isEmpty()) {
                        if (!isListEmpty(photos)) {
                            for (String path : photos) {
                                String uploadPath = uploadKeys.get(path);
                                if (!TextUtils.isEmpty(uploadPath)) {
                                    photoArray.add(new JsonPrimitive(uploadPath));
                                }
                            }
                        }
                        if (!isListEmpty(audios)) {
                            for (String path : audios) {
                                String uploadPath = uploadKeys.get(path);
                                if (!TextUtils.isEmpty(uploadPath)) {
                                    audioArray.add(new JsonPrimitive(uploadPath));
                                }
                            }
                        }
                    } else {
                        // Paths pass through unchanged; if the flag is set but the map is empty,
                        // they still land under imgs, because the key choice below looks only at
                        // the flag.
                        if (!isListEmpty(photos)) {
                            for (String path : photos) {
                                photoArray.add(new JsonPrimitive(path));
                            }
                        }
                        if (!isListEmpty(audios)) {
                            for (String path : audios) {
                                audioArray.add(new JsonPrimitive(path));
                            }
                        }
                    }

                    JsonObject resultObj = new JsonObject();
                    resultObj.add("text", jArray);
                    if (isConvertUpdateKey) {
                        resultObj.add("imgs", photoArray);
                    } else {
                        resultObj.add("imgBase64", photoArray);
                    }
                    resultObj.add("audios", audioArray);

                    jObj.add("result", resultObj);
                    jObj.addProperty("timeConsuming", src.getConsumeTime());
                    break;
                case BIG:
                    // Each child is serialized with toJson or toJson4UpdateKey to match this flag,
                    // parsed back into a tree and added under its id; when two children share an
                    // id, the later one replaces the earlier.
                    List<EBagDataResult> bigAnswerList = src.getBigAnswerList();
                    if (!isListEmpty(bigAnswerList)) {
                        JsonParser parser = new JsonParser();
                        for (EBagDataResult result : bigAnswerList) {
                            jObj.add(result.getId(), parser.parse(isConvertUpdateKey
                                    ? result.toJson4UpdateKey() : result.toJson()));
                        }
                    }
                    break;
                case MATCHING_ANSWER:
                    // Each answer string must be JSON for one MatchingBean; the list is
                    // re-serialized and parsed back, so result holds an array of those objects.
                    ArrayList<MatchingBean> list = new ArrayList<>();
                    if (!isListEmpty(answers)) {
                        for (int i = 0; i < answers.size(); i++) {
                            list.add(GsonUtil.fromJson(answers.get(i), MatchingBean.class));
                        }
                    }
                    String resultJson = GsonUtil.toJson(list);
                    jObj.add("result", new JsonParser().parse(resultJson));
                    jObj.addProperty("timeConsuming", src.getConsumeTime());
                    break;
                case SORT_ANSWER:
                    // Each answer must be an integer string: [3, 1, 2] becomes the numeric array
                    // [3,1,2], and a non-numeric entry throws NumberFormatException.
                    JsonArray array3 = new JsonArray();
                    if (!isListEmpty(answers)) {
                        for (int i = 0; i < answers.size(); i++) {
                            array3.add(new JsonPrimitive(Integer.parseInt(answers.get(i))));
                        }
                    }
                    jObj.add("result", array3);
                    jObj.addProperty("timeConsuming", src.getConsumeTime());
                    break;
            }
            return jObj;
        }
    }
}
