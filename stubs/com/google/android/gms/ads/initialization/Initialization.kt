// Stand-in for Google AdMob (an ad service, not served here): its start-up callback types.
package com.google.android.gms.ads.initialization

/**
 * Has no members here; the real one maps adapters to their status.
 */
interface InitializationStatus

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete(initializationStatus: InitializationStatus)
}
