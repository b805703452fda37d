package com.velbelia.livon.missnepal.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.view.animation.AnimationUtils
import android.widget.ImageView
import com.velbelia.livon.missnepal.R

class SplashActivity : AppCompatActivity() {
    private val handler = Handler()

    override fun onCreate(savedInstance: Bundle?) {
        super.onCreate(savedInstance)

        setContentView(R.layout.activity_splash)

        val animSlideIn = AnimationUtils.loadAnimation(this, R.anim.abc_slide_in_bottom)
        findViewById<ImageView>(R.id.splash_logo).startAnimation(animSlideIn)

        // After 1500 ms the dashboard opens, unless the splash is gone by then (onDestroy). finish()
        // removes the splash, so Back cannot return to it.
        handler.postDelayed({
            startActivity(Intent(this, DashBoardActivity::class.java))
            finish()
        }
                , 1500
        )
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

}
