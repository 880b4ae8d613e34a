/*
 * Stand-in for Google Play services' Api key (such as Cast.API): it names an API whose options a
 * GoogleApiClient keeps.
 */
package com.google.android.gms.common.api;

public final class Api<O> {
}
