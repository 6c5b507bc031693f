/*
 * Stand-in for the ad service's request (obfuscated as c_2) and its builder a, which can't be had
 * here: the request carries nothing.
 */
package com.google.android.gms.ads;

public class c_2 {

    public static class a {

        public c_2 a() {
            return new c_2();
        }
    }
}
