/*
 * Stand-in for JsBridge (com.github.lzyzsd:jsbridge, served only from JitPack): a handler the page
 * calls by name with its data; it answers through the callback.
 */
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
