/*
 * NFC operation codes (write, read, clear) and two key strings for an NFC id and message, all
 * compile-time constants.
 */
package com.bribenex.util;

/**
 * 一些常量
 */
public class Constant {

	/**
	 * ///////////////////////////////////////////////////////// NFC标签常量
	 * ////////////////////////////////////////////////////////////////////
	 */

	// 写数据
	public static final int NFC_WRITE_NDEF = 0x01;
	// 读取数据
	public static final int NFC_READ = 0x03;
	// 清除数据
	public static final int NFC_CLEAR = 0x04;

	// NFC ID
	public static final String NFC_ID = "nfcID";
	public static final String NFC_MESSAGE = "nfcMessage";

}
