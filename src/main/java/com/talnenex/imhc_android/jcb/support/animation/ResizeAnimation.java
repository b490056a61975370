/*
 * Animates a view's layout width from its width at construction to a target width, setting the
 * layout parameters and requesting a layout on each frame.
 */
package com.talnenex.imhc_android.jcb.support.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ResizeAnimation extends Animation{
    private int startWidth;
    private int endWidth;
    private View view;

    public ResizeAnimation(View view, int endWidth) {
        this.view = view;
        this.endWidth = endWidth;
        // The width is read once here, so a view not yet laid out starts from 0.
        this.startWidth = view.getWidth();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // For example, start 100, end 300 and time 0.5 give 100 + (int)(200 * 0.5) = 200; the cast
        // truncates toward zero.
        params.width = startWidth + (int) ((endWidth - startWidth)*interpolatedTime);
        view.requestLayout();
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
