package com.welleza.faceswap;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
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

    /** A media store that takes no new image, as one the app may not write to. */
    public static class RefusingMediaStore extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void shareThatTheMediaStoreRefusesSaysSo() throws Exception {
        Robolectric.setupContentProvider(RefusingMediaStore.class, MediaStore.AUTHORITY);
        MergeResultActivity activity = open();
        activity.findViewById(R.id.buttonShare).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNotNull(Screens.dialog("share fail"));
    }
}
