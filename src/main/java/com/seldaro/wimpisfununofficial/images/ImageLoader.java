package com.seldaro.wimpisfununofficial.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import com.seldaro.wimpisfununofficial.http.ApiClient;

import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches images off the UI thread and sets them on their views.
 */
public class ImageLoader {
    private static final ExecutorService downloads = Executors.newFixedThreadPool(3);
    private final Handler mainThread;

    public ImageLoader(Context context) {
        mainThread = new Handler(context.getMainLooper());
    }

    /**
     * The view is tagged with its URL, so that a view reused for another item before its image
     * arrives does not show the old one.
     */
    public void displayImage(final String url, final ImageView imageView) {
        imageView.setTag(url);
        imageView.setImageDrawable(null);
        downloads.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null && url.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap download(String url) {
        try {
            byte[] bytes = ApiClient.readAll(new URL(url).openStream());
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            System.out.println("Image download failed = " + e);
            return null;
        }
    }
}
