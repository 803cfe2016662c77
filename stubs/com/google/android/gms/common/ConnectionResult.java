// Stand-in for the connection result of Google Play services (play-services-base), which no
// registry serves. This stand-in never fails to connect, so no result is ever made.
package com.google.android.gms.common;

public class ConnectionResult {
}
