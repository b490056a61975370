/*
 * Robolectric tests of the app's shared pieces. They check that every layout resource inflates,
 * and that MessageDialog shows only the button row of its mode and routes each click to its
 * listener. They also check that CountdownTimer keeps its remaining time across pause and resume
 * on the main looper's simulated clock, and that MainLabels reads saved translations but falls
 * back to English for missing or blank ones.
 */
package com.talnenex.imhc_android.jcb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.talnenex.imhc_android.R;
import com.talnenex.imhc_android.jcb.helpers.widgets.dialogs.MessageDialog;
import com.talnenex.imhc_android.jcb.models.translations.MainLabels;
import com.talnenex.imhc_android.jcb.models.translations.MainLabelsTranslatedObject;
import com.talnenex.imhc_android.jcb.models.translations.MobileMHCCaptionObject;
import com.talnenex.imhc_android.jcb.models.translations.MobileMHCErrorObject;
import com.talnenex.imhc_android.jcb.models.translations.MobileMHCWarningObject;
import com.talnenex.imhc_android.jcb.support.SupportUtils;
import com.talnenex.imhc_android.jcb.support.timers.CountdownTimer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SharedPartsTest {

    /**
     * JUnit builds a new instance for each test method, so each test gets its own activity;
     * setup() takes it through create, start and resume so that dialogs can be shown on it.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void everyLayoutInflates() throws Exception {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Each public static int field of R.layout is a layout id, and getInt(null) reads it
        // because the field is static. The FrameLayout parent with attachToRoot false lets the
        // root's layout params resolve without adding the view anywhere, and the field name as the
        // message names the layout that failed.
        for (Field layout : R.layout.class.getFields())
            assertTrue(layout.getName(), inflater.inflate(layout.getInt(null), new FrameLayout(activity), false) != null);
    }

    /**
     * Returns the view only when it and every ancestor below the content view are VISIBLE, and
     * null otherwise, so a button inside a GONE row counts as hidden; the content view itself is
     * not checked, and calling performClick on a null result makes the test fail.
     */
    private static View shown(MessageDialog dialog, int id) {
        View view = dialog.getContentView().findViewById(id);
        for (View v = view; v != dialog.getContentView(); v = (View) v.getParent())
            if (v.getVisibility() != View.VISIBLE)
                return null;
        return view;
    }

    @Test
    public void messageDialogShowsTheButtonsOfItsModeAndEachReachesItsListener() {
        List<String> clicks = new ArrayList<>();

        // A dialog with only single-button text set must hide both the two-text-button row and the
        // icon row.
        MessageDialog single = MessageDialog.create(activity);
        single.setSingleButtonText("OK");
        single.setSingleButtonListener(v -> clicks.add("single"));
        single.show();
        // assertFalse over an OR fails if either of the two rows is visible.
        assertFalse(shown(single, R.id.message_dialog_text_row) != null || shown(single, R.id.message_dialog_icon_row) != null);
        shown(single, R.id.message_dialog_single_button).performClick();

        MessageDialog text = MessageDialog.create(activity);
        text.setPositiveButtonText("Yes");
        text.setNegativeButtonText("No");
        text.setPositiveButtonListener(v -> clicks.add("yes"));
        text.setNegativeButtonListener(v -> clicks.add("no"));
        text.show();
        assertTrue(shown(text, R.id.message_dialog_single_row) == null && shown(text, R.id.message_dialog_icon_row) == null);
        shown(text, R.id.message_dialog_positive_button).performClick();
        shown(text, R.id.message_dialog_negative_button).performClick();

        // Icon mode: drawables in place of button texts, plus the close cross.
        MessageDialog icons = MessageDialog.create(activity);
        icons.setPositiveIcon(activity.getResources().getDrawable(R.mipmap.check));
        icons.setNegativeIcon(activity.getResources().getDrawable(R.mipmap.exit));
        icons.setPositiveButtonListener(v -> clicks.add("check"));
        icons.setNegativeButtonListener(v -> clicks.add("exit"));
        icons.setShowClose(true);
        icons.show();
        assertTrue(shown(icons, R.id.message_dialog_single_row) == null && shown(icons, R.id.message_dialog_text_row) == null);
        shown(icons, R.id.message_dialog_positive_icon).performClick();
        shown(icons, R.id.message_dialog_negative_icon).performClick();
        // The close cross reaches no listener in the list; its effect is checked through isShown
        // below.
        shown(icons, R.id.message_dialog_close).performClick();

        // The order of entries proves that each listener fired exactly once and in click order;
        // the close tap adds nothing.
        assertEquals(List.of("single", "yes", "no", "check", "exit"), clicks);
        // The single button's listener ran, yet the dialog stays shown.
        assertTrue(single.getContentView().isShown());
        assertFalse("the close cross dismisses", icons.getContentView().isShown());

        MessageDialog none = MessageDialog.create(activity);
        none.setSingleButtonText("OK");
        // Hiding the button must hide the single row even though its text was set.
        none.setShowButton(false);
        none.show();
        assertEquals(null, shown(none, R.id.message_dialog_single_row));
    }

    @Test
    public void countdownKeepsItsTimeAcrossPauseAndFinishesOnce() {
        // A one-element array lets the anonymous class count finishes in a local variable.
        int[] finished = new int[1];
        // Counts down 10000 ms in ticks of 1000 ms.
        CountdownTimer timer = new CountdownTimer(10000, 1000) {
            @Override public void onTick(long millisUntilFinished) {}
            @Override public void onFinish() { finished[0]++; }
        };
        timer.start();
        // idleFor moves the main looper's simulated clock forward and runs the messages that fall
        // due, so no real time passes; after 4000 ms at most 10000 − 4000 = 6000 ms can remain.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        timer.pause();
        long left = timer.getRemaining();
        assertTrue(left > 5000 && left <= 6000);
        // 20000 ms is longer than the whole countdown, so an unchanged remaining time and no
        // finish show that pause really stops the clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20000));
        assertEquals(left, timer.getRemaining());
        assertEquals(0, finished[0]);

        timer.resume();
        // Running for left − 500 ms stops half a second short of the end, so time must still
        // remain.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(left - 500));
        assertTrue(timer.getRemaining() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20000));
        // A resume after the timer has finished must not start it again: the finish count stays at
        // 1 and the remaining time at 0.
        timer.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20000));
        assertEquals(1, finished[0]);
        assertEquals(0, timer.getRemaining());
    }

    @Test
    public void labelsReadStoredTranslationsAndFallBackToEnglish() {
        // No translations have been saved yet in this test, so the getter returns its English
        // text.
        assertEquals("Incorrect machine hours, please check instrument cluster.", MainLabels.getIncorrectMachineHours());

        MainLabelsTranslatedObject labels = new MainLabelsTranslatedObject();
        labels.MobileMHCCaption = new MobileMHCCaptionObject();
        labels.MobileMHCWarning = new MobileMHCWarningObject();
        labels.MobileMHCError = new MobileMHCErrorObject();
        labels.MobileMHCCaption.OK = "D'accord";
        labels.MobileMHCWarning.I73 = "Heures incorrectes";
        // A label made only of spaces.
        labels.MobileMHCCaption.Search = "   ";
        SupportUtils.saveTranslations(labels);

        assertEquals("D'accord", MainLabels.getOk());
        assertEquals("Heures incorrectes", MainLabels.getIncorrectMachineHours());
        // A whitespace-only translation is treated as missing.
        assertEquals("a blank label keeps the English one", "Search", MainLabels.getSearch());
    }
}
