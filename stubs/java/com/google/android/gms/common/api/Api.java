// Stand-in for Google Play services' Api type (the Play services client works only through the
// Google Play services app, which isn't here): only a type for the API a client asks for. A plain
// stand-in, not the real library.
package com.google.android.gms.common.api;

public class Api {
}
