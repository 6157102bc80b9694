package com.quabelor.reb.services.hibernate;

import com.quabelor.reb.helper.GwtFriendlyUuid;

import java.math.BigInteger;
import java.util.regex.Pattern;

public class GwtFriendlyUuidServerSideHelper {
		
	
	/**
	 * Lowercase only; the commas inside the brackets also let ',' match as a character. Uppercase
	 * input fails.
	 */
	private static final Pattern uuidRegEx = Pattern.compile("[a-f,0-9]{8}-[a-f,0-9]{4}-[a-f,0-9]{4}-[a-f,0-9]{4}-[a-f,0-9]{12}");
	
	
	private GwtFriendlyUuidServerSideHelper() {}
	
	
	
	/**
	 * Converts a BigInteger which represents a UUID into the more friendly, standardized format.
	 * @param integerValue The unsigned integer to convert.
	 * @return The new GwtFriendly UUID value.
	 */
	public static GwtFriendlyUuid convertToGwtFriendlyUuid(BigInteger integerValue) {
		
		// toString(16) drops leading zeros, so insertDashes pads back to 32 digits; a negative
		// value gives a leading '-' that ends up inside the padded digits.
		String uuidAsString = insertDashes(integerValue.toString(16));
		
		return new GwtFriendlyUuid(uuidAsString.toLowerCase());
		
	}// End of: convertToGwtFriendlyUuid


	/**
	 * Requires at most 32 hex digits (128 bits); longer input throws. E.g. "1f" becomes
	 * "00000000-0000-0000-0000-00000000001f".
	 */
	private static String insertDashes(String hexString) {
		
		StringBuilder sb = new StringBuilder();
		String paddedHexString;
		
		if(hexString.length() > 32)
			throw new IllegalArgumentException("hexString");
		
		// If the hex string is not 32 characters, then left-pad it with '0's to ensure
		// its length is 32 characters.
		if(hexString.length() < 32) {
			String stringOfZeros = generateAbitraryNumberOfChars('0', 32 - hexString.length());
			paddedHexString = stringOfZeros + hexString;
		}
		else {
			paddedHexString = hexString;
		}
		
		
		sb.append(paddedHexString.substring(0,8));
		sb.append("-");
		sb.append(paddedHexString.substring(8,12));
		sb.append("-");
		sb.append(paddedHexString.substring(12,16));
		sb.append("-");
		sb.append(paddedHexString.substring(16,20));
		sb.append("-");
		sb.append(paddedHexString.substring(20,32));
		
		return sb.toString();

	}// End of: insertDashes
	
	
	/**
	 * Whole-string match, so leading or trailing text makes it false.
	 */
	public static boolean isValid(String uuid) {
		return uuidRegEx.matcher(uuid).matches();
	}// End of: isValid
	
	
	private static String generateAbitraryNumberOfChars(char c, int count) {
		
		StringBuilder sb = new StringBuilder();
		
		for(int i=0; i < count; i++)
			sb.append(c);
		
		return sb.toString();

	}// End of: generateAbitraryNumberOfChars


	/**
	 * Inverse of convertToGwtFriendlyUuid: leading zero groups vanish in the number and come back
	 * as padding on the way out.
	 */
	public static BigInteger convertToBigInteger(GwtFriendlyUuid gwtUuid) {
		
		String pureHex = removeDashes(gwtUuid.getUuid());
		
		return new BigInteger(pureHex, 16);
		
	}// End of: convertToBigInteger


	private static String removeDashes(String uuidString) {
		return uuidString.replace("-", "");
	}

}
