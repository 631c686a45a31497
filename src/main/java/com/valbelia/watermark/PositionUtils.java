package com.valbelia.watermark;

import android.graphics.Rect;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Set Position of a view on a RelativeLayout
 */
class PositionUtils {

    /**
     * Set any given view to align to given alignment
     * @param view : Caller view to be aligned
     * @param parentBound :Bounds of RelativeLayout in which caller view is located
     * @param alignment : Desired Alignment
     */
    public static void setAlignment(View view, Rect parentBound, Alignment alignment) {
        // The view must sit inside a RelativeLayout, because its layout params are cast to
        // RelativeLayout.LayoutParams.
        RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) view.getLayoutParams();

        int leftMargin, rightMargin, topMargin, bottomMargin;
        Alignment.HorizontalAlignment halign = alignment.getHorizontalAlignment();
        Alignment.VerticalAlignment valign = alignment.getVerticalAlignment();

        // Old rules are cleared only on an axis being realigned, so an axis set to NONE keeps its
        // current rule and margins.
        if(halign != Alignment.HorizontalAlignment.NONE) {
            rlParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rlParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rlParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        if(valign != Alignment.VerticalAlignment.NONE) {
            rlParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            rlParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rlParams.removeRule(RelativeLayout.CENTER_VERTICAL);
        }

        int hpad = alignment.getHorizontalPadding();
        int vpad = alignment.getVerticalPadding();

        // Margins start from the parent bound's offsets, and padding is added only on the side the
        // view is aligned to. Example: left 20, hpad 10, LEFT gives leftMargin 30 and rightMargin
        // 20.
        leftMargin = parentBound.left;
        rightMargin = parentBound.left;
        topMargin = parentBound.top;
        bottomMargin = parentBound.top;

        // Horizontal Alignment
        if (halign == Alignment.HorizontalAlignment.LEFT) {
            rlParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            leftMargin += hpad;

        } else if(halign == Alignment.HorizontalAlignment.RIGHT) {
            rlParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rightMargin += hpad;

        } else if(halign == Alignment.HorizontalAlignment.CENTER) {
            rlParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        } else {
            // With NONE the current horizontal margins are kept as they are.
            leftMargin = rlParams.leftMargin;
            rightMargin = rlParams.rightMargin;
        }

        // Vertical Alignment
        if (valign == Alignment.VerticalAlignment.TOP) {
            rlParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            topMargin += vpad;

        } else if(valign == Alignment.VerticalAlignment.BOTTOM) {
            rlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bottomMargin += vpad;

        } else if(valign == Alignment.VerticalAlignment.CENTER) {
            rlParams.addRule(RelativeLayout.CENTER_VERTICAL);

        } else {
            // With NONE the current vertical margins are kept as they are.
            topMargin = rlParams.topMargin;
            bottomMargin = rlParams.bottomMargin;
        }

        // When both axes are NONE the layout params are left untouched.
        if(halign != Alignment.HorizontalAlignment.NONE ||
                valign != Alignment.VerticalAlignment.NONE) {

            Logger.d("Set Margins as %d, %d, %d, %d",
                    leftMargin, topMargin, rightMargin, bottomMargin);

            rlParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
            // Setting the params back on the view makes it lay out again with the new rules and
            // margins.
            view.setLayoutParams(rlParams);
        }
    }


    /**
     * Set any view to given co-ordinate
     * @param view : Caller View
     * @param parentBound : Bounds of RelativeLayout in which caller view is located
     * @param x : Desired X co-rdinate
     * @param y : Desired Y co-ordinate
     */
    public static void setPosition(View view, Rect parentBound, float x, float y) {

        RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) view.getLayoutParams();

        // Every alignment rule is removed, so the left and top margins alone place the view.
        rlParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
        rlParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
        rlParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlParams.removeRule(RelativeLayout.CENTER_VERTICAL);

        // Keeps the view's right edge inside the bound. Example: right 1000, width 200, x 900
        // gives x 800. Before the first layout the width is 0, so only x up to the right edge is
        // allowed.
        if (x > parentBound.right - view.getWidth())
            x = parentBound.right - view.getWidth();

        if (y > parentBound.bottom - view.getHeight())
            y = parentBound.bottom - view.getHeight();

        // The lower clamp comes after the upper one, so for a view wider than the bound the left
        // edge wins. Here x and y are absolute positions clamped to the bound, and the casts
        // truncate toward zero.
        rlParams.setMargins((int) (x < parentBound.left ? parentBound.left : x),
                (int) (y < parentBound.top ? parentBound.top : y),
                parentBound.left, // No need of right margin
                parentBound.top); // No need of bottom margin

