/*
 * Shows a blocking screen with three behaviours: the title has one substring coloured purple, a
 * button sends the user to the app's store listing, and an icon image appears half a second after
 * each resume. The Handler is created in onCreate and posts the reveal in onResume. In onDestroy
 * the task is removed and the Handler is dropped, so the delayed task cannot run against a
 * destroyed activity.
 */
package com.symeren.android.ui.main.wrong_version

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.symeren.android.R
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.showToast
import org.jetbrains.anko.browse

class WrongVersionActivity : AppCompatActivity() {

    /**
     * Null until onCreate and again after onDestroy; the safe calls turn the post and the removal
     * into no-ops while it is null.
     */
    private var handler: Handler? = null

    // Reveals the icons once posted from onResume
    private val showIconTask = Runnable {
        findViewById<ImageView>(R.id.wrong_version_iv_icons)?.visibility = View.VISIBLE
    }


    /**
     * Tries the market: URI first and returns false when starting the activity throws, for example
     * when no app handles that scheme, so the caller can fall back to a browser.
     */
    private fun openPlayStore(): Boolean {

        try {

            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("market://details?id=com.symeren.android")

            startActivity(intent)
            return true

        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return false
    }

    /**
     * Colours the first occurrence of the substring resource inside the title resource, from its
     * start index up to start plus the substring length.
     */
    private fun buildTitle(): SpannableString {
        val titleContent = SpannableString(getString(R.string.text_wrong_version_title))
        val subString = getString(R.string.text_wrong_version_title_substring)

        val start = titleContent.indexOf(subString)
        val colorSpan = ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_purple))
        titleContent.setSpan(colorSpan, start, start + subString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        return titleContent
    }

    // Back navigation is disabled on this screen
    override fun onBackPressed() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wrong_version)

        val googlePlayButton = findViewById<Button>(R.id.wrong_version_btn_google_play)
        googlePlayButton.setOnClickListener {
            // The browser fallback runs only when the store intent fails, and the toast appears
            // only when both attempts fail.
            if (!openPlayStore() && !browse("http://play.google.com/store/apps/details?id=com.symeren.android")) {
                showToast(R.string.text_cant_open_browser)
            }
        }

        val titleTextView = findViewById<TypefaceTextView>(R.id.wrong_version_tv_title)
        titleTextView.text = buildTitle()

        handler = Handler()
    }

    override fun onDestroy() {
        super.onDestroy()

        handler?.removeCallbacks(showIconTask)
        handler = null
    }

    override fun onResume() {
        super.onResume()

        // Posted again on every resume with a 500 ms delay; the image stays visible once shown.
        handler?.postDelayed(showIconTask, 500)
    }
}
