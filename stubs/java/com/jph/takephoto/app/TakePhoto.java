// Stand-in for the TakePhoto library (served by no registry): starts the camera or the album
// through intents; the image that comes back is decoded, scaled down and written as a JPEG in the
// app's cache, whose path the TResult holds.
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * A concrete class with a package-private constructor here, reached through
 * TakePhotoActivity.getTakePhoto; in the library, TakePhoto is an interface.
 */
public class TakePhoto {
    static final int REQUEST_CAPTURE = 1001;
    static final int REQUEST_GALLERY = 1002;
    private static final int MAX_SIDE = 1024;

    private final Activity activity;
    private final TakeResultListener listener;
    private Uri captureUri;

    public interface TakeResultListener {
        void takeSuccess(TResult result);

        void takeFail(TResult result, String msg);

        void takeCancel();
    }

    TakePhoto(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void onPickFromCapture(Uri outPutUri) {
        captureUri = outPutUri;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outPutUri);
        activity.startActivityForResult(intent, REQUEST_CAPTURE);
    }

    public void onPickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_GALLERY);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAPTURE && requestCode != REQUEST_GALLERY) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.takeCancel();
            return;
        }
        Uri source = requestCode == REQUEST_CAPTURE ? captureUri : data == null ? null : data.getData();
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(source, options);
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap = decode(source, options);
            if (bitmap == null) {
                listener.takeFail(new TResult(null), "Unreadable image");
                return;
            }
            File out = File.createTempFile("takephoto", ".jpg", activity.getCacheDir());
            FileOutputStream stream = new FileOutputStream(out);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            stream.close();
            listener.takeSuccess(new TResult(new TImage(out.getPath())));
        } catch (Exception e) {
            listener.takeFail(new TResult(null), e.toString());
        }
    }

    private Bitmap decode(Uri source, BitmapFactory.Options options) throws Exception {
        InputStream in = activity.getContentResolver().openInputStream(source);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
