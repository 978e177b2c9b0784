/*
 * Shows a first-run intro carousel. A ViewPager holds pages built from three parallel resource
 * arrays, and a circle indicator follows it. While the user drags, the background colour blends
 * between pages, and a morphing start button appears on the fourth page. Pressing the button
 * morphs it into a tick, then after 500 ms stores the first-use flag and opens StartActivity. A
 * returning user with no "result" extra is sent to StartActivity at once. Page transforms fade and
 * slide each page's views through two helpers, which depend on the SDK level and on a flag kept
 * across instance state.
 */
package com.welleza.faceswap;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dd.morphingbutton.MorphingButton;

public class MainActivity extends AppCompatActivity {
    public static final String APP_VERSION = "1.0.4";

    /**
     * Backed by the "isFirstUse" preferences file, whose "isFirst" key decides whether this screen
     * shows the intro or hands off at once.
     */
    private SharedPreferences sharedPreferences;
    private static final String SAVING_STATE_SLIDER_ANIMATION = "SliderAnimationSavingState";

    /**
     * Gates the transform helpers: while true, setAlpha and setTranslationX do nothing. It is kept
     * across recreation under SAVING_STATE_SLIDER_ANIMATION.
     */
    private boolean isSliderAnimation = false;

    private MorphingButton buttonStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = getSharedPreferences("isFirstUse", MODE_PRIVATE);

        Window w = getWindow();
        // Set before setContentView so the layout draws behind a see-through status bar.
        w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        setContentView(R.layout.activity_main);

        //判断是否第一次使用，若不是，那判断是否有后续action需要进行，如果都没有则进入Home界面
        String isFirst = sharedPreferences.getString("isFirst", "null");

        Intent it = getIntent();
        // A non-empty "result" extra keeps even a returning user on this screen instead of
        // skipping ahead.
        String mergeResultStr = it.getStringExtra("result");

        // "isFirst" reads "null" until the start button has been pressed once, so only returning
        // users with no "result" extra skip straight to StartActivity; finish() does not
        // return, so the rest of onCreate still runs before the activity closes.
        if (isFirst.equals("no") && (mergeResultStr == null || mergeResultStr.equals("")) ) {
            Intent intent = new Intent(MainActivity.this, StartActivity.class);
            startActivity(intent);
            finish();
        }

        ViewPager pager = findViewById(R.id.pager);
        // The three arrays are parallel: entry i of icons, titles and hints makes page i. The page
        // count comes from the icons array alone.
        ViewPagerAdapter adapter = new ViewPagerAdapter(R.array.icons, R.array.titles, R.array.hints);
        pager.setAdapter(adapter);

        CirclePageIndicator indicator = findViewById(R.id.indicator);
        indicator.setViewPager(pager);

        buttonStart = findViewById(R.id.button_start);
        // A duration of 0 applies the square look at once instead of animating into it.
        morphToSquare(buttonStart, 0);

        buttonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                morphToSuccess(buttonStart);
            }
        });

        pager.setPageTransformer(true, new CustomPageTransformer());

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) { }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Each scroll step blends the colour of page position into page position+1 by
                // positionOffset; with 4 colours, page 3 at offset 0.5 mixes colour 3 with colour
                // 0, since the index wraps by modulo.
                View view = findViewById(R.id.landing_backgrond);
                int[] backgrounds = getResources().getIntArray(R.array.landing_bg);

                ColorShades shades = new ColorShades();
                int colorFrom = backgrounds[position % backgrounds.length];
                int colorTo = backgrounds[(position + 1) % backgrounds.length];
                shades.setFromColor(colorFrom).setToColor(colorTo).setShade(positionOffset);
                view.setBackgroundColor(shades.generate());

                // position is the leftmost visible page. The button therefore shows while resting
                // on page 3 or dragging from it to the right. It hides when dragging from 3 back
                // toward 2, which reports position 2.
                if(position==3){
                    buttonStart.setVisibility(View.VISIBLE);
                }else{
                    buttonStart.setVisibility(View.INVISIBLE);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });
    }

    /**
     * Holds each page frame still and fades it, while its title and hint slide with the drag. For
     * page = -0.5 on a page w wide, the frame gets translationX +0.5w, which cancels the pager's
     * own shift. The text gets -0.5w, so it moves as a normal page would, and all three views take
     * alpha 0.5. Pages beyond -1 or 1 are left untouched.
     */
    public class CustomPageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View view, float page) {

            int pageWidth = view.getWidth();

            View slide = view.findViewById(R.id.landing_img_slide);
            View hint = view.findViewById(R.id.landing_txt_hint);
            View title = view.findViewById(R.id.landing_txt_title);

            if (page < -1) {
                // pages far off to the left are left as they are

            } else if (page <= 0) {
                setTranslationX(view, -page * pageWidth);

                // Title and hint share this single null check on hint, so a page layout with a
                // hint must also have a title.
                if (hint != null) {
                    setTranslationX(hint, page * pageWidth);
                    setTranslationX(title, page * pageWidth);
                    setAlpha(hint, page + 1);
                    setAlpha(title, page + 1);
                }

                if (slide != null) {
                    setAlpha(slide, page + 1);
                }

            } else if (page <= 1) {
                // Uses the same offsets as the left side; only alpha mirrors, falling from 1 at
                // page 0 to 0 at page 1.
                setTranslationX(view, -page * pageWidth);

                if (hint != null) {
                    setTranslationX(hint, page * pageWidth);
                    setTranslationX(title, page * pageWidth);
                    setAlpha(hint, 1 - page);
                    setAlpha(title, 1 - page);

                }

                if (slide != null) {
                    setAlpha(slide, 1 - page);
                }

            }
        }

    }

    public class ViewPagerAdapter extends PagerAdapter {
        private int iconResId;
        private int titleArrayResId;
        private int hintArrayResId;

        public ViewPagerAdapter(int iconResId, int titleArrayResId, int hintArrayResId) {
            this.iconResId = iconResId;
            this.titleArrayResId = titleArrayResId;
            this.hintArrayResId = hintArrayResId;
        }

        @Override
        public int getCount() {
            // The count is the icon array's length, so the title and hint arrays must be at least
            // as long or instantiateItem fails on indexing.
            int[] icons = getResources().getIntArray(iconResId);
            return icons.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The TypedArray is recycled as soon as the one drawable has been read.
            TypedArray icons = getResources().obtainTypedArray(iconResId);
            Drawable icon = icons.getDrawable(position);
            icons.recycle();
            String title = getResources().getStringArray(titleArrayResId)[position];
            String hint = getResources().getStringArray(hintArrayResId)[position];

            // Inflated with attachToRoot false and then added by hand, so the returned view is
            // itself the page key that isViewFromObject compares by identity.
            View view = getLayoutInflater().inflate(R.layout.viewpager_item, container, false);

            ImageView imgSlider = view.findViewById(R.id.landing_img_slide);
            TextView txtTitle = view.findViewById(R.id.landing_txt_title);
            TextView txtHint = view.findViewById(R.id.landing_txt_hint);

            imgSlider.setImageDrawable(icon);
            txtTitle.setText(title);
            txtHint.setText(hint);

            container.addView(view);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast needs the viewpager_item root to be a RelativeLayout; any other root throws
            // ClassCastException here.
            container.removeView((RelativeLayout) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    private void setAlpha(View v, float alpha) {
        // Both helpers do nothing below Honeycomb, which lacks these View setters, and whenever
        // isSliderAnimation is true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && !isSliderAnimation) {
            v.setAlpha(alpha);
        }
    }

    private void setTranslationX(View v, float translationX) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && !isSliderAnimation) {
            v.setTranslationX(translationX);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        if (outState != null) {
            // Written before calling super so the flag is in the bundle. On restore it is read
            // back with a false default.
            outState.putBoolean(SAVING_STATE_SLIDER_ANIMATION, isSliderAnimation);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            isSliderAnimation = savedInstanceState.getBoolean(SAVING_STATE_SLIDER_ANIMATION, false);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }


    private void morphToSuccess(final MorphingButton btnMorph) {
        MorphingButton.Params circle = MorphingButton.Params.create()
                .duration(500)
                .cornerRadius(dimen(R.dimen.btncheight))
                .width(dimen(R.dimen.btncwidth))
                .height(dimen(R.dimen.btncheight))
                .color(color(R.color.light_cyan))
                .colorPressed(color(R.color.light_cyan))
                .icon(R.drawable.ic_done_white_18dp);
        btnMorph.morph(circle);

        // Waits as long as the 500 ms morph. It then writes isFirst = "no" with commit, so the
        // flag is stored before leaving, opens StartActivity and finishes this screen.
        buttonStart.postDelayed(new Runnable() {
            @Override
            public void run() {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("isFirst", "no");
                editor.commit();

                Intent intent = new Intent(MainActivity.this, StartActivity.class);
                startActivity(intent);
                finish();
            }
        }, 500);

    }

    private void morphToSquare(final MorphingButton btnMorph, int duration) {
        MorphingButton.Params square = MorphingButton.Params.create()
                .duration(duration)
                .width(dimen(R.dimen.btnwidth))
                .height(dimen(R.dimen.btnheight))
                .color(color(R.color.touming))
                .colorPressed(color(R.color.touming))
                .text("开始体验");
        btnMorph.morph(square);
    }

    public int dimen(@DimenRes int resId) {
        // Truncates the pixel size toward zero, e.g. 48.7 px becomes 48.
        return (int) getResources().getDimension(resId);
    }

    public int color(@ColorRes int resId) {
        return getResources().getColor(resId);
    }

}
