package com.veldavio.common.util;

import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    private static ObjectMapper mapper = null;

    static {
        // One mapper configured once and shared by every method here. Changes made through
        // getMapper affect every caller.
        mapper = new ObjectMapper();
        // Dates are written and read as "yyyy/MM/dd HH:mm:ss" text rather than timestamps.
        mapper.setDateFormat(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss"));
        mapper.configure(SerializationFeature.WRITE_NULL_MAP_VALUES, false);
        // Null fields and null map values are left out of the output.
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        // Raw control characters inside JSON strings are accepted when parsing.
        mapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS,
                true);
    }

    /**
     * 从JSONObject，取指定name的字符串，如果不存在或者该值为字面量“null”，返回空的字符串
     *
     * @param json json对象
     * @param name key值
     * @return 对应json的值 name
     */
    public static String getString(JSONObject json, String name) {
        // isNull is true both for a missing key and for a JSON null, so both give "". optString
        // turns numbers and booleans into their text.
        if (json == null || json.isNull(name))
            return "";

        return json.optString(name, "");

    }

    /**
     * 从JSONArray，取指定index的字符串，如果不存在或者该值为字面量“null”，返回空的字符串
     *
     * @param json  json
     * @param index json
     * @return 对应json的索引值
     */
    public static String getString(JSONArray json, int index) {
        if (json == null || json.isNull(index))
            return "";

        return json.optString(index, "");
    }


    /**
     * 将字符串转化为json object对象
     *
     * @param str str
     * @return 对应的jsonObject
     */
    public static JSONObject toJsonObject(String str) {
        JSONObject jsonObject = null;
        try {
            // Null when str is not a JSON object.
            jsonObject = new JSONObject(str);
        } catch (JSONException e) {
        }
        return jsonObject;
    }

    /**
     * @return 返回mapper
     */
    public static ObjectMapper getMapper() {
        return mapper;
    }

    /**
     * 将对象转化为带前缀的json
     *
     * @param o      对象
     * @param prefix 前缀 prefix
     * @return 带前缀的json字符串
     */
    public static String toPrefixedJson(Object o, String prefix) {
        String json = toJson(o);
        // Wraps the JSON as a JSONP-style call. Example: prefix "cb" and {"a":1} give cb({"a":1}).
        // An empty prefix leaves the JSON as it is, and a failed serialization stays null.
        if (prefix != null && prefix.length() > 0 && json != null) {
            json = prefix + "(" + json + ")";
        }
        return json;
    }


    /**
     * 将一个对象转化为json
     *
     * @param o 对象
     * @return 将一个对象转化为json， o的json字符串
     */
    public static String toJson(Object o) {
        // Null for null input or a serialization failure.
        String json = null;
        if (o != null) {
            try {
                json = mapper.writeValueAsString(o);
            } catch (JsonProcessingException e) {
                e.printStackTrace();
                Log.e("JsonProcessingException", e.toString());
            }
        }
        return json;
    }

    /**
     * 将特定的json字符串转化为特定的json节点
     *
     * @param json     json
     * @param nodeName json节点名称
     * @return 将nodeName解析出来的jsonString
     */
    public static String getJsonNodeValue(String json, String nodeName) {
        if (TextUtils.isEmpty(json) || TextUtils.isEmpty(nodeName)) {
            return null;
        }
        JsonNode jsonNode = fromJson(json, JsonNode.class);
        if (jsonNode == null) {
            return null;
        }
        JsonNode node = jsonNode.get(nodeName);
        // toString returns JSON text, so a string value keeps its quotes. Example: {"k":"v"} with
        // "k" returns "\"v\"", and objects come back as JSON.
        return node == null ? null : node.toString();
    }

    /**
     * 将json对应的key对应的值取出来
     *
     * @param json json
     * @param name nodeName
     * @return 将json的key 对应的boolean值取出来
     */
    public static boolean getBoolean(String json, String name) {
        JsonNode jsonNode = fromJson(json, JsonNode.class);

        // False when json doesn't parse or lacks name. asBoolean converts non-boolean nodes rather
        // than rejecting them.
        return jsonNode != null && jsonNode.path(name).asBoolean();
    }

    /**
     * 从一个json字符串转化为一个对象
     *
     * @param json  json
     * @param clazz 对象
     * @param T     T
     * @return 从一个json节点转化为一个对象 T
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        T obj = null;
        // Null for empty text or a read failure.
        if (!TextUtils.isEmpty(json)) {
            try {
                obj = mapper.readValue(json, clazz);
            } catch (IOException e) {
                Log.e("IOException", "e" + e.toString());
            }
        }
        return obj;
    }

    /**
     * 将对象转化为JsonNode
     *
     * @param o 对象
     * @return 将对象o转化为JsonNode
     */
    public static JsonNode toJsonNode(Object o) {
        JsonNode n = null;
        try {
            if (o != null) {
                // Goes through JSON text, so the mapper's null and date settings shape the tree.
                n = mapper.readTree(toJson(o));
            }
        } catch (IOException e) {
        }
        return n;
    }

    /**
     * 从一个Object中解析出来
     *
     * @param o     o
     * @param clazz clazz
     * @param T     T
     * @return 从Object中解析出来
     */
    public static <T> T fromObject(Object o, Class<T> clazz) {
        T obj = null;
        if (o != null) {
            try {
                // Copies through JSON text, so only what toJson writes reaches the new object.
                obj = mapper.readValue(toJson(o), clazz);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return obj;
    }

    /**
     * 从JsonNode中解析出来
     *
     * @param n     n
     * @param clazz clazz
     * @param T     T
     * @return 从JsonNode中解析出来
     */
    public static <T> T fromNode(JsonNode n, Class<T> clazz) {
        return n == null ? null : fromJson(toJson(n), clazz);
    }

    /**
     * 从String中解析出Map集合
     *
     * @param json  json
     * @param clazz clazz
     * @param T     T
     * @return Map<String , T>
     */
    public static <T> Map<String, T> parseMap(String json, Class<T> clazz) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        Map<String, Object> map = null;
        try {
            // T is erased at runtime, so the values come back as plain maps, strings or numbers and
            // are converted one by one below. Empty input, a read failure or an empty result gives
            // null.
            map = (Map) mapper.readValue(json,
                    new TypeReference<Map<String, T>>() {
                    });
        } catch (IOException e) {
        }
        if (CollectionUtil.isEmpty(map)) {
            return null;
        }
        Map<String, T> result = new HashMap<String, T>();
        for (Map.Entry<String, Object> entity : map.entrySet()) {
            String key = entity.getKey();
            Object value = entity.getValue();
            T subObj = convertMap(value, clazz); // Map转换为特定的对象
            result.put(key, subObj);
        }
        return result;
    }

    /**
     * 从Node节点中抽取为集合
     *
     * @param n     n
     * @param clazz clazz
     * @param T     T
     * @return List<T>
     */
    public static <T> List<T> parseNodeList(JsonNode n, Class<T> clazz) {
        List<T> list = null;
        // Null unless n is an array. Each element is converted separately through fromNode.
        if (n != null && n.isArray()) { // JsonNode中的Array
            list = new ArrayList<T>();
            Iterator<JsonNode> ite = n.iterator();
            while (ite.hasNext()) {
                JsonNode node = ite.next();
                list.add(fromNode(node, clazz));
            }
        }
        return list;
    }

    /**
     * 将String转化为集合Map
     *
     * @param json  json
     * @param clazz clazz
     * @param T     T
     * @return 返回集合Map
     * Map<String , List<T>>
     */
    public static <T> Map<String, List<T>> parseMapOfLists(String json,
                                                           Class<T> clazz) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        Map<String, List> map = null;
        try {
            // Erasure again leaves the list elements untyped, so each one is converted with
            // convertValue.
            map = (Map) mapper.readValue(json,
                    new TypeReference<Map<String, List<T>>>() {
                    });
        } catch (IOException e) {
        }
        if (CollectionUtil.isEmpty(map)) {
            return null;
        }
        Map<String, List<T>> resultMap = new HashMap<String, List<T>>();
        for (Map.Entry<String, List> entity : map.entrySet()) {
            String key = entity.getKey();
            List valueList = entity.getValue();
            List<T> result = new ArrayList<T>();
            for (Object obj : valueList) {
                result.add(mapper.convertValue(obj, clazz));
            }
            resultMap.put(key, result);
        }
        return resultMap;
    }

    /**
     * 将String 转化为List结合
     *
     * @param json  json
     * @param clazz clazz
     * @param T     T
     * @return 将String 转化为List结合
     */
    public static <T> List<T> parseJsonList(String json, Class<T> clazz) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        List<Object> list = null;
        try {
            // Elements come back as plain maps, strings or numbers because of erasure and are
            // converted in the loop below. Null when empty or unreadable.
            list = (List) mapper.readValue(json, new TypeReference<List<T>>() {
            });
        } catch (IOException e) {
            Log.e("IOException", e.toString());
        }
        if (CollectionUtil.isEmpty(list)) {
            return null;
        }
        List<T> result = new ArrayList<T>();
        for (Object map : list) {
            T subObj = convertMap(map, clazz); // Map转换
            result.add(subObj);
        }
        return result;
    }

    /**
     * 将Map转换为特定的类
     *
     * @param map   map
     * @param clazz clazz
     * @param T     T
     * @return 将Map转换为特定的类 T
     */
    private static <T> T convertMap(Object map, Class<T> clazz) {
        return mapper.convertValue(map, clazz);
    }

    /**
     * 无异常抛出的sdk for java代码
     *
     * @param json  json字符串
     * @param clazz JavaBean对象的类型
     * @param T     T
     * @return 将String转化为List集合
     */
    public static <T> List<T> parseListSafe(String json, Class<T> clazz) {
        List<T> result = null;
        try {
            // The element type is built at runtime, so elements are read directly as clazz with no
            // second conversion. Any read failure gives null.
            result = mapper.readValue(json, mapper.getTypeFactory()
                    .constructCollectionType(List.class, clazz));
        } catch (JsonParseException | JsonMappingException e) {
            return result;
        } catch (IOException e) {
            return result;
        }
        return result;
    }

    /**
     * 从json中取jsonTree
     *
     * @param json json字符串
     * @return 从json中取jsonTree
     */
    public static JsonNode toJsonTree(String json) {
        JsonNode jsonTree = null;
        try {
            // Null when json can't be read.
            jsonTree = mapper.readTree(json);
        } catch (IOException e) {
        }
        return jsonTree;
    }

}
