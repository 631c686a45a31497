/*
 * Font styles, each carrying an int code; fromInt maps a code back to its style and returns NORMAL
 * for any unknown code.
 */
package com.valbelia.baf;

public enum FontStyle {
  NORMAL(0x01),
  BOLD(0x02),
  ITALICS(0x04),
  ALL(0x07),
  BOLD_ITALICS(0x08);

  private int value;

  private FontStyle(int value) {
    this.value = value;
  }

  public int intValue() {
    return value;
  }

  public static FontStyle fromInt(int val) {
    FontStyle[] fs = FontStyle.values();
    for (int i = 0; i < fs.length; ++i) {
      FontStyle f = fs[i];
      if (f.intValue() == val) {
        return f;
      }
    }

    return FontStyle.NORMAL;
  }
}
