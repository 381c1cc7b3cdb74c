// Stand-in for Facebook's com.facebook.ads.RewardedVideoAd: loadAd() answers on the main thread, as the real SDK does:
// onAdLoaded when the placement id is not empty, else onError; show() plays it to the end (onRewardedVideoCompleted,
// then onRewardedVideoClosed).
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class RewardedVideoAd implements Ad {
    private final String placementId;
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public RewardedVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (!TextUtils.isEmpty(placementId)) {
                    loaded = true;
                    listener.onAdLoaded(RewardedVideoAd.this);
                } else {
                    listener.onError(RewardedVideoAd.this, new AdError());
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        return false;
    }

    public boolean show() {
        if (!loaded) return false;
        loaded = false;
        if (listener != null) {
            listener.onRewardedVideoCompleted();
            listener.onRewardedVideoClosed();
        }
        return true;
    }

    public void destroy() {
        loaded = false;
        listener = null;
    }
}
