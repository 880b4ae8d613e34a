/*
 * Stand-in for Google Play services' ConnectionResult: the stand-in GoogleApiClient never fails to
 * connect, so this type is only handed over, never made.
 */
package com.google.android.gms.common;

public class ConnectionResult {
}
