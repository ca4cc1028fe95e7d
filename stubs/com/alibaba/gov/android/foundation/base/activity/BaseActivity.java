package com.alibaba.gov.android.foundation.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Stand-in for the gov mobile framework's base activity: onCreate runs the page template
 * (layout, data, views, listeners, then the data request); it stops after the data when
 * initData finished the page.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (needFullScreen()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(getLayoutResId());
        initData(getIntent());
        // A page that initData finished runs no more of the template.
        if (isFinishing()) {
            return;
        }
        findViews();
        initViews();
        setListeners();
        requestData();
    }

    protected abstract int getLayoutResId();

    protected void initData(Intent intent) {
    }

    protected void findViews() {
    }

    protected void initViews() {
    }

    protected void setListeners() {
    }

    protected void requestData() {
    }

    protected boolean needFullScreen() {
        return false;
    }

    protected void hideTitleBar() {
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.hide();
        }
    }
}
