package com.alibaba.gov.android.api.picLoader;

import android.content.Context;
import android.widget.ImageView;

/**
 * Stand-in for the gov mobile framework's picture loader interface.
 */
public interface IPictureLoaderService {

    Request load(Context context, String url);

    interface Request {
        void into(ImageView imageView);
    }
}
