package com.ex.e21demo;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.providers.telephony.SmsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the phone's part and no more. It registers the stand-in SMS inbox, puts into
 * it the messages of stubs/inbox.txt (or of the file -Dinbox names; one a line: sender, a space,
 * body; the first line is the oldest), launches Ma21d as the phone would, lets the clock run 30 s,
 * prints the screen and writes it to target/ma21d.png. Run by: mvn -B test -Dtest=Phone
 * (surefire's plain run skips it, as its name is not a test's).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {

    /** Registers the stand-in inbox, as the phone has its own. */
    static void inbox() {
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
    }

    /** A message arrives in the inbox. */
    static void receive(String sender, String body) {
        ContentValues values = new ContentValues();
        values.put("address", sender);
        values.put("body", body);
        values.put("date", System.currentTimeMillis());
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(Uri.parse("content://sms/inbox"), values);
    }

    static Ma21d launch() {
        return Robolectric.buildActivity(Ma21d.class).setup().get();
    }

    static void elapse(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static String text(Ma21d app, int id) {
        return ((TextView) app.findViewById(id)).getText().toString();
    }

    static void click(Ma21d app, int id) {
        app.findViewById(id).performClick();
    }

    static AlertDialog exitDialog(Ma21d app) {
        click(app, R.id.imageButton2);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void choose(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The lines of the archive file. */
    static List<String> archive(Ma21d app) throws IOException {
        return Files.readAllLines(app.getFileStreamPath("arx").toPath());
    }

    /** Checkbox n, 1..16. */
    static CheckBox box(Ma21d app, int n) {
        return (CheckBox) app.findViewById(app.getResources()
                .getIdentifier(n == 1 ? "checkBox" : "checkBox" + n, "id", app.getPackageName()));
    }

    @Test
    public void start() throws IOException {
        inbox();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("inbox", "stubs/inbox.txt")))) {
            String[] message = line.trim().split(" ", 2);
            if (message.length == 2) receive(message[0], message[1]);
        }
        Ma21d app = launch();
        elapse(30);
        System.out.println("textView:  " + text(app, R.id.textView));
        System.out.println("textView3: " + text(app, R.id.textView3));
        System.out.println("textView2: " + text(app, R.id.textView2));
        for (int n = 1; n <= 16; n++) {
            System.out.println((box(app, n).isChecked() ? "[x] " : "[ ] ") + box(app, n).getText());
        }
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        View screen = app.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/ma21d.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
