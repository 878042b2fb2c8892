/*
 * Formats numbers for display with DecimalFormat patterns that drop trailing zeros. Some methods
 * first scale raw integer amounts down by 1,000,000 and discounts by 10,000. calculate does
 * decimal arithmetic through BigDecimal values built from each double's string form, which avoids
 * binary rounding in the operation itself.
 */
package com.veldavio.chain.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class DecimalUtil {

	private static DecimalFormat threeDecimals = new DecimalFormat("#.###");
	private static DecimalFormat twoDecimals = new DecimalFormat("#.##");
	private static DecimalFormat sixDecimals = new DecimalFormat("#.######");

	public static String formatProduct(int price, int discount) {
		// Uses float arithmetic. For example, price 2500000 and discount 8000 give 2.5 * 0.8 = 2,
		// formatted as "2".
		return sixDecimals.format(price / 1000000f * (discount / 10000f));
	}

	public static String formatSixDecimals(double value) {
		// Divides by 1,000,000 through BigDecimal. For example, 1234567 gives 1.234567.
		return sixDecimals.format(calculate(value, 1000000, "/"));
	}

	public static String formatBigDecimal(String value) {
		BigDecimal origin = new BigDecimal(value);
		BigDecimal compare = new BigDecimal(Double.toString(1000000));
		return sixDecimals.format(origin.divide(compare));
	}

	public static String formatTwoDecimals(float value) {
		return twoDecimals.format(value / 1f);
	}

	public static String formatScaledProduct(double price, double discount) {
		return twoDecimals.format(price / 1000000 * (discount / 10000));
	}

	public static double calculate(double num1, double num2, String op) {
		double result = 0.0;
		BigDecimal bigNum1 = new BigDecimal(Double.toString(num1));
		BigDecimal bigNum2 = new BigDecimal(Double.toString(num2));
		// Any operator other than the four cases prints a message and returns 0.0.
		switch (op) {
		case "+":
			result = bigNum1.add(bigNum2).doubleValue();
			break;
		case "-":
			result = bigNum1.subtract(bigNum2).doubleValue();
			break;
		case "*":
			result = bigNum1.multiply(bigNum2).doubleValue();
			break;
		case "/":
			result = bigNum1.divide(bigNum2).doubleValue();
			break;
		default:
			System.out.println("运算符不合法~");
			break;
		}
		return result;
	}
}
