// Stand-in for a failed Google Play services connection; the stand-in client never fails, so none carries a message.
package com.google.android.gms.common;

public class ConnectionResult {
    public String getErrorMessage() {
        return null;
    }
}
