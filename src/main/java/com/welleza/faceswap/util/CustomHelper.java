package com.welleza.faceswap.util;

import android.net.Uri;

import com.jph.takephoto.app.TakePhoto;

import java.io.File;
import java.io.IOException;

/**
 * Starts TakePhoto's camera capture or album pick for the face image.
 */
public class CustomHelper {

    /**
     * The camera writes into a new file in the temporary folder, which on Android is the app's
     * cache.
     */
    public void takeCameraImage(TakePhoto takePhoto) {
        try {
            takePhoto.onPickFromCapture(Uri.fromFile(File.createTempFile("capture", ".jpg")));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void selectGalleryImage(TakePhoto takePhoto) {
        takePhoto.onPickFromGallery();
    }
}
