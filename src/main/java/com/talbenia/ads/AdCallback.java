package com.talbenia.ads;

/**
 * Events of one ad; override the ones of interest.
 */
public class AdCallback {

    public void onClicked() {
    }

    public void onClosed() {
    }

    public void onCompleted() {
    }

    /**
     * With an empty id, Admob, Facebook and StartApp report nothing, not even this.
     */
    public void onError(String error) {
    }

    public void onLoaded() {
    }
}
