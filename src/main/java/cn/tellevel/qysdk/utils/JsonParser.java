/*
 * Wraps org.json parsing of strings into objects or arrays, logging and returning null instead of
 * throwing on malformed JSON. It also includes a sample routine that reads both forms and logs the
 * values.
 */
package cn.tellevel.qysdk.utils;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

    /**
     * 将字符串转换为JSONObject
     * @param jsonString JSON格式的字符串
     * @return 转换后的JSONObject对象，解析失败返回null
     */
    public static JSONObject stringToJsonObject(String jsonString) {
        try {
            // Only JSONException is caught, so other runtime exceptions from the constructor reach
            // the caller.
            return new JSONObject(jsonString);
        } catch (JSONException e) {
            Log.e("JsonParser", "解析JSONObject错误: " + e.getMessage());
            return null;
        }
    }

    /**
     * 将字符串转换为JSONArray
     * @param jsonString JSON格式的字符串
     * @return 转换后的JSONArray对象，解析失败返回null
     */
    public static JSONArray stringToJsonArray(String jsonString) {
        try {
            return new JSONArray(jsonString);
        } catch (JSONException e) {
            Log.e("JsonParser", "解析JSONArray错误: " + e.getMessage());
            return null;
        }
    }

    /**
     * 示例方法：演示如何读取JSON数据
     */
    public static void parseSampleJson() {
        // JSONObject 示例
        String jsonObj = "{\"name\":\"张三\",\"age\":25,\"isStudent\":false}";
        JSONObject person = stringToJsonObject(jsonObj);
        // A null result means the string failed to parse, so the sample skips that part.
        if (person != null) {
            try {
                String name = person.getString("name");
                int age = person.getInt("age");
                // getBoolean also accepts the strings true or false, not only JSON booleans.
                boolean isStudent = person.getBoolean("isStudent");
                Log.i("JsonObject", "姓名: " + name + ", 年龄: " + age + ", 学生: " + isStudent);
            } catch (JSONException e) {
                Log.e("JsonParser", "读取JSONObject值错误", e);
            }
        }

        // JSONArray 示例
        String jsonArr = "[{\"id\":1,\"value\":\"A\"},{\"id\":2,\"value\":\"B\"}]";
        JSONArray array = stringToJsonArray(jsonArr);
        if (array != null) {
            try {
                // getJSONObject throws if an element is not an object, which stops the loop and
                // logs once. For the sample array, the loop logs two lines, for ids 1 and 2.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    int id = item.getInt("id");
                    String value = item.getString("value");
                    Log.i("JsonArray", "索引 " + i + ": ID=" + id + ", 值=" + value);
                }
            } catch (JSONException e) {
                Log.e("JsonParser", "读取JSONArray值错误", e);
            }
        }
    }
}
