/*
 * Debug logging sink whose d method discards every tag and message, so no call through it writes
 * anything.
 */
package com.mt.wbl.android.util;

/**
 * 日志类
 * 
 * 
 */
public class L {
	public static void d(String tag, String msg) {
	}
}
