package com.alibaba.gov.android.picloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.alibaba.gov.android.api.picLoader.IPictureLoaderService;
import com.alibaba.gov.android.foundation.utils.GLog;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Stand-in for the gov mobile framework's picture loader: downloads and decodes the image off the
 * main thread, then shows it in the view.
 */
public class PictureLoaderServiceImpl implements IPictureLoaderService {

    private static final String TAG = "PictureLoader";

    @Override
    public Request load(Context context, final String url) {
        return new Request() {
            @Override
            public void into(final ImageView imageView) {
                Observable.fromCallable(new Callable<Bitmap>() {
                    @Override
                    public Bitmap call() throws Exception {
                        try (InputStream in = new URL(url).openStream()) {
                            return BitmapFactory.decodeStream(in);
                        }
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Bitmap>() {
                    @Override
                    public void accept(Bitmap bitmap) {
                        imageView.setImageBitmap(bitmap);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        GLog.e(TAG, "cannot load " + url, throwable);
                    }
                });
            }
        };
    }
}
