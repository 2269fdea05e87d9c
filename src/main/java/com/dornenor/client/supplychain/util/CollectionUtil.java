package com.dornenor.client.supplychain.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class CollectionUtil {

	public static <T> ArrayList<T> newArrayList() {
		return new ArrayList<T>();
	}

	public static <K, V> HashMap<K, V> newHashMap() {
		return new HashMap<K, V>();
	}

	/**
	 * A null collection counts as empty.
	 */
	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}
}
