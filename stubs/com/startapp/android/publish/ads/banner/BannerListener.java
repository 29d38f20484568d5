// Stand-in for the StartApp SDK interface of the same name, written for this library's tests
// and example (the real SDK is not available here).
package com.startapp.android.publish.ads.banner;

import android.view.View;

public interface BannerListener {

    void onReceiveAd(View view);

    void onFailedToReceiveAd(View view);

    void onClick(View view);
}
