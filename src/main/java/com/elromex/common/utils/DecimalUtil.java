package com.elromex.common.utils;

import java.math.BigDecimal;

/**
 *decimal工具类 
 * */
public class DecimalUtil {
	public static double formatDecimal(double data, int decimal) {
		// BigDecimal.valueOf uses the double's shortest decimal text, so 2.675 rounds to 2.68.
		return BigDecimal.valueOf(data).setScale(decimal,
				BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	public static double formatDecimal(Object data, int decimal) {

		if (data == null)
			return 0;

		String value = data.toString();
		return new BigDecimal(value).setScale(decimal, BigDecimal.ROUND_HALF_UP)
				.doubleValue();

	}

	/**
	 * 向上取一个最大整数 例: 4/2 = 2,5/2=3
	 */
	public static int changeToMaxInteger(double value, double divisor) {
		// Rounds the quotient up; for example 13745/20 = 687.25 gives 688.
		float div = (float) Math.ceil(value / divisor);
		return Math.round(div);
	}

	/**
	 * 向上取一个最大整数 例: 4/2 = 2,5/2=3
	 */
	public static int changeToMaxInteger(int value, int divisor) {
		return changeToMaxInteger((double) value, (double) divisor);
	}

	public static void main(String[] args) {
		System.out.println(changeToMaxInteger(13745, 20));
	}

	/**
	 * 提供（相对）精确的除法运算。当发生除不尽的情况时，由scale参数指 定精度，以后的数字四舍五入。
	 * 
	 * @param v1
	 *            被除数
	 * @param v2
	 *            除数
	 * @param scale
	 *            表示表示需要精确到小数点以后几位。
	 * @return 两个参数的商
	 */
	public static double div(int v1, int v2, int scale) {
		// Division by zero returns 0 instead of throwing.
		if (v2 == 0)
			return 0;

		// Computes one extra digit and rounds it half up; for example 2/3 with scale 2 gives
		// 2*1000/3 = 666, then round(66.6) = 67, so 0.67.
		long temp = (long) v1 * (int) Math.pow(10, scale + 1) / v2;
		return Math.round(temp / 10.0) / Math.pow(10, scale);
	}

	/**
	 * 提供（相对）精确的乘法运算。
	 * 
	 * @param v1
	 *            被乘数
	 * @param v2
	 *            乘数
	 * @param scale
	 *            精确到小数点以后几位
	 * @return 两个参数的积
	 */
	public static double mult(double v1, double v2, int scale) {
		BigDecimal b1 = BigDecimal.valueOf(v1);
		return b1.multiply(BigDecimal.valueOf(v2)).setScale(scale,
				BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	public static double div(long v1, long v2, int scale) {
		if (v2 == 0)
			return 0;

		long temp = v1 * (long) Math.pow(10, scale + 1) / v2;
		return Math.round(temp / 10.0) / Math.pow(10, scale);
	}

	/**
	 * 提供（相对）精确的除法运算。当发生除不尽的情况时，由scale参数指 定精度，以后的数字四舍五入。
	 * 
	 * @param v1
	 *            被除数
	 * @param v2
	 *            除数
	 * @param scale
	 *            表示表示需要精确到小数点以后几位。
	 * @return 两个参数的商
	 */
	public static double div(double v1, int v2, int scale) {
		if (v2 == 0)
			return 0;
		BigDecimal b1 = BigDecimal.valueOf(v1);
		return b1.divide(BigDecimal.valueOf(v2), scale,
				BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * 提供（相对）精确的除法运算。当发生除不尽的情况时，由scale参数指 定精度，以后的数字四舍五入。
	 * 
	 * @param v1
	 *            被除数
	 * @param v2
	 *            除数
	 * @param scale
	 *            表示表示需要精确到小数点以后几位。
	 * @return 两个参数的商
	 */
	public static double div(double v1, double v2, int scale) {
		if (v2 == 0)
			return 0;
		BigDecimal b1 = BigDecimal.valueOf(v1);
		return b1.divide(BigDecimal.valueOf(v2), scale,
				BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * 提供精确的小数位四舍五入处理。
	 * 
	 * @param v
	 *            需要四舍五入的数字
	 * @param scale
	 *            小数点后保留几位
	 * @return 四舍五入后的结果
	 */
	public static double round(double v, int scale) {
		BigDecimal b = BigDecimal.valueOf(v);
		return b.setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * 如果 o 为null,或其字符串不是整数,返回０,否则返回解析后的整数值
	 * 
	 * @param o
	 *            object
	 * */
	public static int getIntegerValue(Object o) {
		try {
			// Null, blank or non-integer text returns 0.
			return Integer.parseInt(o.toString().trim());
		} catch (Exception ex) {
			return 0;
		}
	}
}
