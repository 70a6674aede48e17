// Stand-in for a Google Play services API token; only names which API a client is built for.
package com.google.android.gms.common.api;

public class Api {
}
