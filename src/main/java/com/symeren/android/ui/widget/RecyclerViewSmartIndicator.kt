/*
 * Draws a row of dots for a list position and animates the row as the position changes. Callers
 * first pass the item count to setItemCount, which sets the horizontal centering and replays the
 * shared animator set, then report each new position through setCurrentPosition. That call works
 * out a START, MIDDLE or END state, a shift counter, a threshold and a direction from the values
 * left by the previous call, retargets the offset animator and replays one AnimatorSet. The set's
 * five animators write the shared radius fields and the x of the first item. onDraw picks one of
 * three draw routines by state and reads those fields, so each frame shows the animators' latest
 * values.
 */
package com.symeren.android.ui.widget

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

import com.symeren.android.R

import org.jetbrains.anko.dimen

/**
 * An indicator that shows the current position in a list as a row of circles.
 *
 * Can be used with any [android.support.v7.widget.RecyclerView] object just provide the position
 * when the [android.support.v7.widget.RecyclerView.LayoutManager] is scrolled.
 *
 * You also have to specify how many items are attached to your [android.support.v7.widget.RecyclerView.Adapter] .
 *
 * The only public API is [setCurrentPosition] and [setItemCount]
 */
class RecyclerViewSmartIndicator : View {

    /**
     * Number of adapter items; every draw routine walks all of them and gives zero radius to those
     * outside the visible window.
     */
    private var itemCount: Int = 0
    /**
     * X of item 0, written only by offsetListener as the offset animator's value plus
     * centerOffset; each draw routine steps right by spacing from here.
     */
    private var startX: Float = 0.toFloat()

    /**
     * Built in each constructor before initAnimators attaches them. Only the active radius
     * listener calls invalidate, so the other radius values are picked up by the redraws it
     * triggers.
     */
    private val activeRadiusUpdater: ValueAnimator.AnimatorUpdateListener
    private val smallRadiusUpdater: ValueAnimator.AnimatorUpdateListener
    private val neighborRadiusUpdater: ValueAnimator.AnimatorUpdateListener
    private val nothingRadiusUpdater: ValueAnimator.AnimatorUpdateListener

    /**
     * inactiveCircleRadius stays at the full radius r. The animators rewrite the others:
     * activeRadius grows from r/2 to r, smallRadius shrinks from r to r/2, nothingRadius shrinks
     * from r/2 to 0 and neighborRadius grows from 0 to r/2. Until the set first runs,
     * nothingRadius is r/2 and neighborRadius is 0.
     */
    private var inactiveCircleRadius: Float = 0.toFloat()
    private var smallRadius: Float = 0.toFloat()
    private var nothingRadius: Float = 0.toFloat()
    private var activeRadius: Float = 0.toFloat()
    private var neighborRadius: Float = 0.toFloat()

    /**
     * Each animator writes one radius through its listener; animatorSet plays all of them together
     * with one shared duration.
     */
    private lateinit var fromSmallToBigAnimator: ValueAnimator
    private lateinit var fromSmallToNothingAnimator: ValueAnimator
    private lateinit var fromNothingToSmallAnimator: ValueAnimator
    private lateinit var fromBigToSmallAnimator: ValueAnimator

    /**
     * Replayed by every setCurrentPosition and setItemCount call; setCurrentPosition rewrites its
     * duration before each start.
     */
    private lateinit var animatorSet: AnimatorSet

    private val inactivePaint: Paint
    private val activePaint: Paint

    /**
     * Adds centerOffset so that the offset animator's values carry only the scroll shift.
     */
    private val offsetListener: ValueAnimator.AnimatorUpdateListener
    /**
     * Animates from offset × -spacing to the new offset's value. Its values persist between calls,
     * so replaying it without retargeting ends at the current offset.
     */
    private lateinit var notActivePositionAnimator: ValueAnimator
    private var currentPosition: Int = 0
    /**
     * Last position passed to setCurrentPosition; comparing against it tells forward from backward
     * movement.
     */
    private var previousPosition: Int = 0

