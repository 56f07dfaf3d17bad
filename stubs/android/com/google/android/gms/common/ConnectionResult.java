package com.google.android.gms.common;

/**
 * Stand-in for Google Play services (not served; needs the Play services app on a device): the
 * result codes the app reads.
 */
public class ConnectionResult {

    public static final int SUCCESS = 0;
}
