/*
 * Frame layout that draws a translucent black rounded rectangle, shifted down by 3 dp, under each
 * visible child to act as a shadow. The bottom padding grows by the same offset at construction so
 * the shadow has room, and setDrawShadow switches the drawing and redraws.
 */
package jp.co.lorsanor.ekinet.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/**
 * 子ビューの下に影を描画するレイアウト
 * 影の描画有無は setDrawShadow で切り替える
 */
class CustomShadowContainer(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    /** 影の描画有無 */
    private var isDrawShadow: Boolean = true

    /** 影の描画用 */
    private val shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.argb(0x40, 0, 0, 0) }

    /** 影のずれ幅(px) */
    private val shadowOffset = 3 * resources.displayMetrics.density

    /** 影の描画範囲 */
    private val shadowRect = RectF()

    /**
     * Runs after the property initializers above, so shadowOffset is already set; at density 2.0
     * this adds 6 px.
     */
    init {
        // 影を描画する余白を下部に確保する
        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom + shadowOffset.toInt())
    }

    /**
     * 影の描画有無を設定する
     * @param drawShadow true:影を描画する、false:影を描画しない
     */
    fun setDrawShadow(drawShadow: Boolean) {
        isDrawShadow = drawShadow
        invalidate()
    }

    /**
     * 子ビューの描画前に、表示中の子ビューの下へ影を描画する
     */
    override fun dispatchDraw(canvas: Canvas) {
        if (isDrawShadow) {
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                if (child.visibility == View.VISIBLE) {
                    // Same size as the child, moved down only.
                    shadowRect.set(child.left.toFloat(), child.top + shadowOffset, child.right.toFloat(), child.bottom + shadowOffset)
                    canvas.drawRoundRect(shadowRect, shadowOffset, shadowOffset, shadowPaint)
                }
            }
        }
        // Called after the shadows, so the children cover them except for their lower strip.
        super.dispatchDraw(canvas)
    }
}
