// Stand-in for Google AdMob (an ad service, not served here): the adapter class that keys network extras.
package com.google.ads.mediation.admob

/**
 * Empty here, unlike the real mediation adapter; only its class is used, as a key.
 */
class AdMobAdapter
