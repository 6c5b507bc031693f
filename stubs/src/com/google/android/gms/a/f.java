/*
 * Stand-in for the analytics hit builders (obfuscated as f), which can't be had here: each builds
 * the plain map of one hit for the tracker i.
 */
package com.google.android.gms.a;

import java.util.HashMap;
import java.util.Map;

public class f {

    /** An event: category, action and label. */
    public static class a {

        private final Map<String, String> hit = new HashMap<>();

        public a() {
            hit.put("type", "event");
        }

        public a b(String category) {
            hit.put("category", category);
            return this;
        }

        public a a(String action) {
            hit.put("action", action);
            return this;
        }

        public a c(String label) {
            hit.put("label", label);
            return this;
        }

        public Map<String, String> a() {
            return new HashMap<>(hit);
        }
    }

    /** A screen view. */
    public static class d {

        public Map<String, String> a() {
            Map<String, String> hit = new HashMap<>();
            hit.put("type", "screenview");
            return hit;
        }
    }
}
