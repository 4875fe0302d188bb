// Stand-in for the ad SDK's banner size: ads are not rebuilt here. Field a is the size both
// settings screens ask for.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize a = new AdSize();
}
