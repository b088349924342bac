/*
 * Negative string codes for no-data, timeout, unauthorized and server-error failures.
 */
package com.dalravan.jone.util;

public class ErrorCodes {
	
	public static String CODE_NO_DATA = "-1";
	
	public static String CODE_TIMEOUT = "-2";
	
	public static String CODE_NOT_AUTHORIZED = "-11";
	
	public static String CODE_SERVER_ERROR = "-12";

}
