package com.google.android.gms.ads;

/** Stand-in for the ad request (AdRequest) and its builder: ads are not served here. */
public class d_2 {

    public static class a_2 {
        public d_2 a() {
            return new d_2();
        }
    }
}
