package com.alibaba.ariver.app.api;

/**
 * Stand-in for the H5 container's page.
 */
public interface Page {
}
