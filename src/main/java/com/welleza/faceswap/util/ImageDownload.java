/*
 * Loads a bitmap for a URL by checking an in-memory LRU cache, then the ImageCache store, and only
 * then downloading it on an AsyncTask. loadBitmap always returns at once: either a cached bitmap
 * or a placeholder drawable. When a download succeeds, the bitmap is put into both caches and
 * passed to the caller's ImageLoader on the UI thread. The loader is held in a field that each
 * call overwrites, so every task copies it when the task is created.
 */
package com.welleza.faceswap.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;

import android.support.v4.util.LruCache;
import com.welleza.faceswap.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class ImageDownload
{

    private static final String TAG = "ImageDownload";

    private Context mContext;

    private LruCache<String, Bitmap> mLruCache;

    private ImageLoader imageLoader;

    private ImageCache imageCache;

    public ImageDownload(Context context)
    {
        mContext = context.getApplicationContext();

        // Heap limit in KB, so its unit matches sizeOf; an eighth of it is the cache budget, e.g.
        // a 262144 KB heap gives 32768 KB.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        int cacheSize = maxMemory / 8;

        mLruCache = new LruCache<String, Bitmap>(cacheSize)
        {

            //重写sizeOf方法计算出要缓存的每张图片的大小(KB)
            @Override
            protected int sizeOf(String key, Bitmap bitmap)
            {
                // Cost in KB, e.g. a 1000x1000 ARGB_8888 bitmap is 4000 * 1000 / 1024 = 3906;
                // integer division counts a bitmap under 1 KB as 0.
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;

            }
        };

        imageCache = new ImageCache(mContext);
    }


    /**
     * 缓存到LruCache
     */
    private void addImageCache(String key, Bitmap bitmap)
    {
        // Only inserts an absent key, so an entry already cached for the URL is kept rather than
        // replaced.
        if (getImage(key) == null)
        {
            mLruCache.put(key, bitmap);
        }

    }

    /**
     * 获取LruCache中的图像
     */
    private Bitmap getImage(String key)
    {
        return mLruCache.get(key);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public Bitmap loadBitmap(String url, ImageLoader loader)
    {
        //首先从内存读取图片,若读取到，直接返回
        Bitmap bitmap = getImage(url);
        if (bitmap != null)
        {
            return bitmap;
        }
        //若未从内存读取到，从磁盘读取图片，若读取到，先缓存到内存，然后再从内存读取
        Bitmap bitmap1 = imageCache.getCacheImage(url);
        if (bitmap1 != null)
        {
            addImageCache(url, bitmap1);
            bitmap = getImage(url);
        } else
        {
            //既未从内存读取到、又未从磁盘读取到，则从网络下载图片，下载成功后，存入缓存，并显示
            imageLoader = loader;

            /**
             * Android3.0之后，使用executeOnExecutor()方法在并行线程池中执行任务，更早的版本使用execute()
             * AsyncTask.THREAD_POOL_EXECUTOR:并行下载    AsyncTask.SERIAL_EXECUTOR：串行下载
             */
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
            {
                new ImageDownloadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
            } else
            {
                new ImageDownloadTask().execute(url);
            }

            // The placeholder shows until onImage delivers the download; a failed download never
            // calls back, so it stays.
            bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_cloud);

        }

        return bitmap;
    }


    /**
     * Runs the download off the UI thread, fills both caches there, and reports only successful
     * results.
     */
    class ImageDownloadTask extends android.os.AsyncTask<String, Integer, Bitmap>
    {

        private String key;

        // The loader of the call that started this task; a later call may set another one.
        private final ImageLoader imageLoader = ImageDownload.this.imageLoader;

        @Override
        protected Bitmap doInBackground(String... params)
        {
            key = params[0];
            URL url;
            HttpURLConnection conn = null;
            InputStream is = null;
            Bitmap bitmap = null;

            try
            {
                // A non-200 response, an exception or an undecodable body each leave bitmap null.
                url = new URL(key);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                // Reads may wait up to 11 s and connecting up to 4 s before an IOException ends
                // the attempt.
                conn.setReadTimeout(11 * 1000);
                conn.setConnectTimeout(4 * 1000);
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
                {
                    is = conn.getInputStream();
                    bitmap = BitmapFactory.decodeStream(is);
                }

            } catch (ProtocolException e)
            {
                e.printStackTrace();
            } catch (MalformedURLException e)
            {
                e.printStackTrace();
            } catch (IOException e)
            {
                e.printStackTrace();
            } finally
            {
                if (is != null)
                {
                    try
                    {
                        is.close();
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                if (conn != null)
                {
                    conn.disconnect();
                }
            }

            // Caching happens on the worker thread, before onPostExecute, so a later loadBitmap
            // finds the image in memory.
            if (bitmap != null)
            {
                addImageCache(key, bitmap);//缓存至内存
                imageCache.saveImage(key, bitmap);//下载完成后,把图片持久化到磁盘
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap)
        {
            if (bitmap != null)
            {
                // Runs on the UI thread with the loader captured for this task's own request.
                imageLoader.onImage(key, bitmap);
            }
        }
    }

    public interface ImageLoader
    {
        void onImage(String url, Bitmap bitmap);
    }
}
