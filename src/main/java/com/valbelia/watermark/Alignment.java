/*
 * Holds a placement as a horizontal and a vertical alignment, each with its own padding, and
 * passes it between Android components as a Parcelable. Each enum keeps a fixed int code.
 * writeToParcel writes the two codes and the two paddings as four ints, and the private Parcel
 * constructor reads them back in the same order, turning the codes into enum values through
 * fromInt.
 */
package com.valbelia.watermark;

import android.os.Parcel;
import android.os.Parcelable;

public class Alignment implements Parcelable {

    /**
     * The int codes, not the ordinals, are what goes into a Parcel, so a code must stay the same
     * on the writing and the reading side.
     */
    public enum HorizontalAlignment {
        NONE(0),
        LEFT(1),
        RIGHT(2),
        CENTER(3);

        private int value;

        private HorizontalAlignment(int value) {
            this.value = value;
        }

        public int intValue() {
            return this.value;
        }

        /**
         * Does a linear search of values() for a matching code. A code with no match, such as 7 or
         * -1, gives NONE instead of throwing, so an unexpected int still decodes.
         */
        public static HorizontalAlignment fromInt(int value) {
            HorizontalAlignment[] values = HorizontalAlignment.values();

            for (int i = 0; i < values.length; i++) {
                if (values[i].intValue() == value) {
                    return values[i];
                }
            }
            return NONE;
        }
    }

    /**
     * Uses the same codes 0 to 3 as the horizontal enum, with TOP and BOTTOM in place of LEFT and
     * RIGHT.
     */
    public enum VerticalAlignment {
        NONE(0),
        TOP(1),
        BOTTOM(2),
        CENTER(3);

        private int value;

        private VerticalAlignment(int value) {
            this.value = value;
        }

        public int intValue() {
            return this.value;
        }

        /**
         * Falls back to NONE for an unknown code, the same as the horizontal lookup.
         */
        public static VerticalAlignment fromInt(int value) {
            VerticalAlignment[] values = VerticalAlignment.values();

            for (int i = 0; i < values.length; i++) {
                if (values[i].intValue() == value) {
                    return values[i];
                }
            }
            return NONE;
        }
    }

    private HorizontalAlignment mHorizontalAlignment;
    private VerticalAlignment mVerticalAlignment;
    /**
     * Each padding is set only together with the alignment on its own axis, through the setters
     * below.
     */
    private int mHorizontalPadding;
    private int mVerticalPadding;

    /**
     * Defaults to no alignment on either axis, with zero padding.
     */
    public Alignment() {
        this(HorizontalAlignment.NONE, VerticalAlignment.NONE, 0, 0);
    }

    public Alignment(HorizontalAlignment halignment, VerticalAlignment valignment) {
        this(halignment, valignment, 0, 0);
    }

    public Alignment(HorizontalAlignment halignment,
            VerticalAlignment valignment, int hpadding, int vpadding) {
        mHorizontalAlignment = halignment;
        mVerticalAlignment = valignment;
        mHorizontalPadding = hpadding;
        mVerticalPadding = vpadding;
    }

    public HorizontalAlignment getHorizontalAlignment() {
        return mHorizontalAlignment;
    }

    public int getHorizontalPadding() {
        return mHorizontalPadding;
    }

    /**
     * Replaces the alignment and the padding as a pair; no setter changes the padding alone.
     */
    public void setHorizontalAlignment(HorizontalAlignment alignment, int padding) {
        mHorizontalAlignment = alignment;
        mHorizontalPadding = padding;
    }

    public VerticalAlignment getVerticalAlignment() {
        return mVerticalAlignment;
    }

    public int getVerticalPadding() {
        return mVerticalPadding;
    }

    public void setVerticalAlignment(VerticalAlignment alignment, int padding) {
        mVerticalAlignment = alignment;
        mVerticalPadding = padding;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Needs both alignment fields to be non-null, since each is written through intValue(). The
     * order is horizontal code, vertical code, horizontal padding, vertical padding.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mHorizontalAlignment.intValue());
        out.writeInt(mVerticalAlignment.intValue());
        out.writeInt(mHorizontalPadding);
        out.writeInt(mVerticalPadding);
    }

    /**
     * Creator required by the Parcelable contract; it hands the Parcel to the private constructor.
     */
    public static final Parcelable.Creator<Alignment> CREATOR = new Parcelable.Creator<Alignment>() {
        public Alignment createFromParcel(Parcel in) {
            return new Alignment(in);
        }

        public Alignment[] newArray(int size) {
            return new Alignment[size];
        }
    };

    /**
     * Must read in exactly the order writeToParcel wrote. If the first two reads were swapped, a
     * LEFT (1), BOTTOM (2) alignment would decode as RIGHT, TOP.
     */
    private Alignment(Parcel in) {
        mHorizontalAlignment = HorizontalAlignment.fromInt(in.readInt());
        mVerticalAlignment = VerticalAlignment.fromInt(in.readInt());
        mHorizontalPadding = in.readInt();
        mVerticalPadding = in.readInt();
    }
}
