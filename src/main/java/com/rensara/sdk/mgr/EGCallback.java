/*
 * Groups the callback interfaces that SDK managers use to return asynchronous results: login, ad
 * config, bind info, ads, pending-order checks, id lookups and activity URLs. Each interface has a
 * single method, and most of them receive a result code along with the data.
 */
package com.rensara.sdk.mgr;

import com.rensara.sdk.bean.AdConfig;
import com.rensara.sdk.bean.AdvInfo;
import com.rensara.sdk.bean.BindInfo;
import com.rensara.sdk.bean.EGUserInfo;

import java.util.ArrayList;
import java.util.Map;

public interface EGCallback {
    interface LoginCallback{
        void onLoginResult(int code, EGUserInfo mUserInfo);
    }
    interface AdConfigCallback{
        void onResult(int code, ArrayList<AdConfig> value);
    }

    interface BindInfoCallback{
        void onBindInfoResult(int code, BindInfo mBindInfo);
    }

    interface CheckOneOrderCallback{
        /**
         * Receives a map from order keys to flags instead of a result code.
         */
        void onCheckOsResult(Map<String, Boolean> mGooglePendingList);
    }

    interface AdvCallback{
        void onAdvResult(int code, AdvInfo mAdvInfo);
    }

    interface GetFbCPUidCallback{

        void onGetUidResult(Map<String,String> mIdList);
    }

    interface ActCallBack {

        void getActUrl(int state, String url);

    }
}
