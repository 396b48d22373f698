// Stand-in for the Baidu trace SDK's OnTrackListener (not served by any registry).
package com.baidu.trace;

public abstract class OnTrackListener {
    public abstract void onRequestFailedCallback(String message);

    public void onQueryDistanceCallback(String result) {
    }
}