    /**
     * centerOffset is set by setItemCount; offset counts how many spacing steps the row has been
     * moved left.
     */
    private var centerOffset: Float = 0.toFloat()
    private var offset: Int = 0

    /**
     * threshold switches only between 5 and 6 in getConfigurationThreshold. spacingFactor is used
     * only for centerOffset, while spacing is set to 3r in initAnimators, which is twice
     * spacingFactor × r.
     */
    private val maxVisible = 5
    private var threshold = maxVisible
    private val spacingFactor = 1.5f
    private var spacing = 0f

    /**
     * Between calls currentState equals previousState. direction keeps its last value unless
     * getDirection picks a new one. After each setCurrentPosition the clamp at its end keeps
     * shiftCount between 1 and 5.
     */
    private var currentState = State.START
    private var previousState = State.START
    private var direction = Direction.ONWARDS
    private var duration = 150L
    private var shiftCount: Int = 0

    /**
     * The way the circles can be drawn.
     */
    enum class State {
        /**
         * START and END draw a window anchored at the first or last item; MIDDLE draws around the
         * current position according to the direction.
         */
        START, MIDDLE, END
    }

    /**
     * In which direction will the indicator be shifted, front, back or stay.
     */
    enum class Direction {
        /**
         * In MIDDLE, ONWARDS and BACKWARDS draw a window that moves with the current item, while
         * STAY draws a fixed row plus the active dot.
         */
        ONWARDS, BACKWARDS, STAY
    }

    /**
     * All three constructors build the same paints and listeners. These must be assigned before
     * initAnimators, which attaches the listeners and sets the paint colours.
     */
    constructor(context: Context) : super(context) {
        inactivePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        activePaint = Paint(Paint.ANTI_ALIAS_FLAG)

        neighborRadiusUpdater = ValueAnimator.AnimatorUpdateListener { animation -> neighborRadius = animation.animatedValue as Float }
        activeRadiusUpdater = ValueAnimator.AnimatorUpdateListener { animation ->
            activeRadius = animation.animatedValue as Float
            invalidate()
        }
        smallRadiusUpdater = ValueAnimator.AnimatorUpdateListener { animation -> smallRadius = animation.animatedValue as Float }
        nothingRadiusUpdater = ValueAnimator.AnimatorUpdateListener { animation -> nothingRadius = animation.animatedValue as Float }
        offsetListener =
                ValueAnimator.AnimatorUpdateListener { animation -> startX = animation.animatedValue as Float + centerOffset }

        initAnimators()
    }

