/*
 * Checks that Constant.getPropNameByCode maps pay codes to item names, giving an empty string for
 * null or an unknown code.
 */
package com.zl.properties;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ConstantTest {

	@Test
	public void namesItemByPayCode() {
		assertEquals("正版解锁", Constant.getPropNameByCode("003"));
		assertEquals("方格炸弹", Constant.getPropNameByCode("007"));
		assertEquals("", Constant.getPropNameByCode(null));
		assertEquals("", Constant.getPropNameByCode("999"));
	}
}
