/*
 * Stand-in for the Baidu mobile ad SDK's NativeResponse: one ad with the texts and picture URLs it
 * is given. It counts clicks and impressions so that a host can see they happened, and stays
 * available until it is marked expired. A host app links the real SDK instead of stubs/.
 */
package com.baidu.mobad.feeds;

import android.content.Context;
import android.view.View;

public class NativeResponse {
    private final String mTitle;
    private final String mDesc;
    private final String mIconUrl;
    private final String mImageUrl;
    private int mClickCount;
    private int mImpressionCount;
    private boolean mExpired;

    public NativeResponse(String title, String desc, String iconUrl, String imageUrl) {
        mTitle = title;
        mDesc = desc;
        mIconUrl = iconUrl;
        mImageUrl = imageUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDesc() {
        return mDesc;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void handleClick(View view) {
        mClickCount++;
    }

    public void recordImpression(View view) {
        mImpressionCount++;
    }

    public boolean isAdAvailable(Context context) {
        return !mExpired;
    }

    public void markExpired() {
        mExpired = true;
    }

    public int getClickCount() {
        return mClickCount;
    }

    public int getImpressionCount() {
        return mImpressionCount;
    }
}
