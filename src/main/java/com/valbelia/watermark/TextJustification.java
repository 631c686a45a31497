/*
 * Lists the text justifications with fixed int codes, and fromInt maps a code back to its value,
 * returning LEFT for any unknown code.
 */
package com.valbelia.watermark;

public enum TextJustification {
	LEFT(0), CENTER(1), RIGHT(2);
	private int value;
	private TextJustification(int value) {
		this.value = value;
	}
	public int intValue() {
		return value;
	}
	public static TextJustification fromInt(int id) {
		TextJustification values[] = TextJustification.values();
		for(int i = 0; i < values.length; i++) {
			if(values[i].intValue() == id) {
				return values[i];
			}
		}
		return LEFT; 
	}
}
