package com.rensara.sdk.activity;

import android.app.Activity;

/**
 * SDK中Activity的基类
 */
public class BaseActivity extends Activity {
}
