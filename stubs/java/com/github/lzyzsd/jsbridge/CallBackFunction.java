/*
 * Stand-in for JsBridge (com.github.lzyzsd:jsbridge, served only from JitPack): hands a handler's
 * answer back to the page.
 */
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
