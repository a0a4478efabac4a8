/*
 * Writes debug text to Android's log under the tag "out"; only the String overload is silenced
 * when DEBUG is false.
 */
package com.zentelio.utils;

public class LogUtils {
	
	
	public static boolean DEBUG = true;
	
	public static void out(String text){
		if (DEBUG) {
			log("out",text);
		}
	}
	
	public static void out(byte[] byteArray){
		if (byteArray == null) {
			log("out", "byteArray=null");
		} else {
			for (byte b : byteArray) {
				log("out", b + " ");
			}
		}
	}
	
	private static void log(String methodName,String msg) {
		android.util.Log.d(methodName, msg);
	}

}
