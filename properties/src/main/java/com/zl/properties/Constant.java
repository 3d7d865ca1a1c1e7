/*
 * Maps each purchase code string to the Chinese item name shown for it, by testing the constants
 * below in one if-else chain.
 */
package com.zl.properties;

public class Constant {

	/**
	 * Matching is by exact text, so "001" works but "1" does not.
	 */
	public static String DIALOG_ACTION_PAY_LIFE = "001";
	public static String DIALOG_ACTION_PAY_STEP = "002";
	public static String DIALOG_ACTION_PAY_STAGEJUMP = "004";
	public static String DIALOG_ACTION_PAY_ACTIVIT_FULL = "003";

	public static String DIALOG_ACTION_PAY_HENG = "005";
	public static String DIALOG_ACTION_PAY_SHU = "006";
	/**
	 * Values skip declaration order: this one is "008", the next "007".
	 */
	public static String DIALOG_ACTION_PAY_SHI = "008";
	public static String DIALOG_ACTION_PAY_ZHA = "007";
	public static String DIALOG_ACTION_PAY_MAGIC = "009";

	public static String DIALOG_ACTION_PAY_PKG_SMALL = "010";
	public static String DIALOG_ACTION_PAY_PKG_LARGE = "011";
	public static String DIALOG_ACTION_PAY_PKG_NEW = "012";

	/**
	 * equals is called on the constant, so a null code matches nothing and returns the empty
	 * string rather than throwing, as any unknown code like "013" does.
	 */
	public static String getPropNameByCode(String payCode) {
		String name = "";
		if (DIALOG_ACTION_PAY_LIFE.equals(payCode)) {
			name = "体力";
		} else if (DIALOG_ACTION_PAY_STEP.equals(payCode)) {
			name = "步数";
		} else if (DIALOG_ACTION_PAY_STAGEJUMP.equals(payCode)) {
			name = "跳关";
		} else if (DIALOG_ACTION_PAY_ACTIVIT_FULL.equals(payCode)) {
			name = "正版解锁";
		} else if (DIALOG_ACTION_PAY_HENG.equals(payCode)) {
			name = "横排炸弹";
		} else if (DIALOG_ACTION_PAY_SHU.equals(payCode)) {
			name = "竖排炸弹";
		} else if (DIALOG_ACTION_PAY_SHI.equals(payCode)) {
			name = "十字炸弹";
		} else if (DIALOG_ACTION_PAY_ZHA.equals(payCode)) {
			name = "方格炸弹";
		} else if (DIALOG_ACTION_PAY_MAGIC.equals(payCode)) {
			name = "全消炸弹";
		} else if (DIALOG_ACTION_PAY_PKG_SMALL.equals(payCode)) {
			name = "超值礼包";
		} else if (DIALOG_ACTION_PAY_PKG_LARGE.equals(payCode)) {
			name = "通关大礼包";
		} else if (DIALOG_ACTION_PAY_PKG_NEW.equals(payCode)) {
			name = "新手礼包";
		}
		return name;
	}

}
