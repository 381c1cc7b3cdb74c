// Stand-in for Facebook's com.facebook.share.widget.ShareDialog. Test hook: every shown link's URL is added to SHARED.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareLinkContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShareDialog {
    public static final List<String> SHARED = Collections.synchronizedList(new ArrayList<String>());

    public ShareDialog(Activity activity) {
    }

    public void show(ShareLinkContent content) {
        SHARED.add(String.valueOf(content.getContentUrl()));
    }
}
