/*
 * Shows one Album passed in the launching intent under the key "PRODUCT". It hides the loader view
 * and stops the shimmer from the layout, loads two images with Picasso, and fills the title,
 * category and HTML description text views. The album is read once in onCreate, and every later
 * line reaches it through safe calls, so a missing extra hands null to each view and load.
 */
package com.velbelia.livon.missnepal.ui

import android.os.Build
import android.os.Bundle
import android.support.v4.widget.CircularProgressDrawable
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.text.Html
import android.widget.ImageView
import android.widget.LinearLayout
import com.facebook.shimmer.ShimmerFrameLayout
import com.velbelia.livon.missnepal.R
import com.velbelia.livon.missnepal.customviews.CustomBoldTextView
import com.velbelia.livon.missnepal.customviews.CustomRegularTextView
import com.velbelia.livon.missnepal.model.Album
import com.velbelia.livon.missnepal.util.hideView
import com.squareup.picasso.Picasso

class ProductDetailActivity : AppCompatActivity() {

    /**
     * Null until onCreate reads the extra, and it stays null if the intent carries no "PRODUCT"
     * parcelable.
     */
    private var product: Album? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_detail)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolBar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        product = intent?.extras?.getParcelable("PRODUCT")

        val loaderView = findViewById<LinearLayout>(R.id.loaderView)
        loaderView.hideView()
        val container = findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container)
        container.stopShimmer()

        // One spinning drawable is the placeholder for both image loads. It is started before
        // either load so it animates while Picasso fetches.
        val drawable = CircularProgressDrawable(this)
        drawable.strokeWidth = 5f
        drawable.centerRadius = 30f
        drawable.start()
        Picasso
                .get()
                .load(product?.imageUrl)
                .placeholder(drawable)
                .into(findViewById<ImageView>(R.id.ivCoverImage))
        // The address for the product image comes from the phone field.
        Picasso
                .get()
                .load(product?.phone)
                .placeholder(drawable)
                .into(findViewById<ImageView>(R.id.ivProductImage))

        val title = findViewById<CustomBoldTextView>(R.id.tvProductTitle)
        title.text = product?.headline

        val category = findViewById<CustomBoldTextView>(R.id.tvCategory)
        category.text = product?.type

        val description = findViewById<CustomRegularTextView>(R.id.tvProductDescription)
        // The flags overload of Html.fromHtml exists only from API 24 (N), so older versions use
        // the form without flags. Neither call passes an ImageGetter, so img tags in the
        // description are not loaded here.
        description.text =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Html.fromHtml(product?.description, Html.FROM_HTML_MODE_LEGACY, null, null)
                } else {
                    Html.fromHtml(product?.description, null, null)
                }
    }

    /**
     * onBackPressed finishes this activity, so the toolbar's up arrow behaves like Back.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }
}
