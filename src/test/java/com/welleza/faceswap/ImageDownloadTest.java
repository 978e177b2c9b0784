package com.welleza.faceswap;

import com.welleza.faceswap.util.HttpRequest;
import com.welleza.faceswap.util.ImageDownload;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ImageDownloadTest {

    @Test
    public void eachDownloadReachesTheLoaderThatAskedForIt() throws Exception {
        ImageDownload download = new ImageDownload(RuntimeEnvironment.getApplication());
        final Map<String, String> delivered = new HashMap<>();
        String fashion = HttpRequest.server() + "FaceMagic/fashion/fashion1.jpg";
        String sports = HttpRequest.server() + "FaceMagic/sports/sports1.jpg";
        download.loadBitmap(fashion, (url, bitmap) -> delivered.put("fashion", url));
        download.loadBitmap(sports, (url, bitmap) -> delivered.put("sports", url));
        Screens.waitFor(() -> delivered.size() == 2);
        assertEquals(fashion, delivered.get("fashion"));
        assertEquals(sports, delivered.get("sports"));
    }
}
