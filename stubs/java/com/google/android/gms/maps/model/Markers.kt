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

    /** Sets the title. */
    fun ci(title: String?): MarkerOptions = apply { this.title = title }

    /** Sets the snippet. */
    fun cj(snippet: String?): MarkerOptions = apply { this.snippet = snippet }
}

class Marker internal constructor(val position: LatLng?, val title: String?, val snippet: String?) {
    var isInfoWindowShown = false
        private set

    /** Shows the marker's info window. */
    fun wN() {
        isInfoWindowShown = true
    }
}
