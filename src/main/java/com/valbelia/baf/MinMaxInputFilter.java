/*
 * Accepts an edit only when the resulting text parses as an integer between the two bounds, which
 * may be given in either order.
 */
package com.valbelia.baf;

import android.text.InputFilter;
import android.text.Spanned;

public class MinMaxInputFilter implements InputFilter {
  public MinMaxInputFilter(int min, int max) {
    mMin = min;
    mMax = max;
  }

  @Override
  public CharSequence filter(CharSequence source, int start, int end,
                             Spanned dest, int dstart, int dend) {
    try {
      String textToAddStr = source.subSequence(start, end).toString();
      String prefix = dest.subSequence(0, dstart).toString();
      String suffix = dest.subSequence(dend, dest.length()).toString();
      // Builds the text as it would read after the edit: for dest "12", inserting "5" at 1 gives
      // "152".
      String newInputStr = prefix + textToAddStr + suffix;
      int newInput = Integer.parseInt(newInputStr);

      if (isInRange(newInput)) {
        // Returning null keeps the edit; the "" below rejects it, which includes a result that is
        // empty or not a number.
        return null;
      }
    } catch (NumberFormatException e) {
      // don't care
    }

    return "";
  }

  private boolean isInRange(int value) {
    boolean ret = false;
    // With bounds (10, 1), the values 1..10 are accepted.
    if (mMax > mMin) {
      ret = (value >= mMin && value <= mMax);
    } else {
      ret = (value >= mMax && value <= mMin);
    }

    return ret;
  }

  int mMin, mMax;
}
