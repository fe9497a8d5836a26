/*
 * Appends to one list each element of another list that no element already in the first list
 * matches. The match is decided by a caller-supplied comparison.
 */
package com.pelretec.degree.common.utils;

import java.util.List;

public class MergeUtils {

	public static interface Equals<T> {

		/**
		 * 判断两个对象是否相等
		 */
		boolean equals(T src, T target);
	}

	/**
	 * 合并一个List中不重复的元素到另一个List中
	 * 
	 * @param srcList
	 *            将要被加入元素的List，原始值
	 * @param targetList
	 *            将要批量加入srcList的元素所在的List
	 * @param equals
	 *            对比两个元素是否相等的对象<br>
	 *            (返回true的两个元素将只有一个被保留)
	 */
	public static <T> void merge(List<T> srcList, List<T> targetList,
			Equals<T> equals) {
		boolean findDuplicate = false;
		// Elements added earlier in this same call are compared as well. For example, src [1] and
		// target [2, 2, 1] give [1, 2]. equals receives the target element first and the source
		// element second.
		for (T target : targetList) {
			findDuplicate = false;
			for (T src : srcList) {
				if (equals.equals(target, src)) {
					findDuplicate = true;
					break;
				}
			}
			if (!findDuplicate) {
				srcList.add(target);
			}
		}
	}

}
