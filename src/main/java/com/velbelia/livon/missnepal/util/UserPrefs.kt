/*
 * Wraps one private SharedPreferences file, named by prefName, that stores user and content
 * strings. Getters read the values, setSlider writes the slider entry, and logout empties the
 * whole file.
 */
package com.velbelia.livon.missnepal.util

import android.content.Context
import android.content.SharedPreferences

class UserPrefs(private val context: Context, private val prefName: String) {
    val keyUsername = "KEY_USERNAME"
    val keyUserId = "KEY_USERID"
    val keyPhotoUrl = "KEY_PHOTO_URL"
    val keyToken = "KEY_TOKEN"
    private val hairTypeKey = "mHairType"
    private val keySlider = "KEY_SLIDER"
    val keyHashTag = "KEY_HASH_TAG"
    val keyVideos = "KEY_VIDEOS"
    val keyNews = "KEY_NEWS"
    val dailyWinnersKey = "mDailyWinners"
    private val keyQuestion = "KEY_QUESTION"
    val keyEmail = "KEY_EMAIL"
    private val pollAnsweredKey = "mPollAnswered"
    private val remediesKey = "mRemedies"
    private val tipsKey = "mTips"
    private val hairTypesKey = "mHairTypes"

    /**
     * Opened once at construction, so every accessor reads and writes the same file.
     */
    val sharedPrefs: SharedPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE)

    fun getUserName(): String {
        // A missing key returns the empty default instead of null, so the !! does not throw for
        // unset values.
        return sharedPrefs.getString(keyUsername, "")!!
    }

    fun getUserId(): String {
        return sharedPrefs.getString(keyUserId, "")!!
    }

    fun getToken(): String {
        return sharedPrefs.getString(keyToken, "")!!
    }

    fun getSlider(): String {
        return sharedPrefs.getString(keySlider, "")!!
    }

    fun setSlider(value:String){
        // apply() writes to disk asynchronously, but getSlider sees the new value at once.
        sharedPrefs.edit().putString(keySlider,value).apply()
    }

    fun getHashTag(): String {
        return sharedPrefs.getString(keyHashTag, "")!!
    }

    fun getNews(): String {
        return sharedPrefs.getString(keyNews, "")!!
    }

    fun getVideos(): String {
        return sharedPrefs.getString(keyVideos, "")!!
    }


    fun logout() {
        // clear() removes every key in the file, so the slider, news and video strings are lost
        // along with the user fields.
        sharedPrefs.edit().clear().apply()
    }


}
