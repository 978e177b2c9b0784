// Stand-in for the QMUI library (served by no registry): asks for dark status bar icons.
package com.qmuiteam.qmui.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;

public class QMUIStatusBarHelper {
    public static boolean setStatusBarLightMode(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        return true;
    }
}
