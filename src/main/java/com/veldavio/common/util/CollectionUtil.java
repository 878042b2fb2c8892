/*
 * Empty checks that treat null the same as an empty collection or map, so callers can skip a
 * separate null check.
 */
package com.veldavio.common.util;

import java.util.Collection;
import java.util.Map;

/**
 * Collection helpers.
 */
public class CollectionUtil {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
