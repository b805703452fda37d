/*
 * Shows a Candidate2 passed under "SALOON_DETAIL": its name and HTML description fill two text
 * views, and a map fragment shows one marker. The marker's position comes from the fixed latitude
 * and longitude fields and its text is fixed, so none of it comes from the Candidate2. Images
 * inside the description go through imageGetter. Each img tag gets an empty LevelListDrawable at
 * once. An ImageLoadTask then downloads the bitmap in the background, adds it as level 1, sizes it
 * to the screen width and sets the same text again so the view redraws.
 */
package com.velbelia.livon.missnepal.ui

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.LevelListDrawable
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.text.Html
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.velbelia.livon.missnepal.R
import com.velbelia.livon.missnepal.customviews.CustomBoldTextView
import com.velbelia.livon.missnepal.customviews.CustomRegularTextView
import com.velbelia.livon.missnepal.model.Candidate2
import com.velbelia.livon.missnepal.util.DialogUtils
import com.velbelia.livon.missnepal.util.logMessage
import java.io.IOException
import java.net.MalformedURLException
import java.net.URL

class SaloonDetailActivity : AppCompatActivity() {

    /**
     * Assigned only inside onMapReady. Reading it before that callback runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var map: GoogleMap
    lateinit var mapFragment: SupportMapFragment

    private var saloon: Candidate2? = null
    private val latitude: Double = 27.712788
    private val longitude: Double = 85.3152779

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_saloon_detail)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolBar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The cast throws ClassCastException if the layout's mapFragment is not a
        // SupportMapFragment.
        mapFragment = supportFragmentManager.findFragmentById(R.id.mapFragment) as SupportMapFragment

        // The callback runs on the main thread once the map is ready, which can be after onCreate
        // has returned.
        mapFragment.getMapAsync(object : OnMapReadyCallback {
            override fun onMapReady(googleMap: GoogleMap) {
                map = googleMap

                map.uiSettings.zX()
                map.uiSettings.zZ()
                map.uiSettings.Aa()
                map.uiSettings.Ab()
                map.uiSettings.zY()
                map.uiSettings.Ac()

                val latLng = LatLng(latitude, longitude)

                map.moveCamera(CameraUpdateFactory.newLatLng(latLng))

                // showInfoWindow opens the marker's info window right away instead of waiting for
                // a tap.
                map.addMarker(MarkerOptions()
                        .position(latLng)
                        .title("Sample Beauty Parlour")
                        .snippet("Sample Plaza,Sample Town")
                ).showInfoWindow()

                // The listener is empty, so tapping the info window does nothing.
                map.setOnInfoWindowClickListener(GoogleMap.OnInfoWindowClickListener { })
            }
        })

        // A missing extra leaves saloon null, and the title and description then receive null.
        saloon = intent?.getParcelableExtra("SALOON_DETAIL")
        val title = findViewById<CustomBoldTextView>(R.id.tvSaloonTitle)

        title.text = saloon?.name

        val description = findViewById<CustomRegularTextView>(R.id.tvSaloonDescription)

        // fromHtml calls imageGetter once for each img tag while it parses, so the downloads start
        // here. imageGetter is declared below, but as a property initializer it runs when the
        // activity is constructed, so it is already set before onCreate.
        description.text =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Html.fromHtml(saloon?.description, Html.FROM_HTML_MODE_LEGACY, imageGetter, null)
                } else {
                    Html.fromHtml(saloon?.description, imageGetter, null)
                }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    // Returns a placeholder drawable and fills it in once the image has been downloaded
    private val imageGetter = Html.ImageGetter { source ->
        logMessage(javaClass, "source: $source")

        ContextCompat.getDrawable(this@SaloonDetailActivity, R.drawable.livon_logo_new)
        val levelListDrawable = LevelListDrawable()
        // Starting bounds of 500 by 500 reserve space in the text before the image arrives. Level
        // 0 has no drawable, so that space stays blank.
        levelListDrawable.setBounds(0, 0, 500, 500)

        // Each image gets its own task. The task receives this same drawable instance, which the
        // text already holds, so filling it later changes what the text shows.
        ImageLoadTask().execute(source,levelListDrawable)

        levelListDrawable
    }

    /**
     * The inner class keeps a reference to the activity, which it needs for findViewById and
     * resources. The lint warning about that reference is suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    inner class ImageLoadTask : AsyncTask<Any?, Void, Bitmap?>() {

        /**
         * Set in doInBackground and read in onPostExecute, which AsyncTask runs after it.
         */
        private lateinit var levelDrawable: LevelListDrawable

        /**
         * Expects the URL string in params[0] and the LevelListDrawable in params[1]. Every
         * exception is logged and ends in a null result.
         */
        override fun doInBackground(vararg params: Any?): Bitmap? {
            val source = params[0] as String
            levelDrawable = params[1] as LevelListDrawable
            try {
                val inputStream = URL(source).openStream()
                logMessage(javaClass, "loading image from url")
                return BitmapFactory.decodeStream(inputStream)
            } catch (e: MalformedURLException) {
                logMessage(javaClass, "MalformedURLException")
                e.printStackTrace()
            } catch (e: IOException) {
                logMessage(javaClass, "IOException")
                e.printStackTrace()
            } catch (e: Exception) {
                logMessage(javaClass, "Exception")
                e.printStackTrace()
            }
            return null
        }

        override fun onPostExecute(bitmap: Bitmap?) {
            // A null bitmap, from a failed download or undecodable data, leaves the placeholder
            // blank at 500 by 500.
            if (bitmap != null) {
                val drawable = BitmapDrawable(resources, bitmap)
                levelDrawable.addLevel(1, 1, drawable)

                val width: Int = DialogUtils.getScreenWidth(this@SaloonDetailActivity)
                val imageHeight: Float = bitmap.height.toFloat()
                val imageWidth: Float = bitmap.width.toFloat()
                // The height follows the bitmap's aspect ratio so the image spans the screen
                // width. For example, a bitmap 800 wide and 600 high on a 1080-pixel screen gives
                // a ratio of 0.75 and a height of 810.
                val ratio: Float = imageHeight / imageWidth
                val height: Int = (ratio * width.toFloat()).toInt()

                levelDrawable.setBounds(0, 0, width, height)
                // Switching to level 1 shows the bitmap that addLevel registered for the range 1
                // to 1.
                levelDrawable.level = 1

                // Setting the same text again makes the view redraw with the loaded image
                val descriptionView = findViewById<CustomRegularTextView>(R.id.tvSaloonDescription)
                val descriptionText = descriptionView.text

                descriptionView.text = descriptionText
            }
        }
    }
}