    /**
     * Same setup as the single-argument constructor.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inactivePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        activePaint = Paint(Paint.ANTI_ALIAS_FLAG)

        neighborRadiusUpdater = ValueAnimator.AnimatorUpdateListener { animation -> neighborRadius = animation.animatedValue as Float }
        activeRadiusUpdater = ValueAnimator.AnimatorUpdateListener { animation ->
            activeRadius = animation.animatedValue as Float
            invalidate()
        }
        smallRadiusUpdater = ValueAnimator.AnimatorUpdateListener { animation -> smallRadius = animation.animatedValue as Float }
        nothingRadiusUpdater = ValueAnimator.AnimatorUpdateListener { animation -> nothingRadius = animation.animatedValue as Float }
        offsetListener =
                ValueAnimator.AnimatorUpdateListener { animation -> startX = animation.animatedValue as Float + centerOffset }

        initAnimators()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inactivePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        activePaint = Paint(Paint.ANTI_ALIAS_FLAG)

        neighborRadiusUpdater = ValueAnimator.AnimatorUpdateListener { animation -> neighborRadius = animation.animatedValue as Float }
        activeRadiusUpdater = ValueAnimator.AnimatorUpdateListener { animation ->
            activeRadius = animation.animatedValue as Float
            invalidate()
        }
        smallRadiusUpdater = ValueAnimator.AnimatorUpdateListener { animation -> smallRadius = animation.animatedValue as Float }
        nothingRadiusUpdater = ValueAnimator.AnimatorUpdateListener { animation -> nothingRadius = animation.animatedValue as Float }
        offsetListener =
                ValueAnimator.AnimatorUpdateListener { animation -> startX = animation.animatedValue as Float + centerOffset }

        initAnimators()
    }

    /**
     * Reads the radius r from the dimen resource, sets the starting radii and a spacing of 3r,
     * builds each radius animator from those values, then groups them with the offset animator in
     * one linear AnimatorSet. Example with r = 4: spacing is 12, small-to-big runs 2→4,
     * big-to-small 4→2, small-to-nothing 2→0 and nothing-to-small 0→2.
     */
    private fun initAnimators() {
        inactivePaint.style = Paint.Style.FILL
        inactivePaint.color = ContextCompat.getColor(context, R.color.color_white_50_opacity)

        activePaint.style = Paint.Style.FILL
        activePaint.color = ContextCompat.getColor(context, R.color.color_white)

        val radius = context.dimen(R.dimen.indicator_radius).toFloat()

        inactiveCircleRadius = radius
        activeRadius = radius
        smallRadius = radius / 2
        nothingRadius = radius / 2

        spacing = (inactiveCircleRadius * 3).toFloat()

        fromSmallToBigAnimator = ValueAnimator.ofFloat(inactiveCircleRadius / 2, inactiveCircleRadius)
        fromSmallToBigAnimator.addUpdateListener(activeRadiusUpdater)

        // smallRadius × 2 equals r here because smallRadius was just set to r/2. The start and end
        // values are fixed when the animator is created.
        fromBigToSmallAnimator = ValueAnimator.ofFloat(smallRadius * 2, smallRadius)
        fromBigToSmallAnimator.addUpdateListener(smallRadiusUpdater)

        fromSmallToNothingAnimator = ValueAnimator.ofFloat(nothingRadius, 0f)
        fromSmallToNothingAnimator.addUpdateListener(nothingRadiusUpdater)

        fromNothingToSmallAnimator = ValueAnimator.ofFloat(0f, nothingRadius)
        fromNothingToSmallAnimator.addUpdateListener(neighborRadiusUpdater)

        // Starts at 0→0; updateOffsetAnimator retargets it before each replay that shifts the row.
        notActivePositionAnimator = ValueAnimator.ofFloat(0f, 0f)
        notActivePositionAnimator.addUpdateListener(offsetListener)

        animatorSet = AnimatorSet()
        // Zero until the first setCurrentPosition call, so the start in setItemCount jumps
        // straight to the end values.
        animatorSet.duration = 0
        animatorSet.interpolator = LinearInterpolator()
        animatorSet.playTogether(fromSmallToBigAnimator,
                notActivePositionAnimator,
                fromSmallToNothingAnimator,
                fromBigToSmallAnimator,
                fromNothingToSmallAnimator)
    }

