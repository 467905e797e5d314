// Stand-in for Google Play services' exception of the same name (an ad service, not rebuilt here).
package com.google.android.gms.common;

/**
 * Unlike Play services' exception, this carries no connection status code.
 */
public class GooglePlayServicesRepairableException extends Exception {
}
