// Stand-in for the AMap (Gaode) services SDK class com.amap.api.services.geocoder.GeocodeResult: the
// answer to a geocode by name (which the stand-in is never asked for).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
