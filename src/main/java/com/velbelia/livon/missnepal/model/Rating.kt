/*
 * One answer choice with its position and vote count.
 */
package com.velbelia.livon.missnepal.model

class Rating {

    var position: Int? = null
    var answer: String? = null
    var votes: Int? = null

}
