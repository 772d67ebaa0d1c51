package com.syvotec.wozhuan3.common.lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class CollectionUtils {
	/**
	 * Returns null, not an empty list, for a null or zero-length array, so callers must null-check
	 * the result.
	 */
	public static List<String> toList(String[] elements) {
		if (elements == null || elements.length == 0) {
			return null;
		}
		List<String> result = new ArrayList<String>();
		for (String element : elements) {
			result.add(element);
		}
		return result;
	}
	
	public static boolean isEmpty(final Collection coll) {
		return coll == null || coll.size() == 0;
	}
	
	/**
	 * Two null maps are equal and one null map is not. Otherwise the sizes must match and each
	 * key's values are compared with equals.
	 */
	public static boolean mapsEqual(Map<String, String> props1, Map<String, String> props2) {
		if (props1 == null && props2 == null) return true;
		if (props1 == null || props2 == null) return false;
		
		if (props1.size() != props2.size()) return false;
		if (props1.size() > 0) {
			for (String key : props1.keySet())
				if (!(props2.containsKey(key) 
					&& (props1.get(key) == null ? props2.get(key) == null
						: props1.get(key).equals(props2.get(key)))))
					return false;
		}
		
		return true;
	}
	
	public static boolean isNotEmpty(final Collection coll) {
		return coll != null && coll.size() > 0;
	}
}
