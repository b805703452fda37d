/*
 * Draws the view's drawable cropped to a circle, optionally ringed by a stroke and covered by a
 * highlight fill. Each overridden image setter turns the drawable into a bitmap and wraps it in a
 * clamped BitmapShader on imagePaint. onSizeChanged fits a centred square circleRect into the
 * padded content box, and updateMatrix maps the bitmap onto that square through the shader's local
 * matrix. onDraw only paints ovals, so the image shows solely through the shader. The colour and
 * width setters just change their Paint and invalidate.
 */
package com.velbelia.livon.missnepal.customviews

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.support.annotation.ColorInt
import android.util.AttributeSet
import android.widget.ImageView
import com.velbelia.livon.missnepal.R

class CircularImageView : ImageView {

    private val imagePaint: Paint
    private val highlightPaint: Paint
    private val strokePaint: Paint
    private var bitmap: Bitmap? = null
    private var shader: Shader? = null

    private val strokeRect: RectF
    private val circleRect: RectF
    private var highlightEnabled = false
    private var highlighted = false

    private val matrix = Matrix()

    @get:ColorInt
    var strokeColor: Int
        get() = strokePaint.color
        set(strokeColor) {
            strokePaint.color = strokeColor
            invalidate()
        }

    var strokeWidth: Float
        get() = strokePaint.strokeWidth
        set(strokeWidth) {
            strokePaint.strokeWidth = strokeWidth
            invalidate()
        }

    @get:ColorInt
    var highlightColor: Int
        get() = highlightPaint.color
        set(highlightColor) {
            highlightPaint.color = highlightColor
            invalidate()
        }

    /**
     * Assigned only at the end of the constructor. The overridden image setters can run from the
     * ImageView constructor before the paints exist, and while this still reads false updateShader
     * returns early.
     */
    private val initialized: Boolean

