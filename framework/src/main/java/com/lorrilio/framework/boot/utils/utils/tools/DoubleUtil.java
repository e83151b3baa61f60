/*
 * Does +, -, * and / on doubles through BigDecimal and rounds the result half-up to a fixed number
 * of decimals.
 */
package com.lorrilio.framework.boot.utils.utils.tools;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 精确的小数运算
 */
public class DoubleUtil {

	private static final int DEF_SCALE = 10;

	public static Double precise(double a, double b, String op) {
		// Uses 10 decimals by default.
		return precise(a, b, op, DEF_SCALE);
	}

	/** a op b（op 为 + - * /），结果四舍五入到 scale 位小数 */
	public static Double precise(double a, double b, String op, int scale) {
		// valueOf goes through the double's shortest decimal string, so 0.1 stays 0.1;
		// precise(0.1, 0.2, "+") gives 0.3 rather than 0.30000000000000004.
		BigDecimal x = BigDecimal.valueOf(a);
		BigDecimal y = BigDecimal.valueOf(b);
		BigDecimal r;
		switch (op) {
		case "+": r = x.add(y); break;
		case "-": r = x.subtract(y); break;
		case "*": r = x.multiply(y); break;
		// Division needs an explicit scale, or a non-terminating result such as 1/3 throws
		// ArithmeticException; a zero divisor still throws.
		case "/": r = x.divide(y, scale, RoundingMode.HALF_UP); break;
		default: throw new IllegalArgumentException("不支持的运算符：" + op);
		}
		return r.setScale(scale, RoundingMode.HALF_UP).doubleValue();
	}
}
