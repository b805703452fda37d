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
import android.util.AttributeSet
import android.widget.ImageView
import com.velbelia.livon.missnepal.R
import com.velbelia.livon.missnepal.util.DialogUtils

/**
 * А ImageView for displaying circular Images! Supports an optional stroke and an optional highlight.
 */
class CustomCircularImageView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs) {

    //The Paint we'll use to draw the Bitmap, the stroke and an optional highlight!
    private val imagePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val strokePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val highlightPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Returns the strokecolor of this view

     * @return A color value in the form 0xAARRGGBB.
     */
    //Stroke Methods
    /**
     * Sets the color of the stroke!

     * @param color A color value in the form 0xAARRGGBB. Do not pass a resource ID
     */
    var strokeColor: Int
        get() {
            return strokePaint.color
        }
        set(color) {
            strokePaint.color = color
            invalidate()
        }


    private val innerBounds: RectF = RectF()
    private val outerBounds: RectF = RectF()
    /**
     * Returns the color for the Highlight in the form 0xAARRGGBB

     * @return Returns the color for the Highlight in the form 0xAARRGGBB
     */
    var highlightColor: Int
        get() {
            return highlightPaint.color
        }
        set(color) {
            highlightPaint.color = color
            invalidate()
        }

    //Flag, if this CircleView should be highlighted
    private var highlighted = false
    //The bitmaps and shaders we'll use for drawing the image
    private var bitmap: Bitmap? = null
    private var shader: Shader? = null
    private val matrix: Matrix = Matrix()
    private var highlightEnabled = false
    /**
     * While the ImageView constructor runs, this still holds its JVM default false, so image
     * setters called from there return early; init calls updateShader again once fields are set.
     */
    private val shaderReady = true
    /**
     * Sets the width of the stroke! Pass 0 to remove the stroke!

     * @param width The width of the stroke in Pixels (px).
     */
    var strokeWidth: Float
        get() {
            return strokePaint.strokeWidth
        }
        set(width) {
            strokePaint.strokeWidth = width
            invalidate()
        }
    
    init {
        var strokeColor = Color.TRANSPARENT
        var strokeWidth = 0f
        var higlightEnabledCopy = true
        var highlightColor = 0x32000000
        if (attrs != null) {
            val ta = context.obtainStyledAttributes(attrs, R.styleable.CircularImageView, 0, 0)
            strokeColor = ta.getColor(R.styleable.CircularImageView_civ_stroke_color, Color.TRANSPARENT)
            strokeWidth = ta.getDimensionPixelSize(R.styleable.CircularImageView_civ_stroke_width, 0).toFloat()
            higlightEnabledCopy = ta.getBoolean(R.styleable.CircularImageView_civ_highlight_enabled, true)
            highlightColor = ta.getColor(R.styleable.CircularImageView_civ_highlight_color, highlightColor)
            ta.recycle()
        }
        strokePaint.color = strokeColor
        // STROKE draws the line centered on the oval's edge, which is why innerBounds is inset by
        // half the stroke width.
        strokePaint.style = Paint.Style.STROKE
        strokePaint.strokeWidth = strokeWidth
        
        //The highlight
        highlightPaint.color = highlightColor
        highlightPaint.style = Paint.Style.FILL
        highlightEnabled = higlightEnabledCopy
        //Create the shader and assign it to the image paint
        updateShader()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Always a square at 20% of the screen width, whatever the measure specs say; a 1080 px
        // screen gives 216 x 216.
        val width = DialogUtils.getScreenWidth(context)
        val imageWidth = (width * .2).toInt()
        setMeasuredDimension(imageWidth, imageWidth)
    }

    /**
     * Sets whether the circle may be highlighted or not and redraws the view!

     * @param enabled True to enable highlighting
     */
    fun setHighlightEnable(enabled: Boolean) {
        this.highlightEnabled = enabled
        // Highlight will only be drawn when highlighted and highlightEnabled!
        invalidate()
    }

