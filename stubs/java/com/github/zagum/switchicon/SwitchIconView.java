// Stand-in for the SwitchIcon library (served by no registry): an icon that starts disabled and
// is drawn faded while disabled.
package com.github.zagum.switchicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SwitchIconView extends ImageView {
    private boolean iconEnabled;

    public SwitchIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIconEnabled(false, false);
    }

    public boolean isIconEnabled() {
        return iconEnabled;
    }

    /**
     * animate is ignored here; the library animates the switch when it is true.
     */
    public void setIconEnabled(boolean enabled, boolean animate) {
        iconEnabled = enabled;
        setAlpha(enabled ? 1f : 0.3f);
    }

    public void switchState(boolean animate) {
        setIconEnabled(!iconEnabled, animate);
    }
}
