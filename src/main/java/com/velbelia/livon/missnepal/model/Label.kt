/*
 * A plain holder pairing a name with a value and a position.
 */
package com.velbelia.livon.missnepal.model

class Label {

    var position: Int? = 0
    var value: String? = null
    var name: String? = null

}
