/*
 * Stand-in for the Baidu mobile ad SDK's BaiduNative, so that this library builds and runs its
 * tests without the SDK. It fetches nothing: it answers each request with the ads that the host
 * has put in through setAds. A host app links the real SDK instead of stubs/.
 */
package com.baidu.mobad.feeds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BaiduNative {
    private static List<NativeResponse> sAds = new ArrayList<>();

    public interface BaiduNativeNetworkListener {
        void onNativeLoad(List<NativeResponse> list);

        void onNativeFail(NativeErrorCode nativeErrorCode);
    }

    private final BaiduNativeNetworkListener mListener;

    public BaiduNative(Context context, String posId, BaiduNativeNetworkListener listener) {
        mListener = listener;
    }

    /** The ads that every later request answers with; none makes requests fail. */
    public static void setAds(NativeResponse... ads) {
        sAds = new ArrayList<>(Arrays.asList(ads));
    }

    /** Answers on the main thread, as the SDK's callbacks come. */
    public void makeRequest(RequestParameters requestParameters) {
        final List<NativeResponse> ads = new ArrayList<>(sAds);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ads.isEmpty()) {
                    mListener.onNativeFail(NativeErrorCode.NO_AD);
                } else {
                    mListener.onNativeLoad(ads);
                }
            }
        });
    }
}
