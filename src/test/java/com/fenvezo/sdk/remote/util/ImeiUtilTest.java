/*
 * Checks that completeImei appends the Luhn check digit to 14 digits and replaces a wrong
 * fifteenth digit, as with 356938035643801, which becomes 356938035643809.
 */
package com.fenvezo.sdk.remote.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImeiUtilTest {

	@Test
	public void luhnDigitIsAddedToFourteenDigitsAndCorrectedOnFifteen() {
		assertEquals("490154203237518", ImeiUtil.completeImei("49015420323751"));
		assertEquals("356938035643809", ImeiUtil.completeImei("356938035643801"));
	}
}
