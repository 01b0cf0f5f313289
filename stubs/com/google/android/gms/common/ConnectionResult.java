/*
 * Stand-in for Play Services' ConnectionResult (com.google.android.gms, not served in this form
 * by any registry).
 */
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
