// Stand-in for Google Maps (the map renderer can't be had here), not the real library.
package com.google.android.gms.maps.model

data class LatLng(val latitude: Double, val longitude: Double)

class MarkerOptions {
    var latLng: LatLng? = null
        private set
    var title: String? = null
        private set
    var snippet: String? = null
        private set

    fun position(latLng: LatLng): MarkerOptions = apply { this.latLng = latLng }

    fun title(title: String?): MarkerOptions = apply { this.title = title }

    fun snippet(snippet: String?): MarkerOptions = apply { this.snippet = snippet }
}

class Marker internal constructor(val position: LatLng?, val title: String?, val snippet: String?) {
    var isInfoWindowShown = false
        private set

    /**
     * Only sets the flag, unlike Google Maps, which also shows the window.
     */
    fun showInfoWindow() {
        isInfoWindowShown = true
    }
}
