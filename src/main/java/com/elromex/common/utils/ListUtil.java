/*
 * List helpers that split a list into fixed-size chunks and join list or array elements with a
 * separator.
 */
package com.elromex.common.utils;

import java.util.Collection;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.functors.StringValueTransformer;
import org.apache.commons.lang.StringUtils;

/**
 *list 工具类 
 * */
public class ListUtil {

	/**
	 * 将source 按每组大小为size进行分列表
	 */
	public static <E> List<E>[] splitListBySize(List<E> source, int size) {
		// Rounds up, so 10 items with size 3 give 4 chunks of 3, 3, 3 and 1.
		int groupCount = (int) Math.ceil(source.size() * 1.0 / size);

		@SuppressWarnings("unchecked")
		List<E> subList[] = new List[groupCount];

		for (int i = 0; i < groupCount; i++) {
			int start = size * i;
			int end = Math.min(source.size(), start + size);
			// Each chunk is a subList view backed by source, not a copy.
			subList[i] = source.subList(start, end);
		}
		return subList;
	}

	@SuppressWarnings("unchecked")
	public static String join(List list, String seperater) {
		// Each element is converted with String.valueOf, so a null element becomes "null".
		Collection l = CollectionUtils.collect(list, StringValueTransformer
				.getInstance());
		return StringUtils.join(l.iterator(), seperater);
	}

	public static String join(String[] list, String seperater) {
		return StringUtils.join(list, seperater);
	}
}
