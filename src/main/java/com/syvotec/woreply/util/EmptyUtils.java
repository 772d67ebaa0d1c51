/*
 * Decides whether a value counts as empty by testing its runtime type in a fixed order and
 * applying the matching size or exhaustion check. Null, zero-length strings, empty collections and
 * maps, exhausted iterators and enumerations, and zero-length arrays of any element type give
 * true. Any other object gives false.
 */
package com.syvotec.woreply.util;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Deque;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Queue;
import java.util.Set;

public class EmptyUtils {
    /**
     * 判断对象是否为空
     * 支持类型: String, Collection, Set, AbstractMap, Iterator, Enumeration, Deque, Queue, Array
     * @param obj 需要判断的对象
     * @return 如果对象为空返回true，否则返回false
     */
    public static boolean isEmpty(Object obj) {
        // 处理null情况
        if (obj == null) {
            return true;
        }

        // 处理常见集合类型
        if (obj instanceof String) {
            return ((String) obj).isEmpty();
        }
        // Any List, Set, Queue or Deque is decided here by its own isEmpty.
        if (obj instanceof Collection) {
            return ((Collection<?>) obj).isEmpty();
        }
        if (obj instanceof Set) {
            return ((Set<?>) obj).isEmpty();
        }
        // Only maps that extend AbstractMap, such as HashMap or TreeMap, are recognised; a map
        // that implements the Map interface directly reaches the final return false.
        if (obj instanceof AbstractMap) {
            return ((AbstractMap<?, ?>) obj).isEmpty();
        }
        if (obj instanceof Iterator) {
            // hasNext does not consume an element, so the caller's iterator keeps its position; an
            // iterator partway through counts as empty once nothing is left.
            return !((Iterator<?>) obj).hasNext();
        }
        if (obj instanceof Enumeration) {
            return !((Enumeration<?>) obj).hasMoreElements();
        }
        if (obj instanceof Deque) {
            return ((Deque<?>) obj).isEmpty();
        }
        if (obj instanceof Queue) {
            return ((Queue<?>) obj).isEmpty();
        }

        // 处理数组类型
        if (obj instanceof Object[]) {
            // Object[] matches arrays of any reference type, such as String[] or Integer[][], so
            // only the eight primitive array types need their own checks below.
            return ((Object[]) obj).length <= 0;
        }
        if (obj instanceof int[]) {
            return ((int[]) obj).length <= 0;
        }
        if (obj instanceof long[]) {
            return ((long[]) obj).length <= 0;
        }
        if (obj instanceof float[]) {
            return ((float[]) obj).length <= 0;
        }
        if (obj instanceof double[]) {
            return ((double[]) obj).length <= 0;
        }
        if (obj instanceof char[]) {
            return ((char[]) obj).length <= 0;
        }
        if (obj instanceof boolean[]) {
            return ((boolean[]) obj).length <= 0;
        }
        if (obj instanceof byte[]) {
            return ((byte[]) obj).length <= 0;
        }
        if (obj instanceof short[]) {
            return ((short[]) obj).length <= 0;
        }
        // Numbers, booleans and other objects with no notion of size are never empty.
        return false;
    }
}