    override fun setImageResource(resId: Int) {
        super.setImageResource(resId)
        // Runs after super so drawable already returns the new image; onDraw paints only through
        // the shader, so without this the old image would stay.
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
        //Half the stroke width, used to inset the inner bounds
        val strokeInset = strokePaint.strokeWidth / 2.0f

        //Width and height of the drawable part of the view
        val contentWidth = width - paddingLeft - paddingRight
        val contentHeight = height - paddingTop - paddingBottom

        //The value for inset top, left, right, bottom
        var left = paddingLeft
        var top = paddingTop

        //Horizontally centered
        if (contentWidth > contentHeight) {
            // Example: content 200 x 100 with no padding gives left 50, size 100, outerBounds (50,
            // 0, 150, 100).
            left += ((contentWidth - contentHeight) / 2.0f).toInt()
            //Vertically centered
        } else {
            top += ((contentHeight - contentWidth) / 2.0f).toInt()
        }

        //The biggest square that fits in the content bounds
        val size = Math.min(contentWidth, contentHeight)

        //setup the RectF's
        outerBounds.set(left.toFloat(), top.toFloat(), (left + size).toFloat(), (top + size).toFloat())
        //Values for the inner bounds --> Inset by half the width of the stroke
        innerBounds.set(outerBounds)
        // With a stroke width of 4 this gives (52, 2, 148, 98), so a stroke centered on it stays
        // inside outerBounds.
        innerBounds.inset(strokeInset, strokeInset)
        //Update the matrix so the bitmap fills the new bounds
        updateMatrix()
    }

    //Update the shader and matrix
    private fun updateShader() {
        if (!shaderReady) {
            return
        }
        bitmap = toBitmap(drawable)
        if (bitmap == null) {
            return
        }
        // CLAMP repeats the edge pixels wherever the scaled bitmap does not reach the bounds.
        shader = BitmapShader(bitmap!!, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        imagePaint.shader = shader
        updateMatrix()
    }

    private fun updateMatrix() {
        if (bitmap == null) {
            return
        }
        val scale: Float
        val dx: Float
        val dy: Float
        // Scales by the shorter side so the bitmap covers the square, then centers the longer
        // side. Example: 100 x 200 bitmap, 50 px bounds at (0, 0): scale 0.5, height 100, dy = 0 -
        // 50 + 25 = -25.
        if (bitmap!!.width < bitmap!!.height) {
            scale = outerBounds.width() / bitmap!!.width
            dx = outerBounds.left
            dy = outerBounds.top - bitmap!!.height * scale / 2.0f + outerBounds.width() / 2.0f
        } else {
            scale = outerBounds.height() / bitmap!!.height
            dx = outerBounds.left - bitmap!!.width * scale / 2.0f + outerBounds.width() / 2.0f
            dy = outerBounds.top
        }
        //set the scale and post the translation
        matrix.setScale(scale, scale)
        matrix.postTranslate(dx, dy)
        // bitmap is non-null here, and updateShader assigns shader right after every non-null
        // bitmap.
        shader!!.setLocalMatrix(matrix)
    }

    /**
     * On drawing all the setup-ed paints

     * @param canvas The Canvas to draw on
     */
    override fun onDraw(canvas: Canvas) {
        // Image first, then the stroke over its edge, then the highlight over both.
        canvas.drawOval(outerBounds, imagePaint)
        // A Paint with width 0 still draws a one-pixel hairline, so a width of 0 skips the stroke
        // entirely.
        if (strokePaint.strokeWidth > 0f)
            canvas.drawOval(innerBounds, strokePaint)
        if (highlightEnabled && highlighted) {
            canvas.drawOval(outerBounds, highlightPaint)
        }
    }

    companion object {

        //Helper
        private fun toBitmap(drawable: Drawable?): Bitmap? {
            if (drawable == null) {
                return null
            }
            if (drawable is BitmapDrawable) {
                // Returns the drawable's own bitmap.
                return drawable.bitmap
            }
            // Other drawables are drawn at their intrinsic size; createBitmap throws if either
            // size is zero or negative.
            val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
            return bitmap
        }
    }
}
