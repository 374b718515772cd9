/*
 * Random helpers built on commons-lang RandomUtils.
 */
package com.elromex.common.utils;

import org.apache.commons.lang.math.RandomUtils;

public class RandomUtil {

	/**
	 * 概率，滑动的概率
	 * 
	 * @param shockpoint
	 * */
	public static boolean shock(float shockpoint) {
		float f = RandomUtils.nextFloat();
		// True with a probability of about shockpoint, because nextFloat lies in [0,1).
		if (shockpoint >= f)
			return true;
		return false;
	}

	/**
	 * 随机浮动系数 0到off.
	 * */
	public static float coefficient(final int off) {
		Integer value = RandomUtils.nextInt(off);
		// For off 20, the result lies between 0.81 and 1.00.
		return ((float) (100 - value)) / 100;
	}

	/**
	 * 随机区间 a到b.
	 * */
	public static int between(int a, int b) {
		// Both ends are inclusive; for example, (3,5) yields 3, 4 or 5.
		return a + RandomUtils.nextInt(b - a + 1);
	}
}
