package com.welleza.faceswap;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FaceSwapActivityTest {

    private static FaceSwapActivity open(String mode) {
        return Robolectric.buildActivity(FaceSwapActivity.class, new Intent().putExtra("mode", mode)).setup().get();
    }

    private static void chooseTemplate(FaceSwapActivity activity, String url, int price) {
        activity.findViewById(R.id.fab_add1).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SelectTemplateActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(activity).receiveResult(picker, 1, new Intent().putExtra("imagePath", url)
                .putExtra("imagePosition", 0).putExtra("price", price));
    }

    /** Presses START and returns the result image the server made. */
    private static Bitmap start(FaceSwapActivity activity) throws Exception {
        final ShadowActivity shadow = shadowOf(activity);
        while (shadow.getNextStartedActivity() != null) { }
        activity.findViewById(R.id.btnstart).performClick();
        Screens.waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent result = shadow.getNextStartedActivity();
        assertEquals(MergeResultActivity.class.getName(), result.getComponent().getClassName());
        byte[] jpeg = Base64.decode(result.getStringExtra("result"), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    @Test
    public void mergeSwapsTheFaceIntoThePaidTemplateAndChargesIt() throws Exception {
        SharedPreferences coins = RuntimeEnvironment.getApplication().getSharedPreferences("coins", 0);
        coins.edit().putInt("coinsNum", 50).commit();
        String url = Screens.syncedTemplate("fashion/fashion3_20.jpg");
        FaceSwapActivity activity = open("merge");
        // the hidden switch's word goes with it
        assertEquals(0, ((View) activity.findViewById(R.id.switchIconLeft).getParent()).getWidth());
        chooseTemplate(activity, url, 20);
        Screens.pickFace(activity, R.id.fab_add2, Screens.FACE, Activity.RESULT_OK);

        Bitmap result = start(activity);
        assertEquals(120, result.getWidth());
        assertEquals(160, result.getHeight());
        assertEquals(30, coins.getInt("coinsNum", 0));
    }

    @Test
    public void groupSwitchesChooseWhichFaceIsReplaced() throws Exception {
        String url = Screens.syncedTemplate("group/group1.jpg");
        FaceSwapActivity activity = open("group");
        View startButton = activity.findViewById(R.id.btnstart);
        assertTrue(startButton.getBottom() <= ((View) startButton.getParent()).getHeight());
        chooseTemplate(activity, url, 0);
        Screens.pickFace(activity, R.id.fab_add2, Screens.FACE, Activity.RESULT_OK);
        Bitmap right = start(activity);

        activity.findViewById(R.id.switchIconLeft).performClick();
        Screens.pickFace(activity, R.id.fab_add2, Screens.FACE, Activity.RESULT_OK);
        Bitmap left = start(activity);

        // each result replaces its side's face and leaves the other as the template has it
        Bitmap template = BitmapFactory.decodeFile("stubs/server/data/FaceMagic/group/group1.jpg");
        assertTrue(near(template, right, 10) && !near(template, right, 130));
        assertTrue(!near(template, left, 10) && near(template, left, 130));
    }

    private static boolean near(Bitmap a, Bitmap b, int x) {
        int p = a.getPixel(x, 10), q = b.getPixel(x, 10);
        return Math.abs((p & 0xFF) - (q & 0xFF)) + Math.abs((p >> 8 & 0xFF) - (q >> 8 & 0xFF))
                + Math.abs((p >> 16 & 0xFF) - (q >> 16 & 0xFF)) < 40;
    }

    @Test
    public void startWithoutBothImagesAsksForThem() {
        FaceSwapActivity activity = open("merge");
        Screens.pickFace(activity, R.id.fab_add2, Screens.FACE, Activity.RESULT_CANCELED);
        activity.findViewById(R.id.btnstart).performClick();
        assertNotNull(Screens.dialog("Select template and face image!"));
    }
}
