// Stand-in for AMap's search SDK (com.amap.api.services.poisearch.PoiSearch); AMap's online search
// can't be reached here. Here: searches the small list of well-known places kept in the class-path
// file amap-places.json and answers on the main thread.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A keyword search over the places in amap-places.json: a place matches when its name, city or
 * district contains the keyword (and its city contains the query's city, if one is given). An
 * empty keyword matches nothing. The requested page is answered with code 1000.
 */
public class PoiSearch {

    private static final int CODE_SUCCESS = 1000;
    private static List<PoiItem> sPlaces;

    private final Query mQuery;
    private OnPoiSearchListener mListener;

    public PoiSearch(Context context, Query query) {
        mQuery = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        mListener = listener;
    }

    /** Searches now and posts the result page to the listener on the main thread. */
    public void searchPOIAsyn() {
        ArrayList<PoiItem> matches = new ArrayList<>();
        String keyword = mQuery.mKeyword == null ? "" : mQuery.mKeyword.trim();
        String city = mQuery.mCity == null ? "" : mQuery.mCity.trim();
        if (!keyword.isEmpty()) {
            for (PoiItem place : places()) {
                boolean named = place.getTitle().contains(keyword) || place.getCityName().contains(keyword)
                        || place.getAdName().contains(keyword);
                if (named && place.getCityName().contains(city)) {
                    matches.add(place);
                }
            }
        }
        int from = Math.max(mQuery.mPageNum - 1, 0) * mQuery.mPageSize;
        int to = Math.min(from + mQuery.mPageSize, matches.size());
        final PoiResult result = new PoiResult(mQuery, from < to
                ? new ArrayList<>(matches.subList(from, to)) : new ArrayList<PoiItem>());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onPoiSearched(result, CODE_SUCCESS);
                }
            }
        });
    }

    private static synchronized List<PoiItem> places() {
        if (sPlaces == null) {
            try (InputStream in = PoiSearch.class.getClassLoader().getResourceAsStream("amap-places.json")) {
                if (in == null) {
                    throw new IllegalStateException("amap-places.json is not on the class path");
                }
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
                JSONArray array = new JSONArray(bytes.toString("UTF-8"));
                List<PoiItem> places = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    places.add(new PoiItem(o.getString("name"), o.getString("city"), o.getString("district"),
                            new LatLonPoint(o.getDouble("latitude"), o.getDouble("longitude"))));
                }
                sPlaces = places;
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("cannot read amap-places.json", e);
            }
        }
        return sPlaces;
    }

    /**
     * What to search for: a keyword, a category (ignored here) and a city ("" for the whole
     * country); pages are numbered from 1, 20 places each unless set otherwise.
     */
    public static class Query {

        private final String mKeyword;
        private final String mCity;
        private int mPageSize = 20;
        private int mPageNum = 1;

        public Query(String keyword, String ctgr, String city) {
            mKeyword = keyword;
            mCity = city;
        }

        public void setPageSize(int pageSize) {
            mPageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            mPageNum = pageNum;
        }
    }

    /** Receives search results; code 1000 means success. */
    public interface OnPoiSearchListener {

        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem poiItem, int rCode);
    }
}
