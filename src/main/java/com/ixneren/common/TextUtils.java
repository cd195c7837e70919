/*
 * Null-aware String helpers, title-casing, byte-size labels and a 64-bit string hash.
 */
package com.ixneren.common;

public class TextUtils {

	public static String nullToEmpty(String s) {
		return s == null ? "" : s;
	}

	/**
	 * A letter is title-cased only at the start or after whitespace, and the rest are left as they
	 * are. Example: "hello  wORLD" becomes "Hello  WORLD".
	 */
	public static String toTitleCase(String str) {
		if (str == null) {
			return null;
		}

		int length = str.length();
		if (length == 0) {
			return str;
		}
		StringBuffer b = new StringBuffer(length);
		boolean charTitle = true;
		for (int i = 0; i < length; i++) {
			char c = str.charAt(i);
			if (Character.isWhitespace(c)) {
				b.append(c);
				charTitle = true;
			} else {
				if (charTitle) {
					b.append(Character.toTitleCase(c));
					charTitle = false;
				} else {
					b.append(c);
				}
			}
		}
		return b.toString();
	}

	public static boolean isNullOrEmpty(String str) {
		return (str == null) ? true : str.equals("");
	}

	public static boolean equalsNullSafe(String s1, String s2) {
		if (s1 == null && s2 == null){
			return true;
		}
		
		if (s1 == null || s2 == null){
			return false;
		}
		
		return s1.equals(s2);
	}
	
	  /**
	   * Picks the largest binary unit that gives a nonzero whole count and drops the fraction.
	   * Example: 1536 gives "1 KB" and 1023 gives "1023 bytes".
	   */
	  public static String formatBytes(long b) {
		    long gb = b / (1024l * 1024 * 1024);
		    if (gb > 0) {
		      return String.valueOf(gb) + " GB";
		    }
		    long mb = b / (1024 * 1024);
		    if (mb > 0) {
		      return String.valueOf(mb) + " MB";
		    }
		    long kb = b / 1024;
		    if (kb > 0) {
		      return String.valueOf(kb) + " KB";
		    }

		    return String.valueOf(b) + " bytes";
		  }

	/**
	 * The seed is multiplied by 31 and each char is added in turn, letting overflow wrap. A null
	 * str throws NullPointerException at length().
	 */
	public static long hash(String str) {
		long hash = 1125899906842597L;
		int len = str.length();
		for (int i = 0; i < len; i++) {
			hash = (hash * 31) + str.charAt(i);
		}
		return hash;
	}

}
