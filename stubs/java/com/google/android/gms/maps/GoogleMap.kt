// Stand-in for Google Maps (the map renderer can't be had here), not the real library.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

/** Draws nothing; keeps the camera target, markers, UI settings and info-window click listener. */
class GoogleMap internal constructor() {
    val uiSettings = UiSettings()

    var cameraTarget: LatLng? = null
        private set

    private val added = ArrayList<Marker>()
    val markers: List<Marker> get() = added

    var infoWindowClickListener: OnInfoWindowClickListener? = null
        private set

    /**
     * Only the target is recorded; the Maps SDK moves the rendered camera there.
     */
    fun moveCamera(update: CameraUpdate) {
        cameraTarget = update.target
    }

    fun addMarker(options: MarkerOptions): Marker =
            Marker(options.latLng, options.title, options.snippet).also { added += it }

    fun setOnInfoWindowClickListener(listener: OnInfoWindowClickListener) {
        infoWindowClickListener = listener
    }

    fun interface OnInfoWindowClickListener {
        fun onInfoWindowClick(marker: Marker)
    }
}

/** Records which settings calls were made (in order, once each); a run reads [calls]. */
class UiSettings internal constructor() {
    private val made = LinkedHashSet<String>()
    val calls: Set<String> get() = made

    fun zX() { made += "zX" }
    fun zY() { made += "zY" }
    fun zZ() { made += "zZ" }
    fun Aa() { made += "Aa" }
    fun Ab() { made += "Ab" }
    fun Ac() { made += "Ac" }
}

class CameraUpdate internal constructor(val target: LatLng)

object CameraUpdateFactory {
    @JvmStatic
    fun newLatLng(latLng: LatLng): CameraUpdate = CameraUpdate(latLng)
}
