/*
 * Lists the text animation effects, each with a fixed int code, and fromInt maps a code back to
 * its effect, falling back to NONE for any unknown code.
 */
package com.valbelia.watermark;

public enum TextEffect {
	NONE(0), BLINK(1), PULSATE(2), TOP2DOWN(3), BOTTOM2UP(4);
	private int value;
	private TextEffect(int value) {
		this.value = value;
	}
	public int intValue() {
		return value;
	}
	public static TextEffect fromInt(int id) {
		TextEffect values[] = TextEffect.values();
		for(int i = 0; i < values.length; i++) {
			if(values[i].intValue() == id) {
				return values[i];
			}
		}
		return NONE; 
	}
}
