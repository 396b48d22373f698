// Stand-in for the Baidu trace SDK's OnStartTraceListener (not served by any registry).
package com.baidu.trace;

public interface OnStartTraceListener {
    void onTraceCallback(int code, String message);

    void onTracePushCallback(byte type, String message);
}
