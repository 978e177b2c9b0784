/*
 * Robolectric tests of the template picker. Each test seeds the synced template names, opens the
 * picker in a mode, scrolls its list to a card and taps it, then reads the result the picker set.
 * As these tests expect, a name with the _20 suffix shows as a 20-coin card and the others as
 * Free. A free pick returns the URL and position; a paid one also returns the price, but only when
 * the saved coins cover it.
 */
package com.welleza.faceswap;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.github.zagum.switchicon.SwitchIconView;
import com.welleza.faceswap.util.HttpRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelectTemplateActivityTest {

    @Before
    public void syncedNames() {
        // Runs before each test. The cards come from these comma-separated lists in the
        // imageUrlCache preferences: 3 fashion, 2 sports and 2 group cards, not fetched from a
        // server. commit writes synchronously, before any activity opens.
        RuntimeEnvironment.getApplication().getSharedPreferences("imageUrlCache", 0).edit()
                .putString("fashion", "fashion1.jpg,fashion2.jpg,fashion3_20.jpg")
                .putString("sports", "sports1.jpg,sports2_20.jpg")
                .putString("group", "group1.jpg,group2_20.jpg").commit();
    }

    private static SelectTemplateActivity open(String mode) {
        // setup takes the activity through create, start and resume with the mode and starting
        // position in its intent.
        return Robolectric.buildActivity(SelectTemplateActivity.class,
                new Intent().putExtra("mode", mode).putExtra("currentPosition", 0)).setup().get();
    }

    private static View card(SelectTemplateActivity activity, int position) {
        // Idles 400 ms first so the work after opening, such as the first layout, has run. The
        // scroll plus another 100 ms then binds the wanted card, since
        // findViewHolderForAdapterPosition gives null for a position that is not laid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tap(SelectTemplateActivity activity, int position) {
        card(activity, position).findViewById(R.id.imageView).performClick();
        // Idling lets the tap's posted work, such as finishing with a result or showing the coins
        // dialog, run before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void categoriesShowTheirCardsAndAFreeCardIsReturned() {
        SelectTemplateActivity activity = open("merge");
        // fashion1.jpg is card 1 of 3 and has no price suffix, so it shows Free.
        assertEquals("1/3\nFree\n", Screens.text(card(activity, 0)));
        ImageView blur = activity.findViewById(R.id.blurView);
        // Layer 1 of the blur's transition stands for the current background; once the list
        // settles on card 1 a new drawable takes its place, so only identity is compared.
        Drawable background = ((TransitionDrawable) blur.getDrawable()).findDrawableByLayerId(1);
        // the background follows the list once it comes to rest
        ((RecyclerView) activity.findViewById(R.id.recyclerView)).smoothScrollToPosition(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotSame(background, ((TransitionDrawable) blur.getDrawable()).findDrawableByLayerId(1));

        SwitchIconView fashion = activity.findViewById(R.id.switchIconFashion);
        // switchIconFashion1 is the sports switch. Clicking it turns sports on and fashion off,
        // and the list then holds sports, whose second card sports2_20.jpg shows 20 coins.
        SwitchIconView sports = activity.findViewById(R.id.switchIconFashion1);
        sports.performClick();
        assertTrue(sports.isIconEnabled());
        assertFalse(fashion.isIconEnabled());
        assertEquals("2/2\n20coins\n", Screens.text(card(activity, 1)));

        // The first sports card is free, so the picker finishes with its URL and position 0 and
        // without a price extra.
        tap(activity, 0);
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(HttpRequest.server() + "FaceMagic/sports/sports1.jpg", result.getStringExtra("imagePath"));
        assertEquals(0, result.getIntExtra("imagePosition", -1));
        assertFalse(result.hasExtra("price"));

        SelectTemplateActivity group = open("group");
        // Group mode hides the category row but still lists the group folder's two cards.
        assertEquals(View.INVISIBLE, group.findViewById(R.id.categoryLayout).getVisibility());
        assertEquals("2/2\n20coins\n", Screens.text(card(group, 1)));
    }

    @Test
    public void aPaidCardNeedsEnoughCoins() {
        // 19 coins is one short of the 20-coin third fashion card, fashion3_20.jpg, so the tap
        // keeps the picker open and shows the coins dialog.
        RuntimeEnvironment.getApplication().getSharedPreferences("coins", 0).edit().putInt("coinsNum", 19).commit();
        SelectTemplateActivity poor = open("merge");
        tap(poor, 2);
        assertFalse(poor.isFinishing());
        assertNotNull(Screens.dialog("coins not enough"));

        RuntimeEnvironment.getApplication().getSharedPreferences("coins", 0).edit().putInt("coinsNum", 20).commit();
        // With exactly 20 coins the same tap finishes the picker, and the result carries price 20
        // and position 2.
        SelectTemplateActivity rich = open("merge");
        tap(rich, 2);
        assertTrue(rich.isFinishing());
        assertEquals(20, shadowOf(rich).getResultIntent().getIntExtra("price", 0));
        assertEquals(2, shadowOf(rich).getResultIntent().getIntExtra("imagePosition", -1));
    }
}
