// Stand-in for the Baidu map SDK's HeatMap (not served by any registry): keeps the points given, draws nothing.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.Collection;

public class HeatMap {
    final Collection<LatLng> data;

    HeatMap(Collection<LatLng> data) {
        this.data = data;
    }

    public static class Builder {
        private Collection<LatLng> data;

        /** As the SDK's, refuses no or empty data. */
        public Builder data(Collection<LatLng> data) {
            if (data == null || data.isEmpty()) {
                throw new IllegalArgumentException("data can not be null or empty");
            }
            this.data = data;
            return this;
        }

        public HeatMap build() {
            return new HeatMap(data);
        }
    }
}
