package com.google.android.gms.ads;

/** Stand-in for the ad request and its builder: ads are not served here. */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