        view.setLayoutParams(rlParams);
    }


    /**
     * Set Position for any view
     * Depending on the parameters passed this api would either set view position as per
     * alignment mentioned or either as per the x, y co-ordinates mentioned
     *
     * @param view : View invoking the method
     * @param parentBound : Bounds of the RelativeLayout in which caller view is located
     * @param alignment : Desired Alignment
     * @param x : Desired x co-ordinated if alignment is NONE
     * @param y : Desired y co-ordinate if alignment is NONE
     */
    public static void setPosition(View view, Rect parentBound, Alignment alignment, float x, float y) {
        Alignment.HorizontalAlignment halign = alignment.getHorizontalAlignment();
        Alignment.VerticalAlignment valign = alignment.getVerticalAlignment();
        int hpad = alignment.getHorizontalPadding();
        int vpad = alignment.getVerticalPadding();

        // An axis set to NONE takes its coordinate, any other axis takes its alignment. When both
        // axes are aligned, x and y are ignored.
        if(halign == Alignment.HorizontalAlignment.NONE &&
                valign == Alignment.VerticalAlignment.NONE) {
            //Set Position on screen
            setPosition(view, parentBound, x, y);

        } else if(halign == Alignment.HorizontalAlignment.NONE) {
            setPosition(view, parentBound, x, valign, vpad);

        } else if(valign == Alignment.VerticalAlignment.NONE) {
            setPosition(view, parentBound, halign, hpad, y);

        } else {
            setAlignment(view, parentBound, alignment);
        }
    }


    /**
     * Set Vertical Position for any View
     * @param view : Caller View
     * @param parentBound : Bounds of RelativeLayout in which caller view is located
     * @param x : X co-ordinate
     * @param valign : Desired Vertical Alignment
     * @param vpad : Desired Vertical Padding
     */
    public static void setPosition(View view, Rect parentBound, float x, Alignment.VerticalAlignment valign,
                                          int vpad) {
        RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) view.getLayoutParams();

        int leftMargin, rightMargin, topMargin, bottomMargin;

        // Both axes' rules are cleared, so the horizontal place comes from leftMargin alone.
        rlParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
        rlParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
        rlParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlParams.removeRule(RelativeLayout.CENTER_VERTICAL);

        leftMargin = parentBound.left;
        rightMargin = parentBound.left;
        topMargin = parentBound.top;
        bottomMargin = parentBound.top;

        // x is an offset from the bound's left and is not clamped. Example: left 20, x 100.7 gives
        // leftMargin 120.
        leftMargin += (int) x;

        if (valign == Alignment.VerticalAlignment.TOP) {
            rlParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            topMargin += vpad;

        } else if(valign == Alignment.VerticalAlignment.BOTTOM) {
            rlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bottomMargin += vpad;

        } else if(valign == Alignment.VerticalAlignment.CENTER) {
            rlParams.addRule(RelativeLayout.CENTER_VERTICAL);

        } else {
            // With NONE the current vertical margins are kept.
            topMargin = rlParams.topMargin;
            bottomMargin = rlParams.bottomMargin;
        }

        rlParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
        view.setLayoutParams(rlParams);
    }


    /**
     * Set Horizontal Position for any View
     * @param view : Caller View
     * @param parentBound : Bounds of RelativeLayout in which caller view is located
     * @param halign : Desired Horizontal Alignment
     * @param hpad : Desired horizontal Padding
     * @param y : Y co-ordinate
     */
    public static void setPosition(View view, Rect parentBound, Alignment.HorizontalAlignment halign,
                                          int hpad, float y) {
        RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) view.getLayoutParams();

        int leftMargin, rightMargin, topMargin, bottomMargin;

        // Both axes' rules are cleared, so the vertical place comes from topMargin alone.
        rlParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
        rlParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
        rlParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlParams.removeRule(RelativeLayout.CENTER_VERTICAL);

        leftMargin = parentBound.left;
        rightMargin = parentBound.left;
        topMargin = parentBound.top;
        bottomMargin = parentBound.top;

        // y is an offset from the bound's top and is not clamped. Example: top 50, y 30 gives
        // topMargin 80.
        topMargin += (int) y;

        if (halign == Alignment.HorizontalAlignment.LEFT) {
            rlParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            leftMargin += hpad;

        } else if(halign == Alignment.HorizontalAlignment.RIGHT) {
            rlParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rightMargin += hpad;

        } else if(halign == Alignment.HorizontalAlignment.CENTER) {
            rlParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        } else {
            // With NONE the current horizontal margins are kept.
            leftMargin = rlParams.leftMargin;
            rightMargin = rlParams.rightMargin;
        }

        rlParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
        view.setLayoutParams(rlParams);
    }
}
