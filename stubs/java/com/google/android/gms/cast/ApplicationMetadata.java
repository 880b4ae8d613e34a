/*
 * Stand-in for Google Play services' ApplicationMetadata of a running receiver application.
 */
package com.google.android.gms.cast;

public final class ApplicationMetadata {
}
