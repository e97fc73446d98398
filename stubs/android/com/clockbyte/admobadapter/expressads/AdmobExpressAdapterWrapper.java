package com.clockbyte.admobadapter.expressads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.google.android.gms.ads.AdSize;

/**
 * Stand-in for the list adapter of the admobadapter library, which is not served here. It shows
 * the wrapped adapter's rows; as the ad stand-ins serve no ads it fetches none, so it holds no ad
 * rows. Its calculator maps list positions back to content positions for real.
 */
public class AdmobExpressAdapterWrapper extends BaseAdapter {
    private BaseAdapter adapter;
    private final AdapterCalculator calculator = new AdapterCalculator();

    public AdmobExpressAdapterWrapper(Context context, String adUnitId, AdSize adSize) {
    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
    }

    public BaseAdapter getAdapter() {
        return adapter;
    }

    public void setLimitOfAds(int limitOfAds) {
        calculator.limitOfAds = limitOfAds;
    }

    public void setNoOfDataBetweenAds(int noOfDataBetweenAds) {
        calculator.noOfDataBetweenAds = noOfDataBetweenAds;
    }

    public void setFirstAdIndex(int firstAdIndex) {
        calculator.firstAdIndex = firstAdIndex;
    }

    public int getFetchingAdsCount() {
        return 0;
    }

    public AdapterCalculator getAdapterCalculator() {
        return calculator;
    }

    public void release() {
    }

    @Override
    public int getCount() {
        // Counts only the wrapped adapter's rows; the library's count also takes in its ad rows.
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return adapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return adapter.getItemId(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return adapter.getView(position, convertView, parent);
    }

    public static class AdapterCalculator {
        int limitOfAds, noOfDataBetweenAds, firstAdIndex;

        /**
         * Ad number k stands at row firstAdIndex + k * (noOfDataBetweenAds + 1), once that much
         * content precedes it. The ad rows before the position are subtracted from it.
         */
        public int getOriginalContentPosition(int position, int fetchedAdsCount, int sourceItemCount) {
            int ads = 0;
            while (ads < Math.min(limitOfAds, fetchedAdsCount)
                    && firstAdIndex + ads * noOfDataBetweenAds <= sourceItemCount
                    && firstAdIndex + ads * (noOfDataBetweenAds + 1) < position) {
                ads++;
            }
            return position - ads;
        }
    }
}
