package com.welleza.faceswap;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void firstUseShowsFourSlidesAndTheLastOneStartsHome() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.pager);
        View start = activity.findViewById(R.id.button_start);
        assertEquals(4, pager.getAdapter().getCount());
        // the page dots sit below the hint
        assertTrue(pager.findViewById(R.id.landing_txt_hint).getBottom() <= activity.findViewById(R.id.indicator).getTop());

        pager.setCurrentItem(2, false);
        assertEquals(View.INVISIBLE, start.getVisibility());
        assertEquals(activity.getResources().getIntArray(R.array.landing_bg)[2],
                ((ColorDrawable) activity.findViewById(R.id.landing_backgrond).getBackground()).getColor());
        pager.setCurrentItem(3, false);
        assertEquals(View.VISIBLE, start.getVisibility());

        start.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("no", activity.getSharedPreferences("isFirstUse", 0).getString("isFirst", null));
        assertEquals(StartActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void returningUserGoesStraightHome() {
        RuntimeEnvironment.getApplication().getSharedPreferences("isFirstUse", Context.MODE_PRIVATE)
                .edit().putString("isFirst", "no").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(StartActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
