package com.lanbevan.updatesdk.lib.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.qihoo.download.util.AppContext;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes the given asset paths in the background and hands each decoded bitmap to the listener.
 * Paths that cannot be read are skipped.
 */
public class ImageLoadTask extends AsyncTask<String, Object, Void> {
    private final ImageLoadListener listener;

    public ImageLoadTask(ImageLoadListener listener) {
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(String... paths) {
        for (String path : paths) {
            InputStream in = null;
            try {
                in = AppContext.getAppContext().getAssets().open(path);
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap != null) {
                    publishProgress(path, bitmap);
                }
            } catch (IOException e) {
                Log.w("ImageLoadTask", "cannot load " + path + ": " + e);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        if (listener != null) {
            listener.onImageLoaded((String) values[0], (Bitmap) values[1]);
        }
    }
}
