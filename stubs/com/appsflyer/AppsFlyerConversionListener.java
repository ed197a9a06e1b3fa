// Stand-in for AppsFlyer's conversion listener type (not to be had here).
package com.appsflyer;

public interface AppsFlyerConversionListener {}
