package cn.dorvemex.exerciseanalysis.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One shared Gson. A registered adapter replaces any earlier one for the same type and applies to
 * every later call.
 */
public class GsonUtil {

    private static final Map<Type, Object> sAdapters = new LinkedHashMap<>();
    private static Gson sGson = new Gson();

    public static synchronized void registerTypeAdapter(Type type, Object typeAdapter) {
        sAdapters.put(type, typeAdapter);
        GsonBuilder builder = new GsonBuilder();
        for (Map.Entry<Type, Object> entry : sAdapters.entrySet()) {
            builder.registerTypeAdapter(entry.getKey(), entry.getValue());
        }
        sGson = builder.create();
    }

    public static synchronized <T> T fromJson(String json, Class<T> classOfT) {
        return sGson.fromJson(json, classOfT);
    }

    public static synchronized String toJson(Object src) {
        return sGson.toJson(src);
    }
}
