/*
 * Loads and shows rewarded video ads from the Facebook Audience Network and Google Mobile Ads
 * SDKs, trying the configured ad units one at a time in priority order. init fetches the config
 * list through NetWorkMgr, sorts it by ascending priority and reports the outcome through
 * AdListener.initResult. loadAd then loads the entry at index. When a load fails, either listener
 * increments index and calls loadAd again, so the chain falls through to the next unit until the
 * list runs out. isgoogleflag remembers which network the last load used so that showAd queries
 * the right ad object, and init's callback must have stored a list before loadAd does anything.
 */
package com.rensara.sdk.mgr;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.rensara.sdk.bean.AdConfig;
import com.rensara.utils.EGUtil;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 管理facebook和google激励视频广告.
 * 初始化获取广告配置接口列表,加载已经按照 {@link AdConfig#getPriority()} 从小到大排序，优先级数值越小越高
 * 加载广告按照 优先级从高到低加载.
 *
 * @see AdConfig
 */

public class EgAdMgr {

    /**
     * Single shared instance created lazily by getInstance; init, loadAd and the Google listener
     * all reach the shared state through it.
     */
    private static EgAdMgr mInstance;
    private Activity mActivity;
    /**
     * Configs sorted by ascending priority once init's callback succeeds; it stays null until
     * then, so loadAd returns without loading.
     */
    private ArrayList<AdConfig> list;
    /**
     * Position in list of the unit currently being loaded; it only advances on a load failure and
     * goes back to 0 once it passes the last entry.
     */
    private int index = 0;
    public AdListener listener;
    private RewardedVideoAd googlerewardedVideoAd;
    private com.facebook.ads.RewardedVideoAd rewardedVideoAd;
    /**
     * True when the last loadAd started a Google load, false for Facebook; showAd reads it to
     * choose which ad object to check.
     */
    private boolean isgoogleflag = false;

    public static EgAdMgr getInstance() {
        if (mInstance == null) {
            mInstance = new EgAdMgr();
        }
        return mInstance;
    }

    public void init(Activity activity, AdListener adlistener) {
        mActivity = activity;
        mInstance.listener = adlistener;

        // The result arrives asynchronously, so list stays unset and initResult is not called
        // until the network responds.
        NetWorkMgr.getInstance().getAdConfig(new EGCallback.AdConfigCallback() {
            @Override
            public void onResult(int code, ArrayList<AdConfig> adlist) {
                if (code == 0) {
                    mInstance.list = adlist;

                    // 优先级数值越小优先级越高
                    Comparator c = new Comparator<AdConfig>() {
                        @Override
                        public int compare(AdConfig o1, AdConfig o2) {
                            // Example: priorities 3 and 1 sort as [1, 3], so the unit with
                            // priority 1 is loaded first.
                            return Integer.compare(o1.getPriority(), o2.getPriority());
                        }
                    };
                    Collections.sort(mInstance.list, c);

                    if (mInstance.list.size() > 0)
                        EGUtil.log("tag**", "0---------------" + mInstance.list.get(0).toString());
                    if (mInstance.list.size() > 1)
                        EGUtil.log("tag**", "1---------------" + mInstance.list.get(1).toString());

                    if (mInstance.listener != null)
                        mInstance.listener.initResult(0);
                } else if (code == 1122) {
                    if (mInstance.listener != null)
                        mInstance.listener.initResult(1);
                } else {
                    if (mInstance.listener != null)
                        mInstance.listener.initResult(2);
                }
            }
        });
    }

    /**
     * 加载激励视频广告，按照优先级从高到底加载
     */
    public void loadAd() {
        if (mInstance.list == null) {
            return;
        }
        // Example: with two configs, failures move index 0 to 1 to 2; at 2 it resets to 0 and
        // onAdAllLoadFinish fires, ending the chain. An empty list reaches this branch at once.
        if (index >= list.size()) {
            index = 0;
            mInstance.listener.onAdAllLoadFinish();
            return;
        }
        AdConfig adConfig = list.get(index);
        // Any ad_type other than "facebook" is handled as a Google unit.
        if (adConfig.getAd_type().equals("facebook")) {
            rewardedVideoAd = new com.facebook.ads.RewardedVideoAd(mActivity,adConfig.getAd_id());
            rewardedVideoAd.setAdListener(fblistener);
            rewardedVideoAd.loadAd();
            isgoogleflag = false;
        } else {
            try {
                // The Google app ID is read from the manifest meta-data under the Mobile Ads
                // application ID key and used to initialize the SDK before the rewarded instance
                // is fetched.
                ApplicationInfo appInfo = mActivity.getPackageManager().getApplicationInfo(
                        mActivity.getPackageName(), PackageManager.GET_META_DATA);
                String google_client_id = appInfo.metaData.getString("com.google.android.gms.ads.APPLICATION_ID");
                Log.i("tag**","now---"+"google_client_id:"+google_client_id);
                MobileAds.initialize(mActivity,google_client_id);
                googlerewardedVideoAd = MobileAds.getRewardedVideoAdInstance(mActivity);
                googlerewardedVideoAd.setRewardedVideoAdListener(googleListener);
                googlerewardedVideoAd.loadAd(adConfig.getAd_id(), new AdRequest.Builder().build());
                isgoogleflag = true;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 显示已经加载成功的激励视频广告
     * @return  广告是否已经加载成功
     */
    public boolean showAd() {
        // Only the network that started the last load is checked; false means no ad is ready to
        // show.
        if (isgoogleflag) {
            if (googlerewardedVideoAd.isLoaded()) {
                googlerewardedVideoAd.show();
                return true;
            }
        } else {
            // A Facebook ad is shown only while it is loaded and not invalidated.
            if (rewardedVideoAd != null && rewardedVideoAd.isAdLoaded() && !rewardedVideoAd.isAdInvalidated()) {
                rewardedVideoAd.show();
                return true;
            }
        }
        return false;
    }

    /**
     * Only the Google rewarded instance receives resume and pause; the Facebook object is not
     * involved.
     */
    public void onResume() {
        if (mActivity != null  && googlerewardedVideoAd!=null) {
            googlerewardedVideoAd.resume(mActivity);
        }
    }

    public void onPause() {
        if (mActivity != null && googlerewardedVideoAd!=null) {
            googlerewardedVideoAd.pause(mActivity);
        }
    }

    /**
     * The Facebook ad is destroyed and cleared so showAd's null check fails afterwards; the Google
     * reference is destroyed but kept.
     */
    public void onDestroy() {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
            rewardedVideoAd = null;
        }

        if (mActivity != null && googlerewardedVideoAd!=null) {
            googlerewardedVideoAd.destroy(mActivity);
        }
    }

    /**
     * facebook激励视屏广告监听器
     */
    public RewardedVideoAdListener fblistener = new RewardedVideoAdListener() {
        @Override
        public void onRewardedVideoCompleted() {
            // Index is unchanged, so the same unit is reloaded to have an ad ready for the next
            // showAd.
            loadAd();
            if (EgAdMgr.this.listener != null)
                EgAdMgr.this.listener.onRewardedVideoCompleted();
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            // A failure moves to the next lower-priority unit before reloading, so the caller
            // hears of the error after the next load has started.
            index++;
            loadAd();
            if (EgAdMgr.this.listener != null)
                EgAdMgr.this.listener.onError(ad, adError);
        }

        @Override
        public void onAdLoaded(Ad ad) {
            if (EgAdMgr.this.listener != null)
                EgAdMgr.this.listener.onAdLoaded(ad);
        }

        @Override
        public void onAdClicked(Ad ad) {
            if (EgAdMgr.this.listener != null)
                EgAdMgr.this.listener.onAdClicked(ad);
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            if (EgAdMgr.this.listener != null)
                EgAdMgr.this.listener.onLoggingImpression(ad);
        }

        @Override
        public void onRewardedVideoClosed() {
            if (EgAdMgr.this.listener != null)
                EgAdMgr.this.listener.onRewardedVideoClosed();
        }
    };

    /**
     * google激励视屏广告监听器
     */

    public com.google.android.gms.ads.reward.RewardedVideoAdListener googleListener = new com.google.android.gms.ads.reward.RewardedVideoAdListener() {
        @Override
        public void onRewardedVideoAdLoaded() {
            // Google events are mapped onto the same AdListener with null Ad arguments; opening
            // the ad is reported as onAdClicked.
            if (mInstance.listener != null)
                mInstance.listener.onAdLoaded(null);
        }

        @Override
        public void onRewardedVideoAdOpened() {
            if (mInstance.listener != null)
                mInstance.listener.onAdClicked(null);
        }

        @Override
        public void onRewardedVideoStarted() {

        }

        @Override
        public void onRewardedVideoAdClosed() {
            if (mInstance.listener != null)
                mInstance.listener.onRewardedVideoClosed();
        }

        @Override
        public void onRewarded(RewardItem rewardItem) {
            // A Google reward is reported as onRewardedVideoCompleted, matching Facebook
            // completion, after reloading the current unit.
            loadAd();
            if(mInstance.listener != null){
                mInstance.listener.onRewardedVideoCompleted();
            }
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
            EGUtil.log("tag**","onRewardedVideoAdLeftApplication----");
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int errorCode) {
            // Same fallthrough as the Facebook onError; the caller gets onError(null, null)
            // because Google supplies only an int code.
            index++;
            loadAd();
            EGUtil.log("tag**","code----"+errorCode);
            if(mInstance.listener != null)
                mInstance.listener.onError(null, null);
        }
    };


    /**
     * google或facebook广告回调接口
     */
    public interface AdListener {
        public void onRewardedVideoCompleted();

        public void onError(Ad ad, AdError adError);

        public void onAdLoaded(Ad ad);

        public void onAdClicked(Ad ad);

        public void onLoggingImpression(Ad ad);

        public void onRewardedVideoClosed();

        /**
         * Fired when loadAd runs past the last config, which only happens after each unit has
         * failed in turn or when the list is empty.
         */
        public void onAdAllLoadFinish();

        /**初始化google或则IB广告配置接口
         * @param result  0表示成功；  1表示无广告；  2表示失败
         */
        public void initResult(int result);
    }
}
