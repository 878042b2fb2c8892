/*
 * Decides whether a value counts as empty: null, a zero-length string or array, or an empty Map,
 * Collection or Android sparse array. Any other object counts as non-empty.
 */
package com.veldavio.common.util;

import android.os.Build;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.util.SparseLongArray;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * Object工具类
 */
public class ObjectUtils {

    private ObjectUtils() {
        // 不能被初始化
    }

    /**
     * 是否为空
     *
     * @param obj 对象
     * @return 为null、空字符串、空数组或空集合时返回true
     */
    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }
        // A string of spaces has a length above zero, so it is not empty.
        if (obj instanceof String && ((String) obj).isEmpty()) {
            return true;
        }
        // Array.getLength also covers primitive arrays such as int[], which an Object[] check
        // would miss.
        if (obj.getClass().isArray() && Array.getLength(obj) == 0) {
            return true;
        }
        if (obj instanceof Map && ((Map) obj).isEmpty()) {
            return true;
        }
        if (obj instanceof Collection && ((Collection) obj).isEmpty()) {
            return true;
        }
        if (obj instanceof SparseArray && ((SparseArray) obj).size() == 0) {
            return true;
        }
        if (obj instanceof SparseBooleanArray && ((SparseBooleanArray) obj).size() == 0) {
            return true;
        }
        if (obj instanceof SparseIntArray && ((SparseIntArray) obj).size() == 0) {
            return true;
        }

        // SparseLongArray exists only from API 18, so older devices skip the check and return
        // false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && obj instanceof SparseLongArray && ((SparseLongArray) obj).size() == 0;
    }

    /**
     * 是否不为空
     *
     * @param arg arg
     * @return 是否不为空
     */
    public static boolean isNotEmpty(Object arg) {
        return isEmpty(arg) != true;
    }
}
