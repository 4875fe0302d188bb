/*
 * Holds seven int constants with consecutive values in a nested class, with no methods or state.
 */
package com.google.android.gms.ads.a;

public final class a_2 {
    public static final class a_3 {
        /**
         * Each literal-initialized static final int is a compile-time constant, so code using it
         * inlines the value and must be recompiled after any change.
         */
        public static final int s1 = 2131427378;
        public static final int s2 = 2131427379;
        public static final int s3 = 2131427380;
        public static final int s4 = 2131427381;
        public static final int s5 = 2131427382;
        public static final int s6 = 2131427383;
        public static final int s7 = 2131427384;
    }
}
