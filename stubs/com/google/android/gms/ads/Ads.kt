// Stand-in for Google AdMob (an ad service, not served here): a banner view that keeps its size, unit id
// and last request until destroyed, and shows and fetches nothing.
package com.google.android.gms.ads

import android.content.Context
import android.os.Bundle
import android.view.View
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

class AdSize(val width: Int, val height: Int) {
    companion object {
        @JvmField
        val MEDIUM_RECTANGLE = AdSize(300, 250)
    }
}

class AdRequest private constructor(private val networkExtras: Map<Class<*>, Bundle>) {
    fun getNetworkExtrasBundle(adapterClass: Class<*>) = networkExtras[adapterClass]

    class Builder {
        private val networkExtras = HashMap<Class<*>, Bundle>()

        fun addNetworkExtrasBundle(adapterClass: Class<*>, extras: Bundle) = apply { networkExtras[adapterClass] = extras }

        fun build() = AdRequest(networkExtras)
    }
}

class AdView(context: Context) : View(context) {
    /**
     * Reassignable here; the real AdView throws when its size is set twice.
     */
    var adSize: AdSize? = null
    var adUnitId: String? = null
    var adRequest: AdRequest? = null
        private set

    /**
     * Only stores the request; the real AdView fetches and shows an ad.
     */
    fun loadAd(adRequest: AdRequest) {
        this.adRequest = adRequest
    }

    fun destroy() {
        adRequest = null
    }
}

object MobileAds {
    @JvmStatic
    fun initialize(context: Context, listener: OnInitializationCompleteListener) =
        listener.onInitializationComplete(object : InitializationStatus {})
}
