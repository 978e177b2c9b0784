package com.welleza.faceswap;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ScoreActivityTest {

    @Test
    public void scoreShowsSexAgeAndBeauty() throws Exception {
        ScoreActivity activity = Robolectric.buildActivity(ScoreActivity.class).setup().get();
        final ImageView face = activity.findViewById(R.id.facescore_imageview);
        final Drawable placeholder = face.getDrawable();
        Screens.pickFace(activity, R.id.fab_FaceScore, Screens.FACE, Activity.RESULT_OK);
        Screens.waitFor(() -> face.getDrawable() != placeholder);
        activity.findViewById(R.id.scorebtnstart).performClick();
        Screens.waitFor(() -> Screens.dialog("Beauty Score: ") != null);
        String shown = Screens.text(Screens.dialog("Beauty Score: ").getWindow().getDecorView());
        assertTrue(shown, shown.matches("(?s).*Prediction Sex: (Female|Male)\nPrediction Age: \\d+\nBeauty Score: \\d+.*"));
    }

    @Test
    public void withoutAFaceStartAsksAndAFlatImageGivesTheServersError() throws Exception {
        ScoreActivity activity = Robolectric.buildActivity(ScoreActivity.class).setup().get();
        activity.findViewById(R.id.scorebtnstart).performClick();
        assertNotNull(Screens.dialog("Select face image!"));

        File flat = new File(activity.getCacheDir(), "flat.jpg");
        Bitmap bitmap = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        FileOutputStream out = new FileOutputStream(flat);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        Screens.pickFace(activity, R.id.fab_FaceScore, flat.getPath(), Activity.RESULT_OK);
        activity.findViewById(R.id.scorebtnstart).performClick();
        Screens.waitFor(() -> Screens.dialog("No face found") != null);
    }

    @Test
    public void aScoreDialogWithoutAButtonListenerStillCloses() {
        ScoreActivity activity = Robolectric.buildActivity(ScoreActivity.class).setup().get();
        ScoreDialog dialog = new ScoreDialog.Builder(activity).setMessage("Beauty Score: 80").create();
        dialog.show();
        dialog.findViewById(R.id.dialog_button).performClick();
        assertFalse(dialog.isShowing());
    }
}
