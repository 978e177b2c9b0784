package com.welleza.faceswap;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MergeResultActivityTest {

    private static MergeResultActivity open() throws Exception {
        // FaceSwapActivity, which opens the result, makes the output folder
        Robolectric.buildActivity(FaceSwapActivity.class, new Intent().putExtra("mode", "merge")).create();
        String result = Base64.encodeToString(Files.readAllBytes(new File(Screens.FACE).toPath()), Base64.DEFAULT);
        return Robolectric.buildActivity(MergeResultActivity.class, new Intent().putExtra("result", result)).setup().get();
    }

    @Test
    public void saveWritesAPngIntoTheOutputFolder() throws Exception {
        MergeResultActivity activity = open();
        activity.findViewById(R.id.buttonSave).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNotNull(Screens.dialog("save success"));
        File[] saved = new File(Environment.getExternalStorageDirectory(), "FaceMagic/output").listFiles();
        assertEquals(1, saved.length);
        byte[] png = Files.readAllBytes(saved[0].toPath());
        assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));
    }

    @Test
    public void shareOffersTheImageThroughAChooser() throws Exception {
        MergeResultActivity activity = open();
        activity.findViewById(R.id.buttonShare).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertNotNull((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
