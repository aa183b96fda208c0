/*
 * Grid view that measures itself to the full height of all its rows instead of scrolling.
 */
package jp.co.lorsanor.ekinet.custom

import android.content.Context
import android.widget.GridView

/**
 * 全ての行を表示する高さに広がるグリッドビュー
 * （スクロールせず、親のレイアウトに全行分の高さを要求する）
 */
class CustomExpandableGridView(context: Context) : GridView(context) {

    /**
     * 高さを制限せずに測定し、全行分の高さにする
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Shifted right by two so the size fits below the spec's two mode bits.
        val expandSpec = MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, MeasureSpec.AT_MOST)
        super.onMeasure(widthMeasureSpec, expandSpec)
    }
}