    /**
     * Walks every item from startX and takes each radius from its index relative to
     * currentPosition and the direction, so only a window of about seven dots has a nonzero
     * radius.
     */
    private fun drawMiddle(canvas: Canvas, cY: Float, spacing: Float) {

        var startX = this.startX

        if (direction == Direction.ONWARDS) {
            //user is dragging his finger in the front
            if (currentPosition == maxVisible) {
                //the user has dragged for the threshold until this position has been reached
                for (i in 0 until itemCount) {

                    val position = i

                    val radius: Float
                    val paint: Paint

                    if (position == 0) {
                        radius = smallRadius
                        paint = inactivePaint
                    } else if (position >= 1 && position <= 4) {
                        radius = inactiveCircleRadius
                        paint = inactivePaint
                    } else if (position == 5) {
                        radius = activeRadius
                        paint = activePaint
                    } else if (position == 6) {
                        radius = neighborRadius
                        paint = inactivePaint
                    } else {
                        radius = 0f
                        paint = inactivePaint
                    }

                    canvas.drawCircle(startX, cY, radius, paint)

                    startX += spacing
                }
            } else {
                for (i in 0 until itemCount) {

                    val position = i
                    val radius: Float
                    val paint: Paint

                    // General forward window. With current 7: item 1 fades out, 2 shrinks to
                    // small, 3 to 6 are full, 7 is active and 8 appears.
                    if (position == currentPosition - maxVisible - 1) {
                        radius = nothingRadius
                        paint = inactivePaint
                    } else if (position == currentPosition - maxVisible) {
                        radius = smallRadius
                        paint = inactivePaint
                    } else if (currentPosition - 4 <= position && currentPosition > position) {
                        radius = inactiveCircleRadius
                        paint = inactivePaint
                    } else if (position == currentPosition) {
                        radius = activeRadius
                        paint = activePaint
                    } else if (position == currentPosition + 1) {
                        radius = neighborRadius
                        paint = inactivePaint
                    } else {
                        radius = 0f
                        paint = inactivePaint
                    }

                    canvas.drawCircle(startX, cY, radius, paint)

                    startX += spacing
                }
            }
        } else if (direction == Direction.BACKWARDS) {
            // First backward step out of the END region, the mirror of the forward window without
            // a fading item. With itemCount 10 and current 4: 3 appears, 5 to 8 are full and 9
            // shrinks to small.
            if (currentPosition == itemCount - maxVisible - 1) {
                for (i in 0 until itemCount) {

                    val position = i
                    val radius: Float
                    val paint: Paint

                    when (position) {
                        currentPosition -> {
                            radius = activeRadius
                            paint = activePaint
                        }
                        currentPosition - 1 -> {
                            radius = neighborRadius
                            paint = inactivePaint
                        }
                        in currentPosition + 1..currentPosition + 4 -> {
                            radius = inactiveCircleRadius
                            paint = inactivePaint
                        }
                        currentPosition + 5 -> {
                            radius = smallRadius
                            paint = inactivePaint
                        }
                        else -> {
                            radius = 0f
                            paint = inactivePaint
                        }
                    }

                    canvas.drawCircle(startX, cY, radius, paint)

                    startX += spacing
                }
            } else {
                // General backward window; it also fades out the item six ahead of current.
                for (i in 0 until itemCount) {

                    val position = i
                    val radius: Float
                    val paint: Paint

                    when (position) {
                        currentPosition -> {
                            radius = activeRadius
                            paint = activePaint
                        }
                        currentPosition - 1 -> {
                            radius = neighborRadius
                            paint = inactivePaint
                        }
                        in currentPosition + 1..currentPosition + 4 -> {
                            radius = inactiveCircleRadius
                            paint = inactivePaint
                        }
                        currentPosition + 5 -> {
                            radius = smallRadius
                            paint = inactivePaint
                        }
                        currentPosition + 6 -> {
                            radius = nothingRadius
                            paint = inactivePaint
                        }
                        else -> {
                            radius = 0f
                            paint = inactivePaint
                        }
                    }

                    canvas.drawCircle(startX, cY, radius, paint)

                    startX += spacing
                }
            }
        } else {
            // STAY draws seven fixed slots starting one spacing left of centerOffset, ignoring
            // offset, with small dots at both ends. Only the active dot follows startX. With
            // offset 1, item k sits at centerOffset + (k−1) × spacing, which is exactly slot k.
            var start = -spacing + centerOffset
            for (i in 0..6) {
                val radius = if (i == 0 || i == 6) {
                    smallRadius
                } else {
                    inactiveCircleRadius
                }

                canvas.drawCircle(start, cY, radius, inactivePaint)
                start += spacing
            }

            for (i in 0 until itemCount) {
                if (i == currentPosition) {
                    canvas.drawCircle(startX, cY, activeRadius, activePaint)
                }
                startX += spacing
            }
        }
    }

