/*
 * Stand-in for a third-party swipe-detection library that no package registry serves. It is
 * written from what OfflineJCBGallerySingleActivity calls, and only the class, method and
 * interface names are kept from that library so the caller compiles unchanged.
 */
package c.a.a.a;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Turns the touches of a view into gestures reported to a listener. A gesture runs from
 * ACTION_DOWN to ACTION_UP; its distance is the straight line in pixels between those two points,
 * its duration the milliseconds between them, and its finger count the most pointers seen at once.
 * Swipes are reported when swipe detection is on (b), taps and long presses when tap detection is
 * on (c). Both are off until switched on.
 */
public class b_2 implements View.OnTouchListener {

    /**
     * Gesture callbacks. Each returns whether it handled the gesture; onTouch passes that back for
     * the ACTION_UP that ended it.
     */
    public interface a_2 {
        /** A tap: 1 for a single tap, 2 for the second tap of a double tap. */
        boolean a(int tapCount, long time, double distance);

        /** A long press, held still for at least the long-press timeout. */
        boolean b(int fingers);

        /** A swipe up. */
        boolean c(int fingers, long duration, double distance);

        /** A swipe down. */
        boolean d(int fingers, long duration, double distance);

        /** A swipe to the left. */
        boolean e(int fingers, long duration, double distance);

        /** A drag still in progress, reported on each move once it has left the touch slop. */
        boolean f(int fingers, long duration, double distance);

        /** A swipe to the right. */
        boolean g(int fingers, long duration, double distance);
    }

    private boolean swipeEnabled;
    private boolean tapEnabled;
    private a_2 listener;

    private float downX;
    private float downY;
    private long downTime;
    private int fingers;
    private boolean moved;
    private boolean tracking;
    private long lastTapTime;

    public b_2() {
    }

    /** Switches the reporting of swipes and drags on or off. */
    public void b(boolean enabled) {
        swipeEnabled = enabled;
    }

    /** Switches the reporting of taps, double taps and long presses on or off. */
    public void c(boolean enabled) {
        tapEnabled = enabled;
    }

    public void d(a_2 listener) {
        this.listener = listener;
    }

    /**
     * Returns true while a gesture is being followed, so the view keeps sending its events, and on
     * ACTION_UP the result of the callback that was made (false when none was).
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!swipeEnabled && !tapEnabled) {
            return false;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                downTime = event.getEventTime();
                fingers = event.getPointerCount();
                moved = false;
                tracking = true;
                return true;

            case MotionEvent.ACTION_POINTER_DOWN:
                fingers = Math.max(fingers, event.getPointerCount());
                return tracking;

            case MotionEvent.ACTION_MOVE: {
                if (!tracking) {
                    return false;
                }
                fingers = Math.max(fingers, event.getPointerCount());
                double distance = Math.hypot(event.getRawX() - downX, event.getRawY() - downY);
                if (distance > touchSlop(v)) {
                    moved = true;
                }
                if (moved && swipeEnabled && listener != null) {
                    listener.f(fingers, event.getEventTime() - downTime, distance);
                }
                return true;
            }

            case MotionEvent.ACTION_UP: {
                if (!tracking) {
                    return false;
                }
                tracking = false;
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                double distance = Math.hypot(dx, dy);
                long duration = event.getEventTime() - downTime;
                if (distance > touchSlop(v)) {
                    moved = true;
                }
                return moved ? onSwipe(dx, dy, duration, distance) : onTap(event, duration, distance);
            }

            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                return false;

            default:
                return tracking;
        }
    }

    /**
     * The direction is the larger of the horizontal and vertical movement: left or right by the
     * sign of the x difference, up or down by the sign of the y difference.
     */
    private boolean onSwipe(float dx, float dy, long duration, double distance) {
        if (!swipeEnabled || listener == null) {
            return false;
        }
        if (Math.abs(dx) >= Math.abs(dy)) {
            return dx < 0 ? listener.e(fingers, duration, distance) : listener.g(fingers, duration, distance);
        }
        return dy < 0 ? listener.c(fingers, duration, distance) : listener.d(fingers, duration, distance);
    }

    /**
     * A press held for the long-press timeout is a long press; otherwise it is a tap, counted as
     * the second of a double tap when it comes within the double-tap timeout of the previous tap.
     */
    private boolean onTap(MotionEvent event, long duration, double distance) {
        if (!tapEnabled || listener == null) {
            return false;
        }
        if (duration >= ViewConfiguration.getLongPressTimeout()) {
            lastTapTime = 0;
            return listener.b(fingers);
        }
        int tapCount = 1;
        if (lastTapTime > 0 && downTime - lastTapTime <= ViewConfiguration.getDoubleTapTimeout()) {
            tapCount = 2;
            // A third tap starts a new pair rather than counting as another double tap.
            lastTapTime = 0;
        } else {
            lastTapTime = event.getEventTime();
        }
        return listener.a(tapCount, duration, distance);
    }

    private int touchSlop(View v) {
        return ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
    }
}
