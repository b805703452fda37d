/*
 * Shows the detail of one hair type, built entirely from arguments with no network request. A
 * Message under "HAIR_TYPE" supplies the cover image, headline and HTML description. The first
 * item of an optional "TIPS" list fills a tips card, which is hidden when the list is absent. Each
 * image loads through Picasso with its own spinning CircularProgressDrawable placeholder. HTML is
 * rendered with the flag overload of Html.fromHtml on API 24 and above, and the older overload
 * otherwise.
 */
package com.velbelia.livon.missnepal.ui.hairstyle

import android.os.Bundle
import android.os.Build
import android.support.v4.app.Fragment
import android.support.v4.widget.CircularProgressDrawable
import android.support.v7.widget.CardView
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.velbelia.livon.missnepal.R
import com.velbelia.livon.missnepal.customviews.CustomHeaderGoogleFontTextView
import com.velbelia.livon.missnepal.customviews.CustomRegularTextView
import com.velbelia.livon.missnepal.model.Contestant2
import com.velbelia.livon.missnepal.model.Message
import com.velbelia.livon.missnepal.util.hideView
import com.squareup.picasso.Picasso
import com.velbelia.livon.missnepal.util.requireView

class HairTypeDetailFragment : Fragment() {

    private var hairType : Message? =null
    private var tips: ArrayList<Contestant2>? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_hair_type_detail, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        hairType = arguments?.getParcelable("HAIR_TYPE")
        tips = arguments?.getParcelableArrayList("TIPS")

        // Only element 0 of the tips list is shown: its location field holds the image URL and its
        // description holds HTML.
        if (tips==null){
            requireView().findViewById<CardView>(R.id.cvTips).hideView()
        } else {
            // A separate animated drawable is built for each image loaded in this method.
            val circularProgressDrawable = CircularProgressDrawable(context!!)
            circularProgressDrawable.setStrokeWidth(5f)
            circularProgressDrawable.centerRadius = 30f
            circularProgressDrawable.start()
            Picasso.get().load(tips?.get(0)?.location)
                .placeholder(circularProgressDrawable).into(requireView().findViewById<ImageView>(
                    R.id.ivTipsImage))
            // Html.FROM_HTML_MODE_LEGACY exists only from API 24 (N), so older devices take the
            // flagless overload.
            requireView().findViewById<CustomRegularTextView>(R.id.tvTipsDescription).text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(tips?.get(0)?.description, Html.FROM_HTML_MODE_LEGACY, null, null)
            } else {
                Html.fromHtml(tips?.get(0)?.description, null, null)
            }
        }

        // The cover section is filled whether or not tips were passed.
        val circularProgressDrawable = CircularProgressDrawable(context!!)
        circularProgressDrawable.setStrokeWidth(5f)
        circularProgressDrawable.centerRadius = 30f
        circularProgressDrawable.start()
        Picasso.get().load(hairType?.imageUrl)
            .placeholder(circularProgressDrawable).into(requireView().findViewById<ImageView>(R.id.ivCoverImage))
        // headline is shown as plain text, while the description below is parsed as HTML.
        requireView().findViewById<CustomHeaderGoogleFontTextView>(R.id.tvHairTypeTag).text = hairType?.headline
        requireView().findViewById<CustomRegularTextView>(R.id.tvHairTypeDescription).text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(hairType?.description, Html.FROM_HTML_MODE_LEGACY, null, null)
        } else {
            Html.fromHtml(hairType?.description, null, null)
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

}
