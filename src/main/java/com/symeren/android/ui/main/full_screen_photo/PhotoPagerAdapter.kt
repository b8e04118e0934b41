/*
 * Pages a growing list of photos in a ViewPager, where each page is a zoomable view loading a URL
 * built from its item's type. One shared zoom listener turns a single-finger, non-zooming drag
 * into a vertical move of the current page. TapGestureListener records the start Y and the touched
 * page on down, and onScaleChanged moves that page by the drag distance. onScaleEnd either snaps
 * the page back or slides it off and asks the toolbar callbacks to close, and single taps toggle
 * the chrome.
 */
package com.symeren.android.ui.main.full_screen_photo

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.support.v4.content.ContextCompat
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import com.facebook.drawee.drawable.ScalingUtils
import com.symeren.android.R
import com.symeren.android.model.feed.OfferSummary
import com.symeren.android.ui.widget.RingProgressDrawable
import com.symeren.android.ui.widget.zoomable_drawee.BaseZoomableController
import com.symeren.android.ui.widget.zoomable_drawee.DefaultZoomableController
import com.symeren.android.ui.widget.zoomable_drawee.ZoomGestureDetector
import com.symeren.android.ui.widget.zoomable_drawee.ZoomableDraweeView
import com.symeren.android.ui.widget.zoomable_drawee.ZoomableGestureListener
import com.symeren.android.util.inflate
import com.symeren.android.util.loadImage
import kotlin.math.abs

class PhotoPagerAdapter(
    private val listOfPhotos: MutableList<OfferSummary>,
    val photoGestureListener: PhotoFullScreenActivity.ToolbarCallbacks,
    val viewPager: ViewPager
) : PagerAdapter() {

  /**
   * Shared by all pages: startY and view are refreshed on each touch-down, while translationY
   * keeps the last drag offset.
   */
  private var startY = 0f
  private var translationY = 0f
  private var position = 0
  private lateinit var view: View

  private val zoomListener = object : BaseZoomableController.ZoomListener {
    override fun onScaleChanged(detector: ZoomGestureDetector, focusX: Float) {
      if (detector.getPointerCount() == 1 && focusX == 1f && !detector.isZooming()) {
        val yPos = detector.getCurrentY()
        // The offset is the finger's move since touch-down, so down at 400 and now at 550 puts the
        // page at y 150 at once.
        translationY = -startY + yPos
        view.animate()
            .y(translationY)
            .setDuration(0)
            .start()
      }
    }

    override fun onScaleEnd(detector: ZoomGestureDetector, motionX: Float) {
      if (detector.getNewPointerCount() == 0 && motionX == 1f && detector.getPointerCount() == 1) {
        val animator: ViewPropertyAnimator
        // The threshold is 20% of the first child's height. With a 1000 px page, a drag under 200
        // px springs back in 100 ms, and a longer one slides a full height in its direction and
        // then closes.
        if (abs(translationY) < viewPager.getChildAt(0).height * 0.20) {
          animator = view.animate().y(0f).setDuration(100)
        } else {
          animator = view.animate()
              .y((if (translationY > 0) viewPager.getChildAt(0).height else -viewPager.getChildAt(
                  0).height).toFloat())
              .setDuration(100)
              .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                  photoGestureListener.close()
                }
              })
        }
        animator.start()
      }
    }
  }

  /**
   * POSITION_NONE makes the ViewPager rebuild every page on notifyDataSetChanged, so appended
   * photos appear and the position tags stay current.
   */
  override fun getItemPosition(obj: Any): Int {
    return POSITION_NONE
  }

  inner class TapGestureListener(private val view: ZoomableDraweeView) : ZoomableGestureListener(view) {

    override fun onDown(e: MotionEvent): Boolean {
      startY = e.getRawY()
      // Pages are tagged with their position in instantiateItem, so the current item's tag finds
      // the page being dragged.
      this@PhotoPagerAdapter.view = viewPager.findViewWithTag(viewPager.currentItem)
      return super.onDown(e)
    }

    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
      photoGestureListener.toggleChrome()
      return super.onSingleTapConfirmed(e)
    }
  }

  override fun instantiateItem(container: ViewGroup, position: Int): Any {
    this.position = position
    val view = (container.inflate(R.layout.item_full_screen) as ZoomableDraweeView).apply {
      setZoomableController(DefaultZoomableController.newInstance().apply {
        setEnabled(true)
        setMaxScaleFactor(3f)
        setZoomListener(zoomListener)
      })
      hierarchy.setProgressBarImage(RingProgressDrawable().apply {
        setBackgroundColor(ContextCompat.getColor(context, R.color.color_white_50_opacity))
        setColor(ContextCompat.getColor(context, android.R.color.white))
        setHideWhenZero(false)
      }, ScalingUtils.ScaleType.CENTER_CROP)
      setAllowTouchInterceptionWhileZoomed(false)
      setIsLongpressEnabled(false)
      setTapListener(TapGestureListener(this))
    }

    // The URL list is rebuilt from all items on each call, and only the entry at position is used.
    val urls = ArrayList<String>()
    listOfPhotos.forEach {
      urls.add("https://cdn.example/" + it.type)
    }

    view.loadImage(urls[position])
    view.tag = position

    (container as ViewPager).addView(view)
    return view
  }

  override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
    // Clearing the controller detaches the Fresco image pipeline from the page before the view
    // leaves the pager.
    val z = item as ZoomableDraweeView
    z.controller = null
    (container as ViewPager).removeView(item as View)
  }

  /**
   * Appends to the same list passed to the constructor, so the caller's list grows as well.
   */
  fun addPhotos(listOfPhotos: List<OfferSummary>) {
    this.listOfPhotos.addAll(listOfPhotos)
    notifyDataSetChanged()
  }

  override fun isViewFromObject(view: View, obj: Any): Boolean {
    return view == obj
  }

  override fun getCount(): Int {
    return listOfPhotos.size
  }
}
