/*
 * Plain holder for a token, a message and a success flag that defaults to false.
 */
package com.velbelia.livon.missnepal.model

class Selection {
    var token: String? = null
    var message: String? = null
    var success: Boolean? =  false
}
