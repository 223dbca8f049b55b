/*
 * Fills a new instance of a given class from a JSONObject by reflection, matching each non-null
 * key to a field of the same name declared in that class. Each value is read with the org.json
 * getter that suits the field type. Unknown keys, unsupported types and static or final fields are
 * skipped, while a value that cannot be converted aborts the call with JSONException.
 */
package com.welrelio.android.sdk;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：json与实体对象的转换<br>
 */
public class JsonUtil {

    /**
     * 功能：json转成cls的新对象，json的每个key赋给同名字段<br>
     * 支持int/long/double/float/boolean/String及List&lt;String&gt;，其他key跳过
     */
    public static Object jsonToEntity(JSONObject json, Class<?> cls) throws JSONException {
        Object entity;
        try {
            // Needs a no-argument constructor of any visibility; setAccessible lets a private one
            // work, and any failure is rethrown as JSONException naming the class.
            Constructor<?> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            entity = constructor.newInstance();
        } catch (Exception e) {
            throw new JSONException("无法创建" + cls.getName() + "：" + e);
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // A JSON null leaves the field at the value the constructor gave it.
            if (json.isNull(key)) {
                continue;
            }
            Field field;
            try {
                // Only fields declared in cls itself are found; inherited fields are treated as
                // unknown keys.
                field = cls.getDeclaredField(key);
            } catch (NoSuchFieldException e) {
                continue;
            }
            if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) {
                continue;
            }
            Class<?> type = field.getType();
            Object value;
            if (type == int.class || type == Integer.class) {
                // org.json coerces where it can, so "12" gives 12; a value it cannot convert
                // throws JSONException and the whole call fails without returning a partial
                // object.
                value = json.getInt(key);
            } else if (type == long.class || type == Long.class) {
                value = json.getLong(key);
            } else if (type == double.class || type == Double.class) {
                value = json.getDouble(key);
            } else if (type == float.class || type == Float.class) {
                // Read as a double and then narrowed to float.
                value = (float) json.getDouble(key);
            } else if (type == boolean.class || type == Boolean.class) {
                value = json.getBoolean(key);
            } else if (type == String.class) {
                value = json.getString(key);
            } else if (type == List.class && field.getGenericType() instanceof ParameterizedType
                    && ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0] == String.class) {
                // Reached only for a field declared exactly as List<String>; an ArrayList field or
                // another element type falls to the skip branch. Each element is read with
                // getString.
                JSONArray array = json.getJSONArray(key);
                List<String> list = new ArrayList<String>();
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.getString(i));
                }
                value = list;
            } else {
                continue;
            }
            try {
                field.setAccessible(true);
                field.set(entity, value);
            } catch (IllegalAccessException e) {
                throw new JSONException(e.toString());
            }
        }
        return entity;
    }

}
