/*
 * Makes a 14- or 15-character IMEI end in a correct Luhn check digit. For 15 characters, the first
 * 14 are kept and the last digit is recomputed. For 14, the digit is appended. Any other length is
 * returned unchanged. The luhnCheckDigit helper does the arithmetic.
 */
package com.fenvezo.sdk.remote.util;

public class ImeiUtil {
	public static String completeImei(String oldImei) {
		String currentImei = oldImei;
		int length = oldImei.length();
		if (length == 15) {
			String temp = oldImei.substring(0, 14);
			currentImei = temp + ImeiChecksum.luhnCheckDigit(temp);
		} else if (length == 14) {
			currentImei = oldImei + ImeiChecksum.luhnCheckDigit(oldImei);
		} else {
			currentImei = oldImei;
		}
		AdLog.logDebug("oldimei== " + oldImei + "  currentImei== " + currentImei);
		return currentImei;
	}

	private static class ImeiChecksum {

		/**
		 * Computes the Luhn ("mod 10") check digit: every second digit is
		 * doubled (minus 9 when the result is 10 or more) and summed with the
		 * other digits.
		 *
		 * @param temp
		 *            the 14 digit string from which we want a checksum
		 * @return the checksum digit
		 */
		public static int luhnCheckDigit(String temp) {
			// Steps two characters per pass via ++i, so it expects an even length. The even-index
			// character is added as-is and the odd-index one is doubled. Characters are parsed as
			// base 16, so 'a' to 'f' are also accepted. Example: "12345678901234" sums to 63,
			// giving tail 3 and check digit 7.
			char[] ch = temp.toCharArray();
			int count = 0;
			for (int i = 0; i < ch.length; i++) {
				int j = 0;
				int k = 0;
				j = Integer.parseInt(String.valueOf(ch[i]), 16);
				k = Integer.parseInt(String.valueOf(ch[++i]), 16) * 2;
				if (k >= 10) {
					k -= 9;
				}
				count += j + k;
			}
			// A sum ending in 0 gives 0, otherwise 10 minus the last digit, so a sum of 52 gives
			// 8.
			int tail = count % 10;
			return tail == 0 ? 0 : 10 - tail;
		}
	}
}