    /**
     * Updates the offset animator so it knows what it has to animate.
     */
    private fun updateOffsetAnimator() {
        // In MIDDLE the row moves one spacing only in the same cases where getDirection returns
        // ONWARDS or BACKWARDS; otherwise the animator is left unchanged. Outside MIDDLE, each
        // state change moves the row one step, left toward END and right toward START. Example
        // with offset 2 and spacing 12: a forward shift animates −24 → −36 and offset becomes 3.
        if (currentState == State.MIDDLE) {

            if (currentPosition > previousPosition && shiftCount == threshold) {
                notActivePositionAnimator.setFloatValues((offset * -spacing), ((offset + 1) * -spacing))
                offset += 1
            } else if (previousPosition > currentPosition && shiftCount == 0) {
                notActivePositionAnimator.setFloatValues((offset * -spacing), ((offset - 1) * -spacing))
                offset -= 1
            }
            return
        }

        if (previousState == State.END && currentState == State.START) {
            notActivePositionAnimator.setFloatValues((offset * -spacing), ((offset - 1) * -spacing))
            offset -= 1
        }

        if (previousState == State.START && currentState == State.END) {
            notActivePositionAnimator.setFloatValues((offset * -spacing), ((offset + 1) * -spacing))
            offset += 1
        }

        if (previousState == State.MIDDLE && currentState == State.END) {
            notActivePositionAnimator.setFloatValues((offset * -spacing), ((offset + 1) * -spacing))
            offset += 1
        }

        if (previousState == State.MIDDLE && currentState == State.START) {
            notActivePositionAnimator.setFloatValues((offset * -spacing), ((offset - 1) * -spacing))
            offset -= 1
        }
    }

    /**
     * Radii depend on absolute index: item 0 is drawn at activeRadius in the inactive paint, 1 to
     * 4 are full, 5 is small, 6 uses nothingRadius and later items get zero. The active-paint dot
     * is then drawn over currentPosition.
     */
    private fun drawStart(canvas: Canvas, cY: Float, spacing: Float) {

        var startX = this.startX

        for (i in 0 until itemCount) {

            val position = i

            val radius: Float

            if (position == 0) {
                radius = activeRadius
            } else if (position >= 1 && position <= maxVisible - 1) {
                radius = inactiveCircleRadius
            } else if (position == maxVisible) {
                radius = smallRadius
            } else if (position == maxVisible + 1) {
                radius = nothingRadius
            } else {
                radius = 0f
            }

            canvas.drawCircle(startX, cY, radius, inactivePaint)

            if (i == currentPosition) {
                canvas.drawCircle(startX, cY, activeRadius, activePaint)
            }
            startX += spacing
        }
    }

    /**
     * Moves shiftCount one step toward threshold when moving forward or toward 0 when moving
     * backward, and stops once it reaches that bound; an unchanged position leaves it as is.
     * Example: shiftCount 5 with threshold 6 becomes 6 on a forward step.
     */
    private fun computeShift(currentPosition: Int): Int {
        if (currentPosition > previousPosition) {
            if (shiftCount != threshold) {
                shiftCount++
            }
        } else if (currentPosition < previousPosition) {
            if (shiftCount != 0) {
                shiftCount--
            }
        }
        return shiftCount
    }

    /**
     * Mirror of drawStart anchored at the last item. With itemCount 10: item 9 is at activeRadius,
     * 5 to 8 are full, 4 is small and 3 uses nothingRadius.
     */
    private fun drawEnd(canvas: Canvas, cY: Float, spacing: Float) {

        var startX = this.startX

        //we have to subtract from the last element
        val last = itemCount - 1
        val notVisibleStart = last - 4

        for (i in 0 until itemCount) {

            val position = i

            val radius: Float

            if (position == last) {
                radius = activeRadius
            } else if (position < last && position >= notVisibleStart) {
                radius = inactiveCircleRadius
            } else if (position == notVisibleStart - 1) {
                radius = smallRadius
            } else if (position == notVisibleStart - 2) {
                radius = nothingRadius
            } else {
                radius = 0f
            }

            canvas.drawCircle(startX, cY, radius, inactivePaint)

            if (i == currentPosition) {
                canvas.drawCircle(startX, cY, activeRadius, activePaint)
            }
            startX += spacing
        }
    }

