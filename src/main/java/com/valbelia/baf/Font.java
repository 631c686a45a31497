/*
 * Describes one font as a family name, a file path and its supported styles, and moves it between
 * JSON and Parcel forms. createDefault builds the entry for the platform default font, which has
 * no file. The JSON keys and the Parcel field order must match between the writing and reading
 * methods.
 */
package com.valbelia.baf;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Font implements Parcelable {

    public static final String DEFAULT_FAMILY = "Default";
    public static final String PARAM_FAMILY = "family";
    public static final String PARAM_FILENAME = "filename";
    public static final String PARAM_STYLES_SUPPORTED = "stylesSupported";
    
    public String family;
    public String filename;
    public FontStyle stylesSupported;

    public Font() {

    }

    public static Font createDefault() {
        Font font = new Font();
        font.family = DEFAULT_FAMILY;
        font.filename = null;
        font.stylesSupported = FontStyle.ALL;
        return font;
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(PARAM_FAMILY, family);
        // org.json drops a key whose value is null, so the default font's filename is absent from
        // the output and reads back as null.
        json.put(PARAM_FILENAME, filename);
        json.put(PARAM_STYLES_SUPPORTED, stylesSupported.intValue());
        return json;
    }

    public void fromJSON(JSONObject json) {
        family = json.optString(PARAM_FAMILY, null);
        filename = json.optString(PARAM_FILENAME, null);
        // A missing key falls back to 0x01 for styles and to null for the two strings.
        stylesSupported = FontStyle.fromInt(json.optInt(PARAM_STYLES_SUPPORTED, 0x01));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(family);
        out.writeString(filename);
        out.writeInt(stylesSupported.intValue());
    }

    public static final Parcelable.Creator<Font> CREATOR = new Parcelable.Creator<Font>() {
        @Override
        public Font createFromParcel(Parcel in) {
            return new Font(in);
        }

        @Override
        public Font[] newArray(int size) {
            return new Font[size];
        }
    };

    private Font(Parcel in) {
        family = in.readString();
        // Fields are read in the order writeToParcel writes them: family, filename, then the
        // styles int.
        filename = in.readString();
        stylesSupported = FontStyle.fromInt(in.readInt());
    }
}
