/*
 * Groups a list of Label entries under one optional title.
 */
package com.velbelia.livon.missnepal.model

class Group {

    var title: String? = null
    var items = ArrayList<Label>()

}
