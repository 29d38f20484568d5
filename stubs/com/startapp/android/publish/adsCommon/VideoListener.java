// Stand-in for the StartApp SDK interface of the same name, written for this library's tests
// and example (the real SDK is not available here).
package com.startapp.android.publish.adsCommon;

public interface VideoListener {

    void onVideoCompleted();
}