    /**
     * Runs before the state fields are updated, so currentState still holds the last state. A
     * forward step, including the same position, never leaves END, and a backward step never
     * leaves START. With itemCount 10, going forward gives START for 0 to 4, MIDDLE from 5 and END
     * at 9. Going back from END stays END until the position drops below 5, then gives MIDDLE, and
     * 0 gives START.
     */
    private fun resolveState(currentPosition: Int): State {
        val state = if (currentPosition >= previousPosition) {
            //forward
            if (currentState == State.END) {
                State.END
            } else if (currentPosition >= maxVisible || previousState == State.MIDDLE) {
                if (currentPosition == itemCount - 1) {
                    State.END
                } else {
                    State.MIDDLE
                }
            } else {
                State.START
            }
        } else {
            //backward
            if (currentState == State.START) {
                State.START
            } else if (currentPosition < itemCount - maxVisible || previousState == State.MIDDLE) {
                if (currentPosition == 0) {
                    State.START
                } else {
                    State.MIDDLE
                }
            } else {
                State.END
            }
        }
        return state
    }

    /**
     * Unless the spec is EXACTLY, width is a number of slots times spacing plus horizontal
     * padding, capped by the AT_MOST size. Up to maxVisible items use 5 slots, exactly 6 items use
     * 6 slots, and any other count, negative ones included, uses 7. Example with r = 4, 20 items
     * and no padding: 7 × 12 = 84.
     */
    private fun measureWidth(widthMeasureSpec: Int): Int {
        val widthMode = View.MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = View.MeasureSpec.getSize(widthMeasureSpec)

        // Determine width
        var width: Int
        if (widthMode == View.MeasureSpec.EXACTLY) {
            width = widthSize
        } else if (itemCount >= 0 && itemCount <= maxVisible) {
            //we have to use the always visible item list
            // we use in this case maxVisible number of circles
            width = (maxVisible *
                    3 * inactiveCircleRadius +
                    paddingLeft.toFloat() +
                    paddingRight.toFloat()).toInt()
            if (widthMode == View.MeasureSpec.AT_MOST) {
                width = Math.min(width, widthSize)
            }
        } else {
            //+1 for the selected item
            val size: Int
            if (itemCount == maxVisible + 1) {
                //if the itemCount has selected one item more then the max visible
                size = itemCount
            } else {
                size = maxVisible + 2
            }

            width = (size *
                    3 * inactiveCircleRadius +
                    paddingLeft.toFloat() +
                    paddingRight.toFloat()).toInt()
            if (widthMode == View.MeasureSpec.AT_MOST) {
                width = Math.min(width, widthSize)
            }
        }
        return width
    }

