// Stand-in for iFlytek's InitListener (not served by any registry): told the engine is ready.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
