/*
 * Small numeric helpers: rounding to one or two decimals, planar distance between two points, and
 * rebuilding a float from four little-endian bytes.
 */
package com.dallero.tankcar.util;

import java.math.BigDecimal;

public class NumberUtil {
	public static float save2bit(double data) {
		// Scales by 10 before Math.round, so 3.14159 becomes 31 and then 3.1.
		return (float) Math.round(data * 10) / 10;
	}
	
	/**
	 * 获取两点之间的距离
	 */
	public static double getDistance(float fromX, float fromY, float toX, float toY) {
		return Math.sqrt(Math.abs((fromX - toX) * (fromX - toX) + (fromY - toY)
				* (fromY - toY)));
	}
	
	public static float byte2float(byte[] b, int index) {  
	    int bits; 
	    // The byte at index is least significant; each mask clears sign-extension bits before the
	    // next byte is ORed in.
	    bits = b[index + 0];  
	    bits &= 0xff;  
	    bits |= (((long) b[index + 1] << 8));  
	    bits &= 0xffff;  
	    bits |= (((long) b[index + 2] << 16));  
	    bits &= 0xffffff;  
	    bits |= (((long) b[index + 3] << 24));  
	    return Float.intBitsToFloat(bits);  
	}
	
	public static float getDecimal2Float(float value){
		BigDecimal bigDecimal = new BigDecimal(value);
		bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
		return bigDecimal.floatValue();
	}
	
}
