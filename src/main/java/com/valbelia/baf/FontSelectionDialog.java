/*
 * A dialog that lets the user pick a font family, a size and a bold/italic style, using a wheel of
 * families, a numeric size wheel and two check boxes. Both constructors run init, which inflates
 * the layout, fills the family wheel from FontManager's font list and sets the size range to
 * 4..128. setFont moves the controls to a given font before the dialog is shown. On OK, the wheel
 * positions and box states are turned back into a Font, a size and a FontStyle and passed to the
 * listener, if one is set.
 */
package com.valbelia.baf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class FontSelectionDialog extends AlertDialog {
  public static final int DEFAULT_MIN_FONT_SIZE = 4;
  public static final int DEFAULT_MAX_FONT_SIZE = 128;

  public FontSelectionDialog(Context context) {
    super(context);
    init();
  }

  public FontSelectionDialog(Context context, int theme) {
    super(context, theme);
    init();
  }

  public void setEventListener(EventListener listener) {
    mListener = listener;
  }

  /**
   * The family is matched by name, ignoring case. A null font or a name with no match leaves the
   * family wheel where it is. Each branch sets both boxes, so a reused dialog shows only the style
   * given.
   */
  public void setFont(Font font, int fontSize, FontStyle fontStyle) {
    if (font != null) {
      for (int i = 0; i < mFonts.size(); i += 1) {
        Font tempFont = mFonts.get(i);
        if (tempFont.family.equalsIgnoreCase(font.family)) {
          mFamilyWheel.setCurrentItem(i, false);
          break;
        }
      }
    }

    // The size wheel's item 0 stands for mMinFontSize, so a size maps to index size - min; for
    // example, size 12 gives index 8. A size outside 4..128 gives an index outside 0..124.
    mSizeWheel.setCurrentItem(fontSize - mMinFontSize, false);

    if (fontStyle == FontStyle.BOLD) {
      mBold.setChecked(true);
      mItalics.setChecked(false);
    } else if (fontStyle == FontStyle.ITALICS) {
      mBold.setChecked(false);
      mItalics.setChecked(true);
    } else if (fontStyle == FontStyle.BOLD_ITALICS) {
      mBold.setChecked(true);
      mItalics.setChecked(true);
    } else {
      mBold.setChecked(false);
      mItalics.setChecked(false);
    }
  }

  private void init() {
    mMinFontSize = DEFAULT_MIN_FONT_SIZE;
    mMaxFontSize = DEFAULT_MAX_FONT_SIZE;
    // The family wheel adapter and the OK handler both index this same list, so a wheel position
    // picks the same Font in both.
    mFonts = FontManager.getInstance().getFonts();

    LayoutInflater inflater = getLayoutInflater();
    View content = inflater.inflate(R.layout.font_sel_dialog, null);
    mFamilyWheel = (WheelView) content.findViewById(R.id.font_family_wheel);
    mSizeWheel = (WheelView) content.findViewById(R.id.font_size_wheel);
    mBold = (CheckBox) content.findViewById(R.id.bold);
    mItalics = (CheckBox) content.findViewById(R.id.italics);

    mFamilyWheel.setShowCenterRect(true);
    mSizeWheel.setShowCenterRect(true);
    mFamilyWheel.setViewAdapter(new FamilyAdapter(getContext()));
    // The wheel lists the numbers from min to max, which is why sizes are kept as offsets from
    // mMinFontSize.
    NumericWheelAdapter adapter = new NumericWheelAdapter(getContext(),
                                                          mMinFontSize,
                                                          mMaxFontSize);
    adapter.setTextColor(Color.WHITE);
    mSizeWheel.setViewAdapter(adapter);

    setView(content);
    setTitle(R.string.font_sel_title);

    String okLabel = getContext().getResources().getString(R.string.ok);
    setButton(BUTTON_POSITIVE, okLabel, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        int fontIndex = mFamilyWheel.getCurrentItem();
        Font f = mFonts.get(fontIndex);
        // This is the inverse of setFont: wheel item 8 gives 8 + 4 = 12.
        int fontSize = mSizeWheel.getCurrentItem() + mMinFontSize;
        // Both boxes checked gives BOLD_ITALICS rather than ALL, and neither box checked leaves
        // NORMAL.
        FontStyle fontStyle = FontStyle.NORMAL;
        if (mBold.isChecked() && mItalics.isChecked()) {
          fontStyle = FontStyle.BOLD_ITALICS;
        } else if (mBold.isChecked()) {
          fontStyle = FontStyle.BOLD;
        } else if (mItalics.isChecked()) {
          fontStyle = FontStyle.ITALICS;
        }

        // With no listener set, OK only closes the dialog and the choice is dropped.
        if (mListener != null) {
          mListener.onFontSelected(f, fontSize, fontStyle);
        }
      }
    });
  }

  private class FamilyAdapter extends AbstractWheelTextAdapter {
    public FamilyAdapter(Context context) {
      super(context);
      setTextColor(Color.WHITE);
      setTextGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    }

    @Override
    public int getItemsCount() {
      return mFonts.size();
    }

    @Override
    public CharSequence getItemText(int index) {
      Font font = mFonts.get(index);
      return font.family;
    }

    @Override
    public void configureTextView(int index, TextView v) {
      super.configureTextView(index, v);
      Font font = mFonts.get(index);
      // Each row previews its family in the NORMAL typeface; when FontManager returns null, the
      // row keeps the default typeface.
      Typeface typeface = FontManager.getInstance().getTypeface(font, FontStyle.NORMAL);
      if (typeface != null) {
        v.setTypeface(typeface);
      }
      v.setSingleLine(true);
      // The row height comes from Utils.getXPX with 32, and long names are cut in the middle so
      // they fit on one line.
      v.setHeight(Utils.getXPX(FontSelectionDialog.this.getContext(), 32));
      v.setEllipsize(TextUtils.TruncateAt.MIDDLE);
      v.setTextSize(16.0f);
    }
  }

  private WheelView mFamilyWheel;
  private WheelView mSizeWheel;
  private CheckBox mBold;
  private CheckBox mItalics;
  private List<Font> mFonts;
  private int mMinFontSize;
  private int mMaxFontSize;
  /**
   * Stays null until setEventListener is called.
   */
  private EventListener mListener;

  public interface EventListener {
    public void onFontSelected(Font font, int fontSize, FontStyle fontStyle);
  }
}
