/*
 * Maps an integer screen flag to a new instance of the matching login or payment fragment,
 * creating a fresh object on every call. Flags in the 1xx and 11xx range open login screens and
 * 21xx flags open payment screens, with two login binding screens also placed under 21xx codes.
 */
package com.rensara.sdk.mgr;

import com.rensara.sdk.fragment.BaseFragment;
import com.rensara.sdk.fragment.LoginBandAllFragment;
import com.rensara.sdk.fragment.LoginBandTipsFragment;
import com.rensara.sdk.fragment.LoginBandingEGAccountFragment;
import com.rensara.sdk.fragment.LoginBandingEmailFragment;
import com.rensara.sdk.fragment.LoginFindPwdByEmailFragment;
import com.rensara.sdk.fragment.LoginNewLoginFragment;
import com.rensara.sdk.fragment.LoginRegNewFragment;
import com.rensara.sdk.fragment.PayBandingEGAccountFragment;
import com.rensara.sdk.fragment.PayBandingSucceseFragment;
import com.rensara.sdk.fragment.PayChoosePaymentFragment;
import com.rensara.sdk.fragment.PayEGPointInputPwdFragment;
import com.rensara.sdk.fragment.PayRechargeEGPointNewFragment;
import com.rensara.sdk.fragment.PayThirdAllPayFragment;
import com.rensara.sdk.fragment.PayThirdPayFragment;

/**
 * 创建一个Fragment界面
 */
public class FragmentFactory {

    /**
     * Returns a new fragment for fragmentFlag, or null for any flag not listed, so callers must
     * handle a null result.
     */
    public static BaseFragment createNewFragment(int fragmentFlag) {
        BaseFragment frag = null;
        switch (fragmentFlag) {
            // Flags 101 and 102 both open the same login screen.
            case 101:
            case 102:
                frag = new LoginNewLoginFragment();
                break;
            case 103:
                frag = new LoginRegNewFragment();
                break;
            case 1103:
                frag = new LoginFindPwdByEmailFragment();
                break;
            case 1104:
                frag = new LoginBandTipsFragment();
                break;
            case 1105:
                frag = new LoginBandAllFragment();
                break;
            case 2101:
                frag = new PayChoosePaymentFragment();
                break;
            case 2102:
                frag = new PayEGPointInputPwdFragment();
                break;
            case 2103:
                frag = new PayBandingSucceseFragment();
                break;
            case 2104:
                frag = new PayRechargeEGPointNewFragment();
                break;
            case 2105:
                frag = new PayBandingEGAccountFragment();
                break;
            // 2106 and 2107 sit among the payment flags but create login binding fragments.
            case 2106:
                frag = new LoginBandingEGAccountFragment();
                break;
            case 2107:
                frag = new LoginBandingEmailFragment();
                break;
            case 2108:
                frag = new PayThirdPayFragment();
                break;
            case 2109:
                frag = new PayThirdAllPayFragment();
                break;
        }
        // Null reaches here for any unmatched flag, because frag keeps its initial value.
        return frag;
    }
}
