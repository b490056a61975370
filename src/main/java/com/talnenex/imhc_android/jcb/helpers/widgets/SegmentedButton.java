/*
 * Builds its segments as TextViews in a horizontal LinearLayout and keeps them in buttons, whose
 * order matches the child views and the indexes sent to the listener. setLabels rebuilds
 * everything, taps and setPushedButtonIndex change pushedIndex, and refreshSegments then repaints
 * every segment from pushedIndex and each button's enabled flag. The Amber flag is read only in
 * setLabels, so a later change to the stored value shows only after setLabels is called again.
 */
package com.talnenex.imhc_android.jcb.helpers.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnenex.imhc_android.jcb.support.PreferencesStore;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of equally wide buttons of which exactly one is shown as pushed. Each label given to
 * setLabels becomes one segment, indexed from 0 in the order given. The middle segment (Amber, index
 * 1) can be picked only when the concern form has stored amber_status_available_concern as true.
 */
public class SegmentedButton extends LinearLayout {

    public interface OnSegmentSelectedListener {
        void onSegmentSelected(int index);
    }

    /**
     * Pushed colours win over the others; a released segment uses the released or disabled colours
     * depending on whether it is enabled.
     */
    private static final int PUSHED_BACKGROUND = Color.rgb(0x3A, 0x3A, 0x3A);
    private static final int RELEASED_BACKGROUND = Color.rgb(0xE6, 0xE6, 0xE6);
    private static final int PUSHED_TEXT = Color.WHITE;
    private static final int RELEASED_TEXT = Color.rgb(0x3A, 0x3A, 0x3A);
    private static final int DISABLED_BACKGROUND = Color.rgb(0xFA, 0xFA, 0xFA);
    private static final int DISABLED_TEXT = Color.rgb(0x8A, 0x8A, 0x8A);
    private static final int BORDER = Color.rgb(0x9E, 0x9E, 0x9E);
    /**
     * Applies to whichever label is second, so with fewer than two labels no segment is ever
     * disabled.
     */
    private static final int AMBER_INDEX = 1;

    private final List<TextView> buttons = new ArrayList<TextView>();
    private OnSegmentSelectedListener listener;
    /**
     * Either -1, for none pushed, or a valid index into buttons.
     */
    private int pushedIndex = -1;

    public SegmentedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Replaces any existing segments with one button per label. No segment is pushed until the
     * user picks one or setPushedButtonIndex is called. When the stored concern does not allow
     * Amber, its segment is shown disabled and a tap on it does nothing.
     */
    public void setLabels(String... labels) {
        removeAllViews();
        buttons.clear();
        // Reset so that an index pushed among the old labels does not push one of the new ones.
        pushedIndex = -1;
        boolean amberAvailable = PreferencesStore.getBoolean("amber_status_available_concern");

        // 8 dp in pixels; on a screen with density 2.0 this is 16 px.
        int padding = dpToPx(8);
        for (int i = 0; i < labels.length; i++) {
            final int index = i;
            TextView button = new TextView(getContext());
            button.setText(labels[i]);
            button.setGravity(Gravity.CENTER);
            button.setSingleLine(true);
            button.setPadding(padding, padding, padding, padding);
            // A disabled segment gets no click listener, but setPushedButtonIndex can still push
            // it, and it is then painted in the pushed colours.
            if (index == AMBER_INDEX && !amberAvailable) {
                button.setEnabled(false);
            } else {
                button.setClickable(true);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A user pick always reaches the listener, even when the segment was
                        // already pushed.
                        setPushedButtonIndex(index);
                        if (listener != null) {
                            listener.onSegmentSelected(index);
                        }
                    }
                });
            }

            // Equal weights share the width evenly between the segments.
            LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
            addView(button, params);
            buttons.add(button);
        }
        refreshSegments();
    }

    /**
     * The listener is called when the user taps a segment, with the segment's index. It is not
     * called by setPushedButtonIndex.
     */
    public void setOnClickListener(OnSegmentSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the segment at the index as pushed and all others as released. An index outside the
     * segments leaves none pushed.
     */
    public void setPushedButtonIndex(int index) {
        // For example, with three segments, index 3 or -2 stores -1 and every segment is painted
        // released.
        pushedIndex = (index >= 0 && index < buttons.size()) ? index : -1;
        refreshSegments();
    }

    private void refreshSegments() {
        for (int i = 0; i < buttons.size(); i++) {
            TextView button = buttons.get(i);
            boolean pushed = i == pushedIndex;

            // Each segment gets its own new drawable on every refresh, so setting one segment's
            // colour never changes another's.
            GradientDrawable background = new GradientDrawable();
            // Chosen in order: pushed, then enabled, then disabled; so setPushedButtonIndex(1) on
            // a disabled Amber segment still gives the dark pushed background.
            background.setColor(pushed ? PUSHED_BACKGROUND : button.isEnabled() ? RELEASED_BACKGROUND : DISABLED_BACKGROUND);
            background.setStroke(dpToPx(1), BORDER);
            button.setBackground(background);
            button.setTextColor(pushed ? PUSHED_TEXT : button.isEnabled() ? RELEASED_TEXT : DISABLED_TEXT);
            button.setSelected(pushed);
        }
    }

    private int dpToPx(int dp) {
        // applyDimension returns a float and the cast drops the fraction, so 1 dp at density 1.5
        // becomes 1 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
