// Stand-in for the MorphingButton library (served by no registry): morph() takes the new shape,
// colours, text or icon at once, without animating.
package com.dd.morphingbutton;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Button;

public class MorphingButton extends Button {
    public MorphingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void morph(Params params) {
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, shape(params.colorPressed, params.cornerRadius));
        background.addState(new int[]{}, shape(params.color, params.cornerRadius));
        setBackground(background);
        setText(params.text);
        setCompoundDrawablesWithIntrinsicBounds(params.icon, 0, 0, 0);
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = params.width;
            layoutParams.height = params.height;
            setLayoutParams(layoutParams);
        }
    }

    private static GradientDrawable shape(int color, int cornerRadius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(cornerRadius);
        return drawable;
    }

    public static class Params {
        private int cornerRadius;
        private int width;
        private int height;
        private int color;
        private int colorPressed;
        private int icon;
        private String text = "";

        public static Params create() {
            return new Params();
        }

        /**
         * The duration is dropped in this stub; in the library it sets how long the morph from the
         * old look to the new one takes.
         */
        public Params duration(int duration) {
            return this;
        }

        public Params cornerRadius(int cornerRadius) {
            this.cornerRadius = cornerRadius;
            return this;
        }

        public Params width(int width) {
            this.width = width;
            return this;
        }

        public Params height(int height) {
            this.height = height;
            return this;
        }

        public Params color(int color) {
            this.color = color;
            return this;
        }

        public Params colorPressed(int colorPressed) {
            this.colorPressed = colorPressed;
            return this;
        }

        public Params icon(int icon) {
            this.icon = icon;
            return this;
        }

        public Params text(String text) {
            this.text = text;
            return this;
        }
    }
}
