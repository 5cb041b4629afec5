// Stand-in for Google Play services' LocationServices (it works only through the Google Play
// services app, which isn't here): the members this app calls. A plain stand-in, not the real
// library.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {

    public static final Api API = new Api();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
