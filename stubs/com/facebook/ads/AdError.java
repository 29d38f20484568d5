// Stand-in for the Facebook Audience Network SDK interface of the same name, written for this
// library's tests and example (the real SDK is not available here).
package com.facebook.ads;

/** A load error. Loads never fail here (there is no init call to miss), so none is made. */
public interface AdError {

    int getErrorCode();

    String getErrorMessage();
}
