/*
 * Shows the terms-of-service screen with no title bar. Its only interaction is the back button,
 * which finishes the activity. The layout, view id and back icon are all looked up by resource
 * name through RUtils.
 */
package com.rensara.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import com.rensara.utils.RUtils;

/**
 * 服务条款页面
 */
public class DisclaimersNewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(RUtils.getLayoutId(this, "eg_new_disclaimers_layout"));
        ImageButton backBtn = (ImageButton) findViewById(RUtils.getViewId(this, "eg_disclaimers_back_btn"));
        // Uses the same drawable name that BaseFragment.setBackImage gives the fragments' back
        // buttons.
        backBtn.setImageDrawable(RUtils.getDrawable(this, "eg_new_back_image"));
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
