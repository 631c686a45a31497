/*
 * Holds a watermark's text settings and lets Android parcel them, with the private Parcel
 * constructor reading the fields back in exactly the order writeToParcel writes them.
 */
package com.valbelia.watermark;

import android.os.Parcel;
import android.os.Parcelable;

import com.valbelia.baf.Font;
import com.valbelia.baf.FontStyle;

public class TextParameter implements Parcelable {
	public String text;
	public boolean singleLine;
	public TextJustification textJustification;
	public Font textFont;
	public FontStyle textStyle = FontStyle.NORMAL;
	public int textSize;
	public int textColor;
	public int bgColor;

	public TextParameter() {
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(text);
		// The flag travels as a one-element boolean array, so the reader below must read it back
		// the same way.
		out.writeBooleanArray(new boolean[] { singleLine });
		// textJustification and textStyle must be non-null here, because their int codes are read
		// from them.
		out.writeInt(textJustification.intValue());
		out.writeParcelable(textFont, flags);
		out.writeInt(textStyle.intValue());
		out.writeInt(textSize);
		out.writeInt(textColor);
		out.writeInt(bgColor);
	}

	public static final Parcelable.Creator<TextParameter> CREATOR = new Parcelable.Creator<TextParameter>() {
		public TextParameter createFromParcel(Parcel in) {
			return new TextParameter(in);
		}

		public TextParameter[] newArray(int size) {
			return new TextParameter[size];
		}
	};

	private TextParameter(Parcel in) {
		text = in.readString();
		boolean val[] = new boolean[1];
		in.readBooleanArray(val);
		singleLine = val[0];
		// An unknown justification code is read back as LEFT.
		textJustification = TextJustification.fromInt(in.readInt());
		textFont = in.readParcelable(Font.class.getClassLoader());
		textStyle = FontStyle.fromInt(in.readInt());
		textSize = in.readInt();
		textColor = in.readInt();
		bgColor = in.readInt();
	}
}
