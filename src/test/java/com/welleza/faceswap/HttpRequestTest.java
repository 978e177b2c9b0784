package com.welleza.faceswap;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welleza.faceswap.util.HttpRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {

    private static Handler into(final List<Message> messages) {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(Message.obtain(msg));
            }
        };
    }

    @Test
    public void aReplyGoesToTheCallersHandlerAndAnUnreachableServerIsAnError() throws Exception {
        final List<Message> first = new ArrayList<>();
        final List<Message> second = new ArrayList<>();
        new HttpRequest(into(first));
        HttpRequest.checkServeImageDataset();
        new HttpRequest(into(second));
        Screens.waitFor(() -> first.size() == 1);
        assertEquals(3, first.get(0).what);
        assertTrue(first.get(0).getData().getString("imagebase64").contains("fashion:fashion1.jpg"));
        assertTrue(second.isEmpty());

        System.setProperty("faceswap.server", "http://localhost:1/");
        try {
            HttpRequest.checkUpdate();
            Screens.waitFor(() -> second.size() == 1);
        } finally {
            System.clearProperty("faceswap.server");
        }
        assertEquals(0, second.get(0).what);
        assertFalse(second.get(0).getData().getString("imagebase64").isEmpty());
    }
}
