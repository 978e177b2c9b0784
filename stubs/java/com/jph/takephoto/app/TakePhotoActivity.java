// Stand-in for the TakePhoto library (served by no registry): an activity that owns a TakePhoto and
// receives its results.
package com.jph.takephoto.app;

import android.app.Activity;

import com.jph.takephoto.model.TResult;

/**
 * Unlike the library's activity, this does not pass onActivityResult on to TakePhoto.
 */
public class TakePhotoActivity extends Activity implements TakePhoto.TakeResultListener {
    private TakePhoto takePhoto;

    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            takePhoto = new TakePhoto(this, this);
        }
        return takePhoto;
    }

    @Override
    public void takeSuccess(TResult result) { }

    @Override
    public void takeFail(TResult result, String msg) { }

    @Override
    public void takeCancel() { }
}
