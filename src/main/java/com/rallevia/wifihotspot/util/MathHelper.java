/*
 * Builds the BigDecimal from Float.toString, so rounding works on the digits as printed, not on
 * the float's exact binary value.
 */
package com.rallevia.wifihotspot.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MathHelper {

	/**
	 * Rounds half up to the given decimals, e.g. round(149.96f, 1) gives 150.0.
	 */
	public static float round(float value, int scale) {
		return new BigDecimal(Float.toString(value)).setScale(scale, RoundingMode.HALF_UP).floatValue();
	}
}
