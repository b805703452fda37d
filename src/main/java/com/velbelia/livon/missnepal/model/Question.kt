/*
 * One question with its text, hint, type, required flag and Rating choices.
 */
package com.velbelia.livon.missnepal.model

class Question {

    var position: Int? = null
    var question: String? = null
    var required: Boolean? = null
    var hint: String? = null
    var type: String? = null
    var choices = ArrayList<Rating>()

}
