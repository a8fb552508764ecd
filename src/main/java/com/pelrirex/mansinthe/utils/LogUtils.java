/*
 * Static logging hooks that accept a message, or a format with arguments, and produce no output.
 */
package com.pelrirex.mansinthe.utils;

public class LogUtils {

	public static void log(String message) {
	}

	public static void logFormat(String message, Object... args) {
	}
}
