/*
 * Holds one value as two strings, metric and US.
 */
package com.beltavik;

public class Measurement {
	public String metric;
	public String us;
	
	
}
