package com.alibaba.gov.android.router;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.gov.android.api.router.IRouterService;
import com.alibaba.gov.android.foundation.utils.GLog;

/**
 * Stand-in for the gov mobile framework's router: opens the URI with a view intent.
 */
public class RouterServiceImpl implements IRouterService {

    private static final String TAG = "RouterService";

    @Override
    public void goToUri(Context context, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            GLog.e(TAG, "no page for " + uri, e);
        }
    }
}
