/*
 * Drives Ma21d through its jobs with the Phone helpers: a test registers the inbox before it
 * receives messages, launches the activity, advances the main looper in 10-second steps and clicks
 * buttons, then checks texts, checkboxes, toasts, the vibrator and the archive lines. Messages
 * received before launch wait in the inbox for the first step.
 */
package com.ex.e21demo;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.List;

import static com.ex.e21demo.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One test a job of ../shared/JOBS.md, each from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    @Test
    public void firstStartCreatesTheArchive() throws IOException {
        Ma21d app = launch();
        // A fresh start labels each box with its number, two spaces and "ВХОД", and writes a
        // 45-line archive.
        for (int n = 1; n <= 16; n++) assertEquals(n + "  ВХОД", box(app, n).getText().toString());
        assertEquals("АРХИВ СОЗДАН", ShadowToast.getTextOfLatestToast());
        assertEquals(45, archive(app).size());
        assertEquals(text(app, R.id.textView2), app.mCn[20]);
        assertEquals("1.", text(app, R.id.textView3));
        View bar = app.findViewById(R.id.progressBar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The bar still shows after 10 s and is hidden by 20 s.
        elapse(10);
        assertEquals(View.VISIBLE, bar.getVisibility());
        elapse(10);
        assertEquals(View.INVISIBLE, bar.getVisibility());
    }

    @Test
    public void pollsTheInboxFromTheSecondTick() {
        inbox();
        receive("+491511234567890", "*1000000000000000");
        Ma21d app = launch();
        // The inbox is not read at launch; by the first 10-second step textView3 reads "2." and
        // textView shows number, body and sender.
        assertEquals("", text(app, R.id.textView));
        elapse(10);
        assertEquals("2.", text(app, R.id.textView3));
        assertEquals("1) *1000000000000000 +491511234567890", text(app, R.id.textView));
        // Even n sends from +7901 and odd n from +7902; newest first, entry 21 is the one with n =
        // 1, and the blank line after it ends the list although the inbox holds 23.
        for (int n = 0; n < 22; n++) receive(n % 2 == 0 ? "+7901" : "+7902", "*0000000000000000");
        elapse(10);
        click(app, R.id.imageButton3);
        assertTrue(text(app, R.id.textView2).contains("21) *0000000000000000  +7902\r\n \r\n"));
        // After 1000 s in all, textView3 is back at "1.".
        elapse(980);
        assertEquals("1.", text(app, R.id.textView3));
    }

    @Test
    public void showsAndLogsANewMessage() throws IOException {
        inbox();
        Ma21d app = launch();
        receive("+7900", "*1000000000000000");
        elapse(10);
        receive("+7900", "*1100000000000000");
        elapse(10);
        assertEquals("1) *1100000000000000 +7900", text(app, R.id.textView));
        assertTrue(box(app, 1).isChecked() && box(app, 2).isChecked() && !box(app, 3).isChecked());
        String logged = text(app, R.id.textView2);
        assertTrue(logged.endsWith("_2  ВХОД"));
        assertEquals(logged, archive(app).get(20));
        assertEquals("АРХИВ ЗАПИСАН ", ShadowToast.getTextOfLatestToast());
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(1600, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void renamesInputs() throws IOException {
        Ma21d app = launch();
        click(app, R.id.imageButton);
        EditText name = app.findViewById(R.id.editText2);
        assertEquals(View.VISIBLE, app.findViewById(R.id.imageButton5).getVisibility());
        assertEquals("16  ВХОД", name.getText().toString());
        click(app, R.id.imageButton6);
        assertEquals("1  ВХОД", name.getText().toString());
        click(app, R.id.imageButton6);
        name.setText("Насос");
        click(app, R.id.imageButton5);
        assertEquals("Насос", box(app, 2).getText().toString());
        assertEquals("Насос", archive(app).get(2));
        assertEquals("ФАЙЛ ЗАПИСАН", ShadowToast.getTextOfLatestToast());
        // imageButton toggles the editor, so a second click hides it.
        click(app, R.id.imageButton);
        assertEquals(View.INVISIBLE, name.getVisibility());
    }

    @Test
    public void viewsTheArchive() {
        Ma21d app = launch();
        String last = text(app, R.id.textView2);
        // imageButton4 swaps textView2 to a 25-line archive view headed by the newest log entry,
        // and a second click swaps it back.
        click(app, R.id.imageButton4);
        String[] lines = text(app, R.id.textView2).split("\r\n");
        assertEquals(25, lines.length);
        assertEquals(last, lines[0]);
        assertEquals("20  ВХОД", lines[1]);
        click(app, R.id.imageButton4);
        assertEquals(last, text(app, R.id.textView2));
    }

    @Test
    public void picksASender() {
        inbox();
        receive("+7901", "*1000000000000000");
        receive("+7902", "*0100000000000000");
        Ma21d app = launch();
        elapse(10);
        // The list is newest first with two spaces before the sender; picking entry 2 shows it
        // with one space and applies its body to box 1.
        click(app, R.id.imageButton3);
        EditText number = app.findViewById(R.id.editText);
        assertEquals(View.VISIBLE, number.getVisibility());
        assertEquals("1", number.getText().toString());
        assertTrue(text(app, R.id.textView2).startsWith(
                "1) *0100000000000000  +7902\r\n2) *1000000000000000  +7901\r\n"));
        number.setText("2");
        click(app, R.id.imageButton3);
        assertEquals("2) *1000000000000000 +7901", text(app, R.id.textView));
        assertTrue(box(app, 1).isChecked());
    }

    @Test
    public void exitMenu() throws IOException {
        Ma21d app = launch();
        AlertDialog dialog = exitDialog(app);
        assertEquals("ACME GSM demo4", shadowOf(dialog).getTitle().toString());
        assertEquals("ЗАКОНЧИТЬ РАБОТУ ?", shadowOf(dialog).getMessage().toString());
        choose(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(app.isFinishing());
        choose(exitDialog(app), AlertDialog.BUTTON_NEUTRAL);
        List<String> archive = archive(app);
        assertEquals("*0000000000000000", archive.get(0));
        for (int n = 20; n < 45; n++) assertEquals("", archive.get(n));
        choose(exitDialog(app), AlertDialog.BUTTON_POSITIVE);
        assertTrue(app.isFinishing());
        // No step advances textView3 after finishing, and an activity built and then destroyed
        // stays at "1." too.
        elapse(20);
        assertEquals("1.", text(app, R.id.textView3));
        ActivityController<Ma21d> back = Robolectric.buildActivity(Ma21d.class).setup();
        back.pause().stop().destroy();
        elapse(20);
        assertEquals("1.", text(back.get(), R.id.textView3));
    }
}
