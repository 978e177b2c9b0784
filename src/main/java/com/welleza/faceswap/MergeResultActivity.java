/*
 * Shows an image passed as Base64 text in the "result" extra and lets the user save or share a
 * snapshot of the result layout. Each button waits 200 ms, then renders mergeResultLayout through
 * its drawing cache. Save writes that bitmap as a timestamped PNG under IMG_PATH and asks the
 * media scanner to index it. Share inserts the bitmap into the media store and opens a send
 * chooser with its URI. Both report the outcome with FaceSwapActivity.showToast.
 */
package com.welleza.faceswap;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import at.markushi.ui.CircleButton;

import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class MergeResultActivity extends AppCompatActivity {
    private ImageView resultImageview;
    private CircleButton btnSave;
    private CircleButton btnShare;
    private View mResultView;
    /**
     * The folder for saved snapshots under external storage; saveBitmap appends a millisecond
     * timestamp and ".png".
     */
    private final String IMG_PATH = Environment.getExternalStorageDirectory().getPath() + "/FaceMagic/output/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        QMUIStatusBarHelper.setStatusBarLightMode(this);
        setContentView(R.layout.activity_merge_result);
        btnSave = findViewById(R.id.buttonSave);
        btnShare = findViewById(R.id.buttonShare);
        resultImageview = findViewById(R.id.imageview_merge_result);

        Intent it = getIntent();
        String mergeResultStr = it.getStringExtra("result");
        // stringtoBitmap gives null for a missing or undecodable extra, and a null bitmap leaves
        // the view without an image.
        resultImageview.setImageBitmap(stringtoBitmap(mergeResultStr));

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnSave.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The capture goes through the layout's drawing cache, so the saved image
                        // is what the layout shows on screen rather than the decoded bitmap alone.
                        LinearLayout mLinearLayout = findViewById(R.id.mergeResultLayout);
                        mLinearLayout.setDrawingCacheEnabled(true);
                        mLinearLayout.buildDrawingCache();
                        Bitmap mBitmap = mLinearLayout.getDrawingCache();
                        saveBitmap(mBitmap);
                    }
                }, 200);
            }
        });

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnSave.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LinearLayout mLinearLayout = findViewById(R.id.mergeResultLayout);
                        mLinearLayout.setDrawingCacheEnabled(true);
                        mLinearLayout.buildDrawingCache();
                        Bitmap mBitmap = mLinearLayout.getDrawingCache();
                        // insertImage adds the capture to the media store and returns its content
                        // URI string, which becomes the share stream, or null when the store takes
                        // no image.
                        String mBitmapStr = MediaStore.Images.Media.insertImage(getContentResolver(), mBitmap,null, null );
                        if (mBitmapStr == null) {
                            FaceSwapActivity.showToast(MergeResultActivity.this, 3, "share fail");
                            return;
                        }
                        Uri uri = Uri.parse(mBitmapStr);

                        Intent share = new Intent();
                        share.setAction(Intent.ACTION_SEND);
                        share.setType("image/*");
                        share.putExtra(Intent.EXTRA_STREAM, uri);
                        share = Intent.createChooser(share, "Share Photo");
                        startActivity(share);

                    }
                }, 200);
            }
        });


    }

    /**
     * Decodes Base64 text to bytes, then the bytes to a bitmap. A null string makes decode throw,
     * which is caught and logged. Bytes that BitmapFactory cannot read yield null directly, so
     * either failure returns null.
     */
    public Bitmap stringtoBitmap(String string){
        Bitmap bitmap = null;
        try {
            byte[] bitmapArray;
            bitmapArray = Base64.decode(string, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public void saveBitmap(Bitmap b) {
        // Files are named by the current time in milliseconds. Two saves in the same millisecond
        // target one path, and the older file is deleted first.
        String fileName = IMG_PATH + System.currentTimeMillis() + ".png";
        File f = new File(fileName);
        if (f.exists()) {
            f.delete();
        }

        FileOutputStream fos = null;
        try {
            // Made here too, as the folder made before the storage permission was granted may be
            // missing.
            f.getParentFile().mkdirs();
            fos = new FileOutputStream(f);
            // PNG is lossless, so the quality value 90 has no effect.
            b.compress(Bitmap.CompressFormat.PNG, 90, fos);

            fos.flush();
            fos.close();

            FaceSwapActivity.showToast(this, 2, "save success");

            // Asks the media scanner to index the new file so gallery apps can list it.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(f)));

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            FaceSwapActivity.showToast(this, 3, "save fail");

        } catch (IOException e) {
            e.printStackTrace();
            FaceSwapActivity.showToast(this, 3, "save fail");
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


}
