/*
 * Snackbar built on BaseTransientBottomBar whose content is a horizontal row holding a white
 * message text and an optional close button. The constructor is private, so callers go through
 * make. make builds the row in code, keeps the message view and button for later, and sets the
 * duration. Callers then use setText and, if wanted, showCloseButton before showing the bar.
 */
package jp.co.lorsanor.ekinet.custom

import android.graphics.Color
import android.support.design.snackbar.ContentViewCallback
import android.support.design.widget.BaseTransientBottomBar
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

/**
 * 閉じるボタン付きのスナックバー
 *
 */
class CustomSnackbar private constructor(parent: ViewGroup, content: LinearLayout, private val messageView: TextView, private val closeButton: ImageButton) :
    BaseTransientBottomBar<CustomSnackbar>(parent, content, object : ContentViewCallback {
        /**
         * Both callbacks are empty, so the content gets no animation of its own.
         */
        override fun animateContentIn(delay: Int, duration: Int) {}
        override fun animateContentOut(delay: Int, duration: Int) {}
    }) {

    companion object {
        /**
         * スナックバーを生成する
         * @param viewGroup 表示先の親ビュー
         * @param duration 表示時間(ミリ秒)
         * @return スナックバー
         */
        fun make(viewGroup: ViewGroup, duration: Int): CustomSnackbar {
            val context = viewGroup.context
            // メッセージと閉じるボタンを横に並べる
            val content = LinearLayout(context)
            content.orientation = LinearLayout.HORIZONTAL
            content.gravity = Gravity.CENTER_VERTICAL
            val messageView = TextView(context)
            messageView.setTextColor(Color.WHITE)
            // Width 0 with weight 1 lets the message take all the width the button leaves.
            content.addView(messageView, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            val closeButton = ImageButton(context)
            closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
            closeButton.setBackgroundColor(Color.TRANSPARENT)
            // Hidden by default; showCloseButton is the only place in this class that makes it
            // visible.
            closeButton.visibility = View.GONE
            content.addView(closeButton, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))

            val snackbar = CustomSnackbar(viewGroup, content, messageView, closeButton)
            snackbar.duration = duration
            return snackbar
        }
    }

    /**
     * メッセージを設定する
     * @param text メッセージ
     */
    fun setText(text: String) {
        messageView.text = text
    }

    /**
     * 閉じるボタンを表示する（押下でスナックバーを閉じる）
     */
    fun showCloseButton() {
        closeButton.visibility = View.VISIBLE
        // dismiss comes from the base class; calling showCloseButton again just replaces the
        // listener.
        closeButton.setOnClickListener { dismiss() }
    }
}
