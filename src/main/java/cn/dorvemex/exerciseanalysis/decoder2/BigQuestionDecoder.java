/*
 * Renders a composite question as a title view for its stem followed by the views of each child
 * question, with each child drawn by its own decoder. init parses the student's answer JSON into a
 * map from child id to that child's raw answer JSON. getDecodeView picks a decoder for each
 * child's type, gives it its entry from that map, and places the child views after the title. The
 * child decoders are cached by child id so that release can reach them. init must be called before
 * getDecodeView, because getDecodeView clears a cache that init creates.
 */
package cn.dorvemex.exerciseanalysis.decoder2;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import cn.dorvemex.exerciseanalysis.common.GsonUtil;
import cn.dorvemex.exerciseanalysis.entity.EBagQuestion;
import cn.dorvemex.exerciseanalysis.parser.Parser;
import cn.dorvemex.exerciseanalysis.widget.ExerciseTextView;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

class BigQuestionDecoder extends BaseDecoder implements DecoderInterface {

    /**
     * 缓存子题库的解析对象
     */
    private SparseArray<DecoderInterface> mDecoderCache;

    /**
     * Null when the answer JSON is empty or fails to parse, and every child then gets a null
     * answer.
     */
    private BigQuestionAnswer mAnswer;

    @Override
    public void init(EBagQuestion ebq, String json) {
        this.question = ebq;

        // Registering the deserializer before parsing makes BigQuestionAnswer read as a flat map
        // of raw child JSON rather than field by field.
        GsonUtil.registerTypeAdapter(BigQuestionAnswer.class, new BigQuestionAnswerDeserializer());
        if (!TextUtils.isEmpty(json)) {
            try {
                //去解析对象
                mAnswer = GsonUtil.fromJson(json, BigQuestionAnswer.class);
                Log.v("BigQuestionDecoder", mAnswer.answerMap.toString());
            } catch (Exception e) {
                // A non-object or malformed answer ends up here and leaves mAnswer null.
                e.printStackTrace();
            }
        }
        // Created after parsing, so it exists even when parsing fails; getDecodeView clears it
        // without a null check.
        mDecoderCache = new SparseArray<>();
    }

    @Override
    public View[] getDecodeView(Context context) {
        //图例显示为：题干，各子题目的View

        tv_title = new ExerciseTextView(context);
        Util.setDefaultTitle(tv_title);
        //解析题干
        Parser.parse(tv_title, question.getContent());

        //添加子题目View
        mDecoderCache.clear();
        // Collects the children's views in the iteration order of getRelationData().values(),
        // before they are copied in behind the title.
        List<View> subview_list = new LinkedList<>();
        //解析子大题中的小题目，
        for (EBagQuestion eBagQuestion : question.getRelationData().values()) {
            int childQuestionType = eBagQuestion.getType();
            //构建不同的子类型的解析对象
            DecoderInterface decoder_obj;
            // Only these six child types get a dedicated decoder. Any other type falls back to the
            // fill-blank decoder, including 301 and 302, which only Decoder2 handles at the top
            // level.
            switch (childQuestionType) {
                case 101: //单选
                    decoder_obj = new SingleChoiceDecoder();
                    break;
                case 102://多选
                    decoder_obj = new MultipleChoiceDecoder();
                    break;
                case 103://判断
                    decoder_obj = new JudgeChoiceDecoder();
                    break;
                case 201://简短填空题
                    decoder_obj = new FillBlankDecoder();
                    break;
                case 202://拓展填空题
                    decoder_obj = new LongFillBlankDecoder();
                    break;
                case 203://无答案填空题
                    decoder_obj = new NoAnswerFillBlankDecoder();
                    break;
                default:
                    decoder_obj = new FillBlankDecoder();
                    break;
            }
            //解析对象初始化
            int childQuestionId = eBagQuestion.getId();
            // A repeated child id replaces the earlier cache entry, so release then reaches only
            // the later decoder.
            mDecoderCache.put(eBagQuestion.getId(), decoder_obj);//缓存解析对象
            String childAnswerJson = null;
            if (mAnswer != null && mAnswer.answerMap != null) {
                // Keys in answerMap are the child ids as strings, so the int id is converted. A
                // child with no entry gets null, which the child decoders treat as no answer.
                childAnswerJson = mAnswer.answerMap.get(String.valueOf(childQuestionId));
            }
            // Each child's init runs before its getDecodeView, which is the order every decoder
            // here relies on.
            decoder_obj.init(eBagQuestion, childAnswerJson);

            //获取子View
            subview_list.addAll(Arrays.asList(decoder_obj.getDecodeView(context)));
        }

        //子View数组转换成主View数组
        View[] newArr = new View[subview_list.size() + 1];//一个大题目的子题目的View 和大题目自身title的View
        // Slot 0 is the stem and the child views follow in order. For example, two fill-blank
        // children with four views each give an array of 9. Null slots left by a child are copied
        // through unchanged.
        newArr[0] = tv_title;
        for (int i = 0; i < subview_list.size(); i++) {
            newArr[i + 1] = subview_list.get(i);
        }
        return newArr;
    }


    /**
     * The listener is neither stored nor passed on to the child decoders.
     */
    @Override
    public void setOnAnswerControlListener(DecodeListener.OnAnswerControlListener listener) {

    }

    @Override
    public void release() {
        // Null only when release runs before init.
        if (mDecoderCache != null) {
            for (int i = 0; i < mDecoderCache.size(); i++) {
                DecoderInterface decoder = mDecoderCache.valueAt(i);
                if (decoder != null) {
                    decoder.release();
                }
            }
            // Cleared after releasing, so a second release call has nothing left to release.
            mDecoderCache.clear();
        }
    }


    /**
     * 大题目答案解析对象
     */
    static class BigQuestionAnswer {
        /**
         * Maps each child question id, as a string, to that child's answer as raw JSON text. It
         * starts empty, so a deserialized answer never has a null map.
         */
        Map<String, String> answerMap = new HashMap<>();

        public BigQuestionAnswer() {

        }

    }

    /**
     * BigQuestionAnswer反序列化器
     */
    static class BigQuestionAnswerDeserializer implements JsonDeserializer<BigQuestionAnswer> {

        @Override
        public BigQuestionAnswer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // Fails when the answer is not a JSON object; init catches the failure and leaves
            // mAnswer null.
            final JsonObject jsonObject = json.getAsJsonObject();

            BigQuestionAnswer bigQuestionAnswer = new BigQuestionAnswer();
            for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
                final String key = entry.getKey();
                final JsonElement jsonElement = entry.getValue();
                // toString re-serializes the value so each child decoder can parse it into its own
                // type. For example, {"12":{"result":["a"]}} stores key "12" with the value
                // {"result":["a"]}.
                String childAnswerJson = jsonElement.toString();
                bigQuestionAnswer.answerMap.put(key, childAnswerJson);
            }

            return bigQuestionAnswer;
        }
    }
}
