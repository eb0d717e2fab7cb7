package com.bravaren.bayanstube.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's height: mode 0 expands it from 0 to its full wrapped height, mode 1 collapses
 * it from its current height to 0 and then hides it.
 */
public class ExpandCollapseAnimation extends Animation
{
    public static final int EXPAND = 0;
    public static final int COLLAPSE = 1;

    private final View view;
    private final int mode;
    private final int fullHeight;

    /**
     * Expanding measures the view with WRAP_CONTENT against its parent's width (unbounded when it
     * has no measured parent), starts it at height 0 and makes it VISIBLE at once.
     */
    public ExpandCollapseAnimation(View view, int mode)
    {
        this.view = view;
        this.mode = mode;
        setDuration(300);

        if(mode == EXPAND)
        {
            int parentWidth = (view.getParent() instanceof View) ? ((View) view.getParent()).getMeasuredWidth() : 0;
            int widthSpec = (parentWidth > 0)
                    ? View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.AT_MOST)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            fullHeight = view.getMeasuredHeight();

            setLayoutHeight(0);
            view.setVisibility(View.VISIBLE);
        }
        else
        {
            fullHeight = view.getHeight();
        }
    }

    /**
     * At the end the height goes back to WRAP_CONTENT, so the layout follows later content changes
     * and a later expand measures afresh; a collapsed view is then GONE.
     */
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t)
    {
        if(interpolatedTime == 1)
        {
            if(mode == COLLAPSE)
                view.setVisibility(View.GONE);

            setLayoutHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        else if(mode == EXPAND)
        {
            setLayoutHeight((int) (fullHeight * interpolatedTime));
        }
        else
        {
            setLayoutHeight(fullHeight - (int) (fullHeight * interpolatedTime));
        }
    }

    @Override
    public boolean willChangeBounds()
    {
        return true;
    }

    private void setLayoutHeight(int height)
    {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if(layoutParams != null)
        {
            layoutParams.height = height;
            view.requestLayout();
        }
    }
}
