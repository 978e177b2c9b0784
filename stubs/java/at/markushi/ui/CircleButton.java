// Stand-in for the CircleButton library (served by no registry): an image button as a plain
// ImageView.
package at.markushi.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircleButton extends ImageView {
    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
