// Stand-in for the Baidu search SDK's DistrictSearch (not served by any registry): no district data, so it answers RESULT_NOT_FOUND on the main thread.
package com.baidu.mapapi.search.district;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

public class DistrictSearch {
    private OnGetDistricSearchResultListener listener;

    public static DistrictSearch newInstance() {
        return new DistrictSearch();
    }

    public void setOnDistrictSearchListener(OnGetDistricSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchDistrict(DistrictSearchOption option) {
        final OnGetDistricSearchResultListener target = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                DistrictResult result = new DistrictResult();
                result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
                target.onGetDistrictResult(result);
            }
        });
        return true;
    }
}
