/*
 * Cross-fades an ImageView from what it currently shows to a new bitmap over 1000 ms. The first
 * call installs a two-layer TransitionDrawable whose layers get ids 0 and 1. Later calls reuse it,
 * moving the previous target (layer 1) into the start layer and putting the new bitmap in layer 1.
 */
package com.welleza.faceswap.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

public class ViewSwitchUtils
{


    /**
     * @param imageView 展示BitmapDrawable的 ImageView
     * @param toDrawable 即将展示在 ImageView 上的 Bitmap
     */
    public static void startSwitchBackgroundAnim(ImageView imageView, Bitmap toDrawable) {
        Drawable currentDrawable = imageView.getDrawable();//获取ImageView当前持有的Drawable
        TransitionDrawable transitionDrawable = null;

        if (currentDrawable instanceof TransitionDrawable) {
            // 如果当前 Drawable 是 TransitionDrawable 的话

            //向下转型获取 TransitionDrawable
            transitionDrawable = (TransitionDrawable) currentDrawable;
            //TransitionDrawable 中包裹了过渡前和过渡后两个 Drawable
            //这里通过 findDrawableByLayerId 找到上次过渡后显示的 Drawable，作为本次过渡前的 Drawable
            currentDrawable = transitionDrawable.findDrawableByLayerId(transitionDrawable.getId(1));

        } else if( !(currentDrawable instanceof BitmapDrawable) ) {
            // Any start drawable that is not a bitmap, null included, becomes an opaque grey layer
            // to fade from.
            currentDrawable = new ColorDrawable(0xFFC2C2C2);
        }


        if (transitionDrawable == null) {
            Drawable[] arrayDrawable = new Drawable[2];
            arrayDrawable[0] = currentDrawable;
            arrayDrawable[1] = new BitmapDrawable(toDrawable);
            transitionDrawable = new TransitionDrawable(arrayDrawable);
            // Layer ids let later calls find and replace layers with getId and
            // findDrawableByLayerId.
            transitionDrawable.setId(0, 0);
            transitionDrawable.setId(1, 1);
            //启用交叉淡入淡出，过渡时淡出过渡前的 Drawable
            transitionDrawable.setCrossFadeEnabled(true);
            imageView.setImageDrawable(transitionDrawable);

        }else {
            //根据id设置TransitionDrawable中的Drawable
            transitionDrawable.setDrawableByLayerId(transitionDrawable.getId(0), currentDrawable);
            // The view already holds this TransitionDrawable, so replacing its layers is enough
            // and setImageDrawable is not called again.
            transitionDrawable.setDrawableByLayerId(transitionDrawable.getId(1), new BitmapDrawable(toDrawable));
        }
        //开始过渡
        transitionDrawable.startTransition(1000);

    }
}
