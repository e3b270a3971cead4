/*
 * Decodes byte arrays into strings, using a named charset or UTF-8.
 */
package com.jaltara.rann;

import java.nio.charset.Charset;

public class RMUtil {
	/**
	 * Charset.forName throws for unknown or illegal names.
	 */
	static public final String ConvertByteToString(byte[] bytes, String charset) 
    {
		return new String(bytes, Charset.forName(charset));
	}

	static public final String ConvertByteToUTF8String(byte[] bytes) 
    {
		return new String(bytes, Charset.forName("UTF-8"));
	}
}
