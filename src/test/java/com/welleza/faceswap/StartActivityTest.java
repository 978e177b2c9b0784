/*
 * Robolectric tests of Home. Its buttons and menu must open the right screens, and back must ask
 * before closing. The removeAd preference hides the banner, and the server's replies drive the
 * update dialog and the template sync. State is set through the coins and imageUrlCache
 * preferences, and a fresh StartActivity is built after each change, because the tests expect
 * these values to be read when the screen is created. Tests that depend on the network poll with
 * Screens.waitFor. The last test points the faceswap.server system property at a local HttpServer
 * to control what the sync receives.
 */
package com.welleza.faceswap;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.welleza.faceswap.util.HttpRequest;
import com.welleza.faceswap.util.ImageCache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /**
     * Writes the balance and the removeAd flag in one commit; these tests use yes to turn ads off
     * and no to keep them.
     */
    private static void coins(int coinsNum, String removeAd) {
        RuntimeEnvironment.getApplication().getSharedPreferences("coins", 0).edit()
                .putInt("coinsNum", coinsNum).putString("removeAd", removeAd).commit();
    }

    /**
     * Returns the intent the click started, or null if it started none. Each call takes the next
     * intent from the shadow's queue, so it must directly follow its own click.
     */
    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void buttonsOpenFaceSwapFaceScoreAndGroupPhoto() {
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals("FACE MAGIC", home.getSupportActionBar().getTitle());

        // The FaceSwap and group-photo buttons both open FaceSwapActivity and differ only in the
        // mode extra, merge or group; fab_aboutApp is the group-photo button.
        Intent swap = click(home, R.id.fab_faceswap);
        assertEquals(FaceSwapActivity.class.getName(), swap.getComponent().getClassName());
        assertEquals("merge", swap.getStringExtra("mode"));
        assertEquals(ScoreActivity.class.getName(), click(home, R.id.fab_facescore).getComponent().getClassName());
        Intent group = click(home, R.id.fab_aboutApp);
        assertEquals(FaceSwapActivity.class.getName(), group.getComponent().getClassName());
        assertEquals("group", group.getStringExtra("mode"));
    }

    @Test
    public void menuOpensCoinsAndAbout() {
        coins(40, "no");
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.action_offers);
        Intent offers = shadowOf(home).getNextStartedActivity();
        // Robolectric records started activities without launching them, so CoinsActivity is built
        // by hand from the captured intent. Its content should read Coins: 40 and Ads on, from
        // removeAd no.
        CoinsActivity coins = Robolectric.buildActivity(CoinsActivity.class, offers).setup().get();
        assertEquals("Coins: 40\nAds on\n", Screens.text(coins.findViewById(android.R.id.content)));

        shadowOf(home).clickMenuItem(R.id.action_about);
        // The trailing newline shows that nothing follows the version while ads are on.
        assertNotNull(Screens.dialog("FaceMagic v1.0.4\n"));

        coins(40, "yes");
        home = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.action_about);
        // A new Home reads removeAd yes, and the version line gains (No Ad).
        assertNotNull(Screens.dialog("FaceMagic v1.0.4(No Ad)"));
    }

    @Test
    public void backAsksAndOnlyOkCloses() {
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Back only opens the exit dialog. Cancel leaves Home open; only OK finishes it.
        pressBack(home);
        assertFalse(home.isFinishing());
        Screens.click(Screens.dialog("Do you want to exit"), "Cancel");
        assertFalse(home.isFinishing());

        pressBack(home);
        Screens.click(Screens.dialog("Do you want to exit"), "OK");
        assertTrue(home.isFinishing());
    }

    private static void pressBack(Activity activity) {
        // Sends both the down and the up event, as a real key press does, so back handling on
        // either one is exercised.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void removeAdHidesTheBanner() {
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        // With no removeAd flag written the banner shows; after removeAd yes a fresh Home sets it
        // to GONE.
        assertEquals(View.VISIBLE, home.findViewById(R.id.adView).getVisibility());

        coins(0, "yes");
        home = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(View.GONE, home.findViewById(R.id.adView).getVisibility());
        // with no interstitial made, returning from a screen must still work
        shadowOf(home).receiveResult(click(home, R.id.fab_faceswap), Activity.RESULT_OK, null);
        assertFalse(home.isFinishing());
    }

    @Test
    public void aNewVersionOffersTheUpdate() throws Exception {
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Home checks the server's version information when it starts, so the dialog appears only
        // after the reply arrives; the release notes come from that reply.
        Screens.waitFor(() -> Screens.dialog("New Version") != null);
        Dialog update = Screens.dialog("New Version");
        assertTrue(Screens.text(update.getWindow().getDecorView()).contains("New templates and a faster face swap."));
        // the stand-in's update is not forced, so Cancel keeps Home open
        Screens.click(update, "Cancel");
        assertFalse(home.isFinishing());

        home = Robolectric.buildActivity(StartActivity.class).setup().get();
        Screens.waitFor(() -> Screens.dialog("New Version") != null);
        // Update opens the server's base URL with ACTION_VIEW. Once that activity returns a
        // result, Home finishes.
        Screens.click(Screens.dialog("New Version"), "Update");
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(HttpRequest.server(), browser.getDataString());
        shadowOf(home).receiveResult(browser, Activity.RESULT_OK, null);
        assertTrue(home.isFinishing());
    }

    @Test
    public void templateSyncStoresNewNamesAndFetchesOnlyTheirImages() throws Exception {
        // The first Home stores each folder's names in imageUrlCache and downloads every listed
        // image, for example fashion/fashion1.jpg through fashion3_20.jpg.
        final ImageCache cache = new ImageCache(RuntimeEnvironment.getApplication());
        final String fashion = HttpRequest.server() + "FaceMagic/fashion/";
        SharedPreferences names = RuntimeEnvironment.getApplication().getSharedPreferences("imageUrlCache", 0);
        Robolectric.buildActivity(StartActivity.class).setup();
        // every image of the first sync is on disk before the cache is emptied
        Screens.waitFor(() -> {
            // Returns false at the first missing image. The last check keeps an empty name list,
            // before the first reply arrives, from counting as done.
            for (Map.Entry<String, ?> folder : names.getAll().entrySet()) {
                for (String name : folder.getValue().toString().split(",")) {
                    if (cache.getCacheImage(HttpRequest.server() + "FaceMagic/" + folder.getKey() + "/" + name) == null) {
                        return false;
                    }
                }
            }
            return !names.getAll().isEmpty();
        });
        assertEquals("fashion1.jpg,fashion2.jpg,fashion3_20.jpg", names.getString("fashion", null));
        assertEquals("group1.jpg,group2_20.jpg", names.getString("group", null));

        // The images folder in the cache dir is emptied, and fashion3_20.jpg is dropped from the
        // stored list. The second sync should then see it as the only new fashion name: it is
        // downloaded, fashion2.jpg (still listed) is not, and the stored list is restored to all
        // three.
        for (File file : new File(RuntimeEnvironment.getApplication().getCacheDir(), "images").listFiles()) {
            file.delete();
        }
        names.edit().putString("fashion", "fashion1.jpg,fashion2.jpg").commit();
        Robolectric.buildActivity(StartActivity.class).setup();
        Screens.waitFor(() -> cache.getCacheImage(fashion + "fashion3_20.jpg") != null);
        // The extra 500 ms gives any further download time to land, so a null for fashion2.jpg
        // means it was never fetched, not merely fetched late.
        Thread.sleep(500);
        assertEquals(null, cache.getCacheImage(fashion + "fashion2.jpg"));
        assertEquals("fashion1.jpg,fashion2.jpg,fashion3_20.jpg", names.getString("fashion", null));
    }

    @Test
    public void aTemplateListLineWithoutAColonIsSkipped() throws Exception {
        // Port 0 lets the system choose a free port. The handler answers /dataset with 200 and
        // every other path with 404. The body has a line without a colon followed by a
        // fashion:fashion1.jpg line.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "no colon here\nfashion:fashion1.jpg".getBytes("UTF-8");
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/dataset") ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The Home built next must reach this server through HttpRequest. The finally block clears
        // the property and stops the server, so later tests are unaffected even when this one
        // fails.
        System.setProperty("faceswap.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        try {
            StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
            SharedPreferences names = home.getSharedPreferences("imageUrlCache", 0);
            Screens.waitFor(() -> names.getString("fashion", null) != null);
            // Only the folder:names line is stored, as fashion1.jpg; the line without a colon is
            // skipped and does not break the sync.
            assertEquals("fashion1.jpg", names.getString("fashion", null));
        } finally {
            System.clearProperty("faceswap.server");
            server.stop(0);
        }
    }
}