    /**
     * When attrs is null or an attribute is absent, the stroke is transparent with width zero,
     * highlighting is enabled and the default highlight colour applies.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        var strokeColor = 0
        var strokeWidth = 0.0f
        var highlightColor = 0x32000000
        var highlightEnabled = true

        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircularImageView, 0, 0)
            strokeColor = typedArray.getColor(R.styleable.CircularImageView_civ_stroke_color, Color.TRANSPARENT)
            strokeWidth = typedArray.getDimensionPixelSize(R.styleable.CircularImageView_civ_stroke_width, 0).toFloat()
            highlightEnabled = typedArray.getBoolean(R.styleable.CircularImageView_civ_highlight_enabled, true)
            highlightColor = typedArray.getColor(R.styleable.CircularImageView_civ_highlight_color, highlightColor)

            typedArray.recycle()
        }

        imagePaint = Paint(Paint.ANTI_ALIAS_FLAG)

        strokePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        strokePaint.color = strokeColor
        strokePaint.style = Paint.Style.STROKE
        strokePaint.strokeWidth = strokeWidth
        strokeRect = RectF()
        circleRect = RectF()

        highlightPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        highlightPaint.color = highlightColor
        highlightPaint.style = Paint.Style.FILL
        this.highlightEnabled = highlightEnabled

        initialized = true

        // Builds the shader for any drawable the superclass constructor already set, since those
        // earlier updateShader calls returned early.
        updateShader()
    }

    fun setHighlightEnable(highlightEnabled: Boolean) {
        this.highlightEnabled = highlightEnabled
        invalidate()
    }

    override fun setImageResource(resId: Int) {
        super.setImageResource(resId)
        updateShader()
    }

    override fun setImageDrawable(drawable: Drawable) {
        super.setImageDrawable(drawable)
        updateShader()
    }

    override fun setImageBitmap(bm: Bitmap) {
        super.setImageBitmap(bm)
        updateShader()
    }

    override fun setImageURI(uri: Uri) {
        super.setImageURI(uri)

        updateShader()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // A stroke is centred on its path, so insetting strokeRect by half the width keeps the
        // whole ring inside circleRect.
        val strokeInset = strokePaint.strokeWidth / 2f

        val contentWidth = width - paddingLeft - paddingRight
        val contentHeight = height - paddingTop - paddingBottom

        var left = paddingLeft
        var top = paddingTop

        // center the square circle area inside the content box
        if (contentWidth > contentHeight) {
            left += ((contentWidth - contentHeight) / 2.0f).toInt()
        } else {
            top += ((contentHeight - contentWidth) / 2.0f).toInt()
        }

        // For a 300x200 view without padding, contentWidth 300 exceeds 200, so left becomes 50,
        // diameter 200 and circleRect spans (50,0) to (250,200).
        val diameter = Math.min(contentWidth, contentHeight)

        circleRect.set(
                left.toFloat(), top.toFloat(),
                (left + diameter).toFloat(), (top + diameter).toFloat()
        )

        strokeRect.set(circleRect)
        strokeRect.inset(strokeInset, strokeInset)

        updateMatrix()
    }

    /**
     * When the drawable yields no bitmap, bitmap becomes null and the method returns, leaving
     * imagePaint's shader as it was.
     */
    private fun updateShader() {
        if (!initialized) return

        bitmap = toBitmap(drawable)

        if (bitmap == null) return

        shader = BitmapShader(bitmap!!, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        imagePaint.shader = shader

        updateMatrix()
    }

    /**
     * Scales the bitmap's shorter side to the diameter and centres the longer side, cropping it
     * evenly. Example: a 200x400 bitmap and a 100x100 circleRect at (10,10) give scale 0.5, dx 10
     * and dy 10 - 400*0.5/2 + 50 = -40, so the scaled height of 200 runs from -40 to 160 around
     * the centre at 60.
     */
    private fun updateMatrix() {
        if (bitmap == null) return

        var scale = 0f
        var dx = 0f
        var dy = 0f

        if (bitmap!!.width < bitmap!!.height) {
            scale = circleRect.width() / bitmap!!.width.toFloat()

            dx = circleRect.left
            dy = circleRect.top - bitmap!!.height.toFloat() * scale / 2.0f + circleRect.width() / 2.0f
        } else {
            scale = circleRect.height() / bitmap!!.height.toFloat()

            dx = circleRect.left - bitmap!!.width.toFloat() * scale / 2.0f + circleRect.width() / 2.0f
            dy = circleRect.top
        }

        // Scaling first and then post-translating applies the offset in view pixels, not bitmap
        // pixels.
        matrix.setScale(scale, scale)
        matrix.postTranslate(dx, dy)

        shader!!.setLocalMatrix(matrix)
    }

    /**
     * Layers in order: the image, then the ring when the stroke width is positive, then the
     * highlight fill over both when it is enabled and highlighted.
     */
    override fun onDraw(canvas: Canvas) {
        canvas.drawOval(circleRect, imagePaint)

        if (strokePaint.strokeWidth > 0) {
            canvas.drawOval(strokeRect, strokePaint)
        }

        if (highlightEnabled && highlighted) {
            canvas.drawOval(circleRect, highlightPaint)
        }
    }

    companion object {
        /**
         * A BitmapDrawable's own bitmap is reused as is. Any other drawable is rendered once into
         * a new ARGB_8888 bitmap of its intrinsic size, with its bounds set to fill that bitmap.
         */
        private fun toBitmap(drawable: Drawable?): Bitmap? {
            if (drawable == null) return null
            if (drawable is BitmapDrawable) {
                return drawable.bitmap
            }

            val bitmap = Bitmap.createBitmap(
                    drawable.intrinsicWidth,
                    drawable.intrinsicHeight,
                    Bitmap.Config.ARGB_8888
            )

            val canvas = Canvas(bitmap)
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)

            return bitmap
        }
    }
}
