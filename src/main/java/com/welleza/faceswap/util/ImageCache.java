package com.welleza.faceswap.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Disk cache of downloaded images: one file a URL in the app's cache folder, named from the URL.
 */
public class ImageCache {
    private final File folder;

    public ImageCache(Context context) {
        folder = new File(context.getCacheDir(), "images");
        folder.mkdirs();
    }

    private File fileOf(String url) {
        return new File(folder, url.replaceAll("[^A-Za-z0-9._-]", "_"));
    }

    /**
     * Null when the URL has not been saved.
     */
    public Bitmap getCacheImage(String url) {
        File file = fileOf(url);
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    public void saveImage(String url, Bitmap bitmap) {
        try {
            FileOutputStream out = new FileOutputStream(fileOf(url));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
