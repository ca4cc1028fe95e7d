package com.ali.zw.mvp.jupiter.api.provider;

import com.alibaba.ariver.app.api.Page;

/**
 * Stand-in for the H5 container's navigation handler: true means the handler loads the URL itself.
 */
public interface IJupiterOverrideUrlProvider {

    boolean shouldOverrideUrlLoading(String url, Page page);
}
