package com.welleza.faceswap;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: Robolectric, as the Android host, starts the launcher activity that
 * the manifest names, resumes it and prints the texts and buttons in view.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherExample {
    @Test
    public void start() throws Exception {
        String app = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(app);
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("== " + launcher.getSimpleName() + " ==");
        for (TextView view : Screens.texts(activity.getWindow().getDecorView())) {
            if (view.isShown() && view.getGlobalVisibleRect(new Rect()) && view.getText().length() > 0) {
                System.out.println((view instanceof Button ? "[button] " : "") + view.getText());
            }
        }
    }
}
