/*
 * Single-method callback that hands one string result back to the web page.
 */
package com.tortatix.jsbridge;

/**
 * 回调给网页的结果.
 */
public interface JsCallback {

    void callback(String result);
}