    /**
     * Unless the spec is EXACTLY, height is one diameter plus vertical padding, capped by the
     * AT_MOST size. Example with r = 4 and 2 px padding on each side: 12.
     */
    private fun measureHeight(heightMeasureSpec: Int): Int {
        val heightMode = View.MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = View.MeasureSpec.getSize(heightMeasureSpec)


        // Determine height
        var height: Int
        if (heightMode == View.MeasureSpec.EXACTLY) {
            //The parent has determined an exact size for the child.
            height = heightSize
        } else {
            //the diameter of the circle and add also
            //top and bottom padding
            height = (2 * inactiveCircleRadius +
                    paddingTop +
                    paddingBottom).toInt()
            if (heightMode == View.MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize)
            }
        }
        return height
    }

    /**
     * We will always have enough items visible on the display.
     * And we synchronize the threshold with the shift count.
     *
     * @return current threshold
     */
    private fun getConfigurationThreshold(): Int {
        if (previousState == State.START && currentState == State.MIDDLE) {
            if (threshold == maxVisible + 1) {
                threshold--
            }

        } else if (previousState == State.MIDDLE && currentState == State.MIDDLE) {
            if (threshold == maxVisible) {
                threshold++
            }
        } else {
            if (previousState == State.END && currentState == State.MIDDLE) {
                if (threshold == maxVisible + 1) {
                    threshold--
                }
            }
        }
        return threshold
    }

    /**
     * The direction follows the logic of the current position in the adapter.
     * When the state is in the middle and the shift count is the same as the threshold
     * we want to shift to the front.
     *
     * @return direction the indicator is moving to.
     */
    private fun getDirection(): Direction {
        if (currentState == State.MIDDLE) {
            if (currentPosition > previousPosition && shiftCount == threshold) {
                return Direction.ONWARDS
            }

            if (previousPosition > currentPosition && shiftCount == 0) {
                return Direction.BACKWARDS
            }

            if (shiftCount >= 1 && shiftCount < threshold) {
                return Direction.STAY
            }
        }
        if (previousState == State.MIDDLE && currentState == State.END) {
            return Direction.ONWARDS
        }
        if (previousState == State.MIDDLE && currentState == State.START) {
            return Direction.BACKWARDS
        }
        return direction
    }

    /**
     * Returns the 150 ms duration when MIDDLE drops to START or END, when START and END switch
     * directly, or when a MIDDLE step brings shiftCount to 0 or threshold. Every other step
     * returns 0, so the set snaps to its end values.
     */
    private fun getDuration(): Long {
        if (currentState == State.START && previousState == State.MIDDLE) {
            return duration
        }
        if ((currentState == State.START && previousState == State.END) ||
                currentState == State.END && previousState == State.START) {
            return duration
        }
        if (currentState == State.START) {
            return 0
        }
        if (currentState == State.END && previousState == State.MIDDLE) {
            return duration
        }

        return if (currentState == State.END) {
            0
        } else if (currentState == State.MIDDLE) {
            if (shiftCount == 0 || shiftCount == threshold) {
                duration
            } else {
                0
            }
        } else {
            0
        }
    }

    /**
     * The order of these steps matters: each one reads fields that the earlier steps just wrote,
     * while previousPosition and previousState still hold the last call's values.
     */
    fun setCurrentPosition(position: Int) {
        currentPosition = position
        currentState = resolveState(position)
        threshold = getConfigurationThreshold()
        // Must run after the threshold update so that, while staying in MIDDLE, the bound is
        // already 6.
        shiftCount = computeShift(position)
        direction = getDirection()


        // Must run before the set starts so the offset animator carries the new target.
        updateOffsetAnimator()

        animatorSet.duration = getDuration()
        // Starting the set replays every animator from its start value, the radius animators
        // included.
        animatorSet.start()

        // Pulls shiftCount back from 6 or up from 0. With threshold 6, a forward step from 5
        // reaches 6 and moves the row, is reset to 5, and the next forward step reaches 6 again.
        shiftCount = if (shiftCount == 6) shiftCount - 1 else shiftCount
        shiftCount = if (shiftCount == 0) shiftCount + 1 else shiftCount

        // Saved for the next call's direction and state checks.
        previousPosition = position
        previousState = currentState
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Integer division comes first, so a height of 13 gives 6.0.
        val centerY = (height / 2).toFloat()
        when (currentState) {
            com.symeren.android.ui.widget.RecyclerViewSmartIndicator.State.START -> drawStart(canvas, centerY, spacing)
            com.symeren.android.ui.widget.RecyclerViewSmartIndicator.State.MIDDLE -> drawMiddle(canvas, centerY, spacing)
            com.symeren.android.ui.widget.RecyclerViewSmartIndicator.State.END -> drawEnd(canvas, centerY, spacing)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val w = measureWidth(widthMeasureSpec)
        val h = measureHeight(heightMeasureSpec)

        setMeasuredDimension(w, h)
    }

    /**
     * centerOffset is the x of item 0 at offset 0. For up to maxVisible items it is 1.5r × (6 −
     * count), which centres the dots in the 5-slot width: with r = 4 and count 3 it is 18, giving
     * dots at 18, 30 and 42 in a width of 60. Counts of 0 or less and above 6 use 4.5r, and a
     * count of 6 uses 3r.
     */
    fun setItemCount(count: Int) {
        itemCount = count

        centerOffset = if (count <= 0 || count > maxVisible) {
            //+1 for the selected item
            val size: Int
            size = if (count == maxVisible + 1) {
                //if the itemCount has selected one item more then the max visible
                2
            } else {
                3
            }
            size * inactiveCircleRadius * spacingFactor
        } else {
            inactiveCircleRadius * (spacingFactor * maxVisible - (count - 1) * spacingFactor)
        }
        // The measured width depends on itemCount.
        requestLayout()
        // Replays the set so offsetListener rewrites startX with the new centerOffset; the radius
        // animators restart too, using whatever duration was last set.
        animatorSet.start()
    }
}
