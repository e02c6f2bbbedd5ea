/*
 * Stand-in for the ad service's banner: the ad network is outside this project, so the banner is a
 * plain placeholder view that says where an ad would show.
 */
package com.wellaren.helper;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Builds one banner view for an activity and adds it to a container on request.
 */
public final class AdBannerHelper {
    private final TextView banner;

    public AdBannerHelper(Activity activity) {
        banner = new TextView(activity);
        banner.setText("Ad");
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.WHITE);
        banner.setBackgroundColor(Color.DKGRAY);
        // 120 is in pixels, not dp.
        banner.setMinHeight(120);
    }

    public void show(ViewGroup container) {
        // A view can have only one parent, so a second call, even with another container, leaves
        // the banner where it is instead of throwing.
        if (banner.getParent() == null) {
            container.addView(banner);
        }
    }
}
