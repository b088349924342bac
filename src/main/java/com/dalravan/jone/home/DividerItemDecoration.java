/*
 * Draws the theme's list divider beside or below each RecyclerView child, and reserves fixed pixel
 * gaps around items. The orientation, checked in the constructor, picks both the offsets and the
 * draw routine that runs. The two-argument onDraw and getItemOffsets are the older overloads,
 * which RecyclerView's default three-argument versions call.
 */
package com.dalravan.jone.home;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };


    private Drawable divider;

    private int orientation;

    /**
     * Default divider will be used
     */
    public DividerItemDecoration(Context context, int orientation) {
        // Reads android:listDivider from the context's theme. Index 0 matches the single entry in
        // ATTRS, and the array is recycled right after use.
        final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        divider = styledAttributes.getDrawable(0);
        styledAttributes.recycle();
        setOrientation(orientation);
    }

    public void setOrientation(int orientation) {
        // Only LinearLayoutManager.HORIZONTAL or VERTICAL pass, and GridLayoutManager's inherited
        // constants are the same values; any other value throws.
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }


    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            // These are raw pixels, not density units: 8 on every side when vertical, and 10 on
            // the right and bottom otherwise.
            outRect.set(8, 8, 8, 8);

        } else {
            outRect.set(0, 0, 10, 10);
        }
    }

    public void drawVertical(Canvas c, RecyclerView parent) {
        // Each divider spans the padded width, starts just below the child's bottom margin and is
        // one intrinsic height tall.
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            c.drawColor(Color.TRANSPARENT);
            divider.draw(c);
        }
    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {
        int top = parent.getPaddingTop();
        int bottom = parent.getHeight() - parent.getPaddingBottom();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The bar starts at the child's right edge plus its margin, and is as wide as the
            // drawable's intrinsic height. For example, right 300, margin 4 and height 2 give
            // bounds from 304 to 306, over the padded height.
            int left = child.getRight() + params.rightMargin;
            int right = left + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            // Passing Color.TRANSPARENT (0) to drawColor gives fully transparent black in the
            // default source-over mode.
            c.drawColor(Color.TRANSPARENT);
            divider.draw(c);
        }
    }
}
