/*
 * Shows the onboarding tutorial as a ViewPager whose title, subtitle, icon and button follow the
 * selected page. Titles, subtitles and highlighted substrings come from three string arrays
 * indexed by page position, along with a fixed list of four icons, so each of them must cover
 * every page. The Next button advances the pager until the last page, where it becomes Start.
 * Start finishes the tutorial and opens WelcomeActivity unless the screen was launched with the
 * showBack extra. Opening the screen also records in preferences that the tutorial was shown.
 */
package com.symeren.android.ui.tutorial

import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import com.symeren.android.R
import com.symeren.android.ui.OnBoardingManager
import com.symeren.android.ui.auth.welcome.WelcomeActivity
import com.symeren.android.ui.widget.CirclePageIndicator
import com.symeren.android.ui.widget.typeface.TypefaceButton
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.putPref
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity

class TutorialActivity : AppCompatActivity() {
    /**
     * True when the screen is launched with showBack. It shows the back arrow and skips
     * WelcomeActivity on finish.
     */
    private var showBackButton: Boolean = false
    private lateinit var titlesArray: Array<String>
    private lateinit var subtitlesArray: Array<String>
    private lateinit var substringsArray: Array<String>
    /**
     * Index of the selected page, updated in onPageSelected and read by the Next button.
     */
    private var currentPage = 0
    private var highlightColor = Color.BLACK
    private lateinit var pagerAdapter: TutorialPagerAdapter
    /**
     * One icon per page position. With four entries, positions 0 to 3 are the only ones
     * onPageSelected can show.
     */
    private val iconResIds = arrayOf(R.drawable.ic_explore_small,
            R.drawable.ic_feed_small,
            R.drawable.ic_wallet_small,
            R.drawable.ic_profile_small)

    private val finishClickListener: View.OnClickListener = View.OnClickListener {
        // Only a launch without showBack continues to WelcomeActivity, and the tutorial then
        // finishes either way.
        if(!showBackButton)
            startActivity<WelcomeActivity>()

        this@TutorialActivity.finish()
    }

    private val nextClickListener: View.OnClickListener = View.OnClickListener {
        // Moves one page forward with animation. On the last page this listener has already been
        // replaced by finishClickListener, so it never asks for a page past the end.
        findViewById<ViewPager>(R.id.tutorial_view_pager).setCurrentItem(currentPage + 1, true)
    }

    private fun buildTitle(position: Int): SpannableString {
        // Colors the configured substring inside the title. The substring must occur in the title,
        // because indexOf returns -1 otherwise and the span would get an invalid start. For
        // example, a substring of length 6 found at index 8 is colored from 8 up to 14, with the
        // end excluded.
        val spannableTitle = SpannableString(titlesArray[position])

        val subStr = substringsArray[position]
        val start = spannableTitle.indexOf(subStr)

        spannableTitle.setSpan(ForegroundColorSpan(highlightColor),
                start,
                start + subStr.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        return spannableTitle
    }

    private fun buildSubtitle(position: Int): String {
        return subtitlesArray[position]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tutorial)

        // The flag is stored as soon as the screen opens, before any page is viewed.
        putPref(R.string.is_tutorial_shown_key, true)

        showBackButton = intent.getBooleanExtra("showBack", false)
        if(showBackButton)
            findViewById<ImageView>(R.id.tutorial_iv_back).setVisibility(View.VISIBLE)

        highlightColor = ContextCompat.getColor(this, R.color.color_purple)
        titlesArray = resources.getStringArray(R.array.tutorial_titles)
        subtitlesArray = resources.getStringArray(R.array.tutorial_subtitles)
        substringsArray = resources.getStringArray(R.array.tutorial_titles_substrings)

        val pager = findViewById<ViewPager>(R.id.tutorial_view_pager)
        // Lets pages draw beyond the pager's bounds and into its padding.
        pager.setClipChildren(false)
        pager.setClipToPadding(false)

        pagerAdapter = TutorialPagerAdapter(this, fragmentManager)
        pager.setAdapter(pagerAdapter)
        // Keeps up to three pages on each side alive, so with four pages none is destroyed while
        // swiping.
        pager.setOffscreenPageLimit(3)

        val indicator = findViewById<CirclePageIndicator>(R.id.tutorial_page_indicator)
        indicator.setViewPager(pager)
        // pageChangeListener is a property initialized when the activity is constructed, so it is
        // ready here even though it is declared further down.
        pager.addOnPageChangeListener(pageChangeListener)

        // onPageSelected does not fire for the first page, so its title and subtitle are set here
        // directly.
        findViewById<TypefaceTextView>(R.id.tutorial_tv_title)
                .setText(buildTitle(0))

        findViewById<TypefaceTextView>(R.id.tutorial_tv_subtitle)
                .setText(buildSubtitle(0))

        findViewById<TypefaceButton>(R.id.tutorial_btn_next)
                .setOnClickListener(nextClickListener)

        findViewById<ImageView>(R.id.tutorial_iv_back).onClick {
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // Without a stored token, the onboarding step is reset to IDLE on every resume.
        OnBoardingManager.advance(this, OnBoardingManager.Step.IDLE)
    }

    private val pageChangeListener = object: ViewPager.SimpleOnPageChangeListener() {
        override fun onPageScrollStateChanged(position: Int) {

        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        override fun onPageSelected(position: Int) {
            currentPage = position

            findViewById<TypefaceTextView>(R.id.tutorial_tv_title)
                    .setText(buildTitle(position))

            findViewById<TypefaceTextView>(R.id.tutorial_tv_subtitle)
                    .setText(buildSubtitle(position))

            findViewById<ImageView>(R.id.tutorial_iv).setImageResource(iconResIds[position])

            val btnNext = findViewById<TypefaceButton>(R.id.tutorial_btn_next)

            val resId: Int
            // The last page, count - 1 (3 with four pages), turns the button into Start wired to
            // finishClickListener. Every other page restores Next, which also covers swiping back
            // from the last page.
            if(position == pagerAdapter.count - 1) {
                btnNext.setOnClickListener(finishClickListener)
                resId = R.string.text_start
            }
            else {
                btnNext.setOnClickListener(nextClickListener)
                resId = R.string.text_next
            }

            btnNext.setText(getString(resId))
        }
    }
}
