package com.ali.zw.jupiter.message;

import com.alibaba.ariver.app.api.Page;

/**
 * Stand-in for the H5 container's event: load this URL in this page.
 */
public class LoadUrlEvent {

    public final Page page;
    public final String url;

    public LoadUrlEvent(Page page, String url) {
        this.page = page;
        this.url = url;
    }
}
