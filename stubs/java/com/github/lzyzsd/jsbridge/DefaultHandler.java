// Stand-in for JsBridge (com.github.lzyzsd.jsbridge, X5 flavour; not served by Maven Central): answers a
// message that names no registered handler with an empty reply.
package com.github.lzyzsd.jsbridge;

public class DefaultHandler implements BridgeHandler {
    @Override
    public void handler(String data, CallBackFunction function) {
        if (function != null) {
            function.onCallBack("");
        }
    }
}
