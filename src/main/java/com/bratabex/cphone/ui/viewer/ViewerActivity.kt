/*
 * Shows one media item full screen: onCreate and onNewIntent both pass the launching intent to
 * handleIntent. handleIntent attaches a MediaViewer under its class-name tag only if none is
 * attached yet, hides the system bars, and may mark the window secure. onPause writes the current
 * time to preferences under "autoBlockAppClose".
 */
package com.bratabex.cphone.ui.viewer

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.bratabex.cphone.R
import com.bratabex.cphone.utils.preferences

class ViewerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_viewer)

        val intent = intent
        handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null)
            handleIntent(intent)
    }

    private fun handleIntent(intent: Intent) {
        val path = intent.getStringExtra("media_path")
        var f = supportFragmentManager.findFragmentByTag(MediaViewer::class.java.simpleName)
        // The "media_path" extra reaches the viewer only when a new MediaViewer is created here,
        // so a later intent leaves an already attached viewer unchanged.
        if (f !is MediaViewer) {
            f = MediaViewer()
            if (path != null) {
                f.arguments = Bundle().apply {
                    putString("media_path", path)
                }
            }
            supportFragmentManager.beginTransaction()
                    .replace(R.id.media_container, f, MediaViewer::class.java.simpleName)
                    .commit()
        }

        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        // The default of true keeps FLAG_SECURE on unless the preference is stored as false, and
        // the flag is never cleared here.
        val secureScreen = preferences(this).getBoolean("secureScreen", true)
        if (secureScreen)
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
    }

    override fun onPause() {
        val preferences = preferences(this)
        preferences.edit().putLong("autoBlockAppClose", System.currentTimeMillis()).apply()
        super.onPause()
    }
}
