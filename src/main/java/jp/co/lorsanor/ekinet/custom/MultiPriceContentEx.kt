package jp.co.lorsanor.ekinet.custom

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * 合計金額・カード種類の表示エリア
 * 子ビュー（合計金額 total_price、カード種類 card_class）はレイアウトXMLで定義する
 */
class MultiPriceContentEx(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs)
