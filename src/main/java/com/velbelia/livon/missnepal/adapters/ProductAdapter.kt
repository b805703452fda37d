/*
 * Lists Album items as numbered product cards, each with an image loaded by Picasso, a headline, a
 * type label and an HTML step text taken from the steps array at the same index. Tapping a card
 * opens ProductDetailActivity with the whole Album as an extra and a shared-element transition on
 * the image.
 */
package com.velbelia.livon.missnepal.adapters

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.widget.CircularProgressDrawable
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.velbelia.livon.missnepal.R
import com.velbelia.livon.missnepal.customviews.CustomBoldTextView
import com.velbelia.livon.missnepal.customviews.CustomRegularTextView
import com.velbelia.livon.missnepal.model.Album
import com.velbelia.livon.missnepal.ui.ProductDetailActivity
import com.velbelia.livon.missnepal.util.DialogUtils
import com.squareup.picasso.Picasso

/**
 * products and steps are indexed by the same position, so steps needs at least products.size
 * entries or binding throws ArrayIndexOutOfBoundsException.
 */
class ProductAdapter(var context: Context, var products: ArrayList<Album>, private var steps: Array<String>) : RecyclerView.Adapter<ProductAdapter.ProductViewHolder>() {

    override fun getItemCount(): Int {
        return products.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.row_products, parent, false)
        return ProductViewHolder(view)
    }

    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
        holder.run {
            // A new spinning drawable is built on each bind and stays as the placeholder until
            // Picasso delivers the image.
            val circularProgressDrawable = CircularProgressDrawable(context)
            circularProgressDrawable.strokeWidth = 5f
            circularProgressDrawable.centerRadius = 30f
            circularProgressDrawable.start()
            val width = DialogUtils.getScreenWidth(context);
            Picasso
                    .get()
                    .load(products[position].imageUrl)
                    .placeholder(circularProgressDrawable)
                    .into(image)

            title.text = products[position].headline
            category.text = products[position].type
            // Step numbers are 1-based: position 0 shows "Step - 1", position 4 shows "Step - 5".
            stepNumber.text = "Step - ${position + 1}"
            // The fromHtml overload with flags exists only from API 24; older devices use the form
            // without flags.
            stepsText.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(steps[position], Html.FROM_HTML_MODE_LEGACY, null, null)
            } else {
                Html.fromHtml(steps[position], null, null)
            }
            itemView.setOnClickListener {
                val intent = Intent(context, ProductDetailActivity::class.java)
                // The Album travels whole in the intent, so it must be Serializable or Parcelable
                // for this putExtra call to compile.
                intent.putExtra("PRODUCT", products[position])
                // The context must be an Activity for this cast; the image view in the detail
                // screen needs the transition name "ProductImage" for the shared-element animation
                // to link the two.
                val options = ActivityOptionsCompat.makeSceneTransitionAnimation((context as Activity), image, "ProductImage")
                context.startActivity(intent, options.toBundle())
            }
        }
    }

    class ProductViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image= itemView.findViewById<ImageView>(R.id.ivProducts)
        val title = itemView.findViewById<CustomBoldTextView>(R.id.tvProductTitle)
        val category = itemView.findViewById<CustomBoldTextView>(R.id.tvCategory)
        val stepsText = itemView.findViewById<CustomRegularTextView>(R.id.tvProductSteps)
        var stepNumber = itemView.findViewById<CustomBoldTextView>(R.id.tvProductStep)
    }

}
