// Stand-in for the Baidu map SDK's MKOfflineMap (not served by any registry). Baidu's offline map data cannot be had
// here, so nothing is fetched: start(cityId) accepts a city id that a fix gave (a positive one; -1 before any fix is
// refused) and moves that city's element from 0 to 100% a quarter at a time on the main thread, reporting each step
// to the listener given to init (TYPE_DOWNLOAD_UPDATE with the city id); pause stops it there, remove forgets it.
package com.baidu.mapapi.map.offline;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public class MKOfflineMap {
    public static final int TYPE_DOWNLOAD_UPDATE = 0;

    private final Map<Integer, MKOLUpdateElement> elements = new HashMap<Integer, MKOLUpdateElement>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MKOfflineMapListener listener;

    public boolean init(MKOfflineMapListener listener) {
        this.listener = listener;
        return true;
    }

    public MKOLUpdateElement getUpdateInfo(int cityId) {
        return elements.get(cityId);
    }

    public boolean start(final int cityId) {
        if (cityId <= 0) {
            return false;
        }
        MKOLUpdateElement element = elements.get(cityId);
        if (element == null) {
            element = new MKOLUpdateElement();
            element.cityName = "" + cityId; // the SDK's city list is not here: the id stands for the name
            elements.put(cityId, element);
        }
        if (element.status != MKOLUpdateElement.DOWNLOADING && element.ratio < 100) {
            element.status = MKOLUpdateElement.DOWNLOADING;
            step(cityId, element);
        }
        return true;
    }

    /** The next quarter, 200 ms on; the element is the token that pause and remove take back. */
    private void step(final int cityId, final MKOLUpdateElement element) {
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                element.ratio += 25;
                element.status = element.ratio < 100 ? MKOLUpdateElement.DOWNLOADING : 0; // 0: not downloading
                listener.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, cityId);
                if (element.ratio < 100) {
                    step(cityId, element);
                }
            }
        }, element, SystemClock.uptimeMillis() + 200);
    }

    public boolean pause(int cityId) {
        MKOLUpdateElement element = elements.get(cityId);
        if (element == null || element.status != MKOLUpdateElement.DOWNLOADING) {
            return false;
        }
        element.status = 0;
        handler.removeCallbacksAndMessages(element);
        return true;
    }

    public boolean remove(int cityId) {
        MKOLUpdateElement element = elements.remove(cityId);
        if (element == null) {
            return false;
        }
        handler.removeCallbacksAndMessages(element);
        return true;
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
