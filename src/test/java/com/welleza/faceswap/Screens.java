/*
 * Shared helpers for the Robolectric tests. waitFor drains the main looper between polls, so work
 * posted back from background threads gets to run. texts and text flatten a view tree into its
 * TextViews and their joined text, and dialog and click build on them to find a shown dialog and
 * press a labelled view in it. syncedTemplate and pickFace chain these calls to drive Home's
 * template sync and a screen's album pick from the outside.
 */
package com.welleza.faceswap;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welleza.faceswap.util.HttpRequest;
import com.welleza.faceswap.util.ImageCache;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers: waiting for the server's replies, and reading and clicking what a screen shows. */
class Screens {
    /**
     * Polls up to 400 times, 50 ms apart, which is about 20 seconds in all. Idling the main looper
     * before each check lets results posted to the main thread land first. After the last try the
     * condition is asserted once more, so a timeout fails the test instead of returning quietly.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.call());
    }

    /**
     * Walks the tree depth first, parent before children, so the list keeps layout order. Buttons
     * are included, since Button extends TextView.
     */
    static List<TextView> texts(View view) {
        List<TextView> found = new ArrayList<>();
        if (view instanceof TextView) {
            found.add((TextView) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return found;
    }

    /**
     * Each text is followed by a newline, so a card showing 1/3 and Free gives 1/3, newline, Free,
     * newline; the tests compare against exactly that shape.
     */
    static String text(View view) {
        StringBuilder all = new StringBuilder();
        for (TextView t : texts(view)) {
            all.append(t.getText()).append('\n');
        }
        return all.toString();
    }

    /** The newest showing dialog whose text contains the given words, or null. */
    static Dialog dialog(String words) {
        // Searches from the end of the list, so the newest matching dialog wins over an older one
        // with the same words; isShowing skips dialogs no longer on screen.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog d = dialogs.get(i);
            if (d.isShowing() && text(d.getWindow().getDecorView()).contains(words)) {
                return d;
            }
        }
        return null;
    }

    static void click(Dialog dialog, String words) {
        for (TextView t : texts(dialog.getWindow().getDecorView())) {
            // Unlike dialog's substring match, the label must match exactly, and the first match
            // in tree order is pressed. Idling afterwards runs what the click posted; a missing
            // label fails with an AssertionError naming it.
            if (t.getText().toString().equals(words)) {
                t.performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no " + words);
    }

    /** The template's URL, after Home's template sync has put it in the disk cache. */
    static String syncedTemplate(String folderAndName) throws Exception {
        // The URL has the form the cache is checked against: server base, then FaceMagic/, then
        // folder and name, e.g. funny/funny1.jpg. Setting up StartActivity starts the sync, and
        // waitFor returns once that image is on disk.
        final String url = HttpRequest.server() + "FaceMagic/" + folderAndName;
        Robolectric.buildActivity(StartActivity.class).setup();
        waitFor(() -> new ImageCache(RuntimeEnvironment.getApplication()).getCacheImage(url) != null);
        return url;
    }

    /** Picks the image file from the album through the screen's add button. */
    static void pickFace(Activity activity, int addButton, String file, int resultCode) {
        activity.findViewById(addButton).performClick();
        click(dialog("Pick from Album"), "Pick from Album");
        // The album pick goes out as an intent for a result; it is answered with a file URI for
        // the given path and with the caller's result code, which need not be RESULT_OK.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, resultCode, new Intent().setData(Uri.fromFile(new File(file))));
    }

    /**
     * Relative to the working directory the tests run in.
     */
    static final String FACE = "stubs/server/data/FaceMagic/funny/funny1.jpg";
}
