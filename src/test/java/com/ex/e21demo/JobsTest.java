package com.ex.e21demo;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import static com.ex.e21demo.Phone.*;
import static org.junit.Assert.assertEquals;

/** One test a job of ../shared/JOBS.md, each from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    @Test
    public void firstStartCreatesTheArchive() throws IOException {
        Ma21d app = launch();
        for (int n = 1; n <= 16; n++) assertEquals(n + "  ВХОД", box(app, n).getText().toString());
        assertEquals("АРХИВ СОЗДАН", ShadowToast.getTextOfLatestToast());
        assertEquals(45, archive(app).size());
        assertEquals(text(app, R.id.textView2), app.mCn[20]);
        assertEquals("1.", text(app, R.id.textView3));
        View bar = app.findViewById(R.id.progressBar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        elapse(10);
        assertEquals(View.VISIBLE, bar.getVisibility());
        elapse(10);
        assertEquals(View.INVISIBLE, bar.getVisibility());
    }
}
