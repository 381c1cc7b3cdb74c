// Stand-in for Google Mobile Ads' com.google.android.gms.ads.reward.RewardedVideoAd: loadAd(id, request) answers on the
// main thread, as the real SDK does: onRewardedVideoAdLoaded when the ad unit id is not empty, else
// onRewardedVideoAdFailedToLoad; show() plays it to the end (onRewardedVideoAdOpened, onRewarded, onRewardedVideoAdClosed).
// Test hook: isPaused() after pause/resume.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private static final int ERROR_CODE_NO_FILL = 3;
    private RewardedVideoAdListener listener;
    private boolean loaded;
    private boolean paused;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(final String adUnitId, AdRequest request) {
        loaded = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (!TextUtils.isEmpty(adUnitId)) {
                    loaded = true;
                    listener.onRewardedVideoAdLoaded();
                } else {
                    listener.onRewardedVideoAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        if (listener != null) {
            listener.onRewardedVideoAdOpened();
            listener.onRewarded(new RewardItem() {
            });
            listener.onRewardedVideoAdClosed();
        }
    }

    public void pause(Context context) {
        paused = true;
    }

    public void resume(Context context) {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }

    public void destroy(Context context) {
        loaded = false;
        listener = null;
    }
}
