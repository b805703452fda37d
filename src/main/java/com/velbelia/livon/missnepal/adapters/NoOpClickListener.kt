package com.velbelia.livon.missnepal.adapters

import android.view.View

/**
 * Click listener that ignores clicks.
 */
internal object NoOpClickListener : View.OnClickListener {
    /**
     * One stateless instance, shared by every row that uses it.
     */
    override fun onClick(v: View?) {
        // Do nothing.
    }
}
