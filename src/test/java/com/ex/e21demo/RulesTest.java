/*
 * Checks the rules under JobsTest's jobs with the same Phone helpers: which inbox messages the
 * sender list keeps, that only an input going from off to on is logged, that a bad pick falls back
 * to entry 1, and that labels and log outlive an exit and relaunch.
 */
package com.ex.e21demo;

import android.content.Context;
import android.os.Vibrator;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.List;

import static com.ex.e21demo.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void getBodyKeepsOnlyStatusMessages() {
        inbox();
        receive("+7901", "*100000000000000");
        receive("+7902", "#1000000000000000");
        receive("+7903", "*1020000000000000");
        receive("+7904", ".10000000000000001");
        receive("+7905", "*0100000000000000");
        receive("+7905", "*0010000000000000");
        Ma21d app = launch();
        elapse(10);
        click(app, R.id.imageButton3);
        // Only +7905's newer body and the '.' body with 17 digits are listed before the closing
        // blank line; the 15-digit, '#'-led and '2'-holding bodies and +7905's older one are not.
        assertTrue(text(app, R.id.textView2).startsWith("1) *0010000000000000  +7905\r\n"
                + "2) .10000000000000001  +7904\r\n \r\n"));
        ((EditText) app.findViewById(R.id.editText)).setText("2");
        // Picking entry 2, the '.' body, still shows entry 1.
        click(app, R.id.imageButton3);
        assertEquals("1) *0010000000000000 +7905", text(app, R.id.textView));
    }

    @Test
    public void showVdLogsOnlyInputsThatTurnOn() throws IOException {
        inbox();
        receive("+7900", "*1100000000000000");
        Ma21d app = launch();
        elapse(10);
        List<String> logged = archive(app);
        int toasts = ShadowToast.shownToastCount();
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // Turning input 1 off clears the box but adds no log line, toast or vibration.
        receive("+7900", "*0100000000000000");
        elapse(10);
        assertFalse(box(app, 1).isChecked());
        assertEquals(logged, archive(app));
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertFalse(shadowOf(vibrator).isVibrating());
        receive("+7900", "*0110000000000000");
        elapse(10);
        List<String> archive = archive(app);
        assertTrue(archive.get(20).endsWith("_3  ВХОД"));
        assertTrue(archive.get(21).endsWith("_1  ВХОД"));
        assertTrue(archive.get(22).endsWith("_2  ВХОД"));
    }

    @Test
    public void normFallsBackToTheFirstEntry() {
        inbox();
        receive("+7901", "*1000000000000000");
        receive("+7902", "*0100000000000000");
        Ma21d app = launch();
        elapse(10);
        EditText number = app.findViewById(R.id.editText);
        // Each round first picks entry 2 so box 1 is on, then types 0, 3 (past the two entries) or
        // nothing; each shows entry 1, the newest.
        for (String typed : new String[]{"0", "3", ""}) {
            pick(app, "2");
            assertTrue(box(app, 1).isChecked());
            pick(app, typed);
            assertEquals("1) *0100000000000000 +7902", text(app, R.id.textView));
        }
        assertEquals("1", number.getText().toString());
    }

    /**
     * Opens the list, types the choice and confirms it with a second click of the same button.
     */
    private static void pick(Ma21d app, String typed) {
        click(app, R.id.imageButton3);
        ((EditText) app.findViewById(R.id.editText)).setText(typed);
        click(app, R.id.imageButton3);
    }

    @Test
    public void archiveSurvivesARestart() {
        inbox();
        receive("+7900", "*1000000000000000");
        Ma21d app = launch();
        elapse(10);
        String logged = text(app, R.id.textView2);
        click(app, R.id.imageButton);
        // One imageButton6 click from input 16 wraps to input 1.
        click(app, R.id.imageButton6);
        ((EditText) app.findViewById(R.id.editText2)).setText("Насос");
        click(app, R.id.imageButton5);
        choose(exitDialog(app), android.app.AlertDialog.BUTTON_POSITIVE);
        Ma21d again = launch();
        elapse(10);
        assertEquals("Насос", box(again, 1).getText().toString());
        click(again, R.id.imageButton4);
        String[] lines = text(again, R.id.textView2).split("\r\n");
        // After relaunch the entry logged before exit is second in the archive view.
        assertEquals(logged, lines[1]);
    }
}
