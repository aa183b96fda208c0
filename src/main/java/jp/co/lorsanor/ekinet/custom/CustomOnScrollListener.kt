/*
 * Estimates the list's scroll distance from the first visible child's top and from how far the
 * first visible index moved. It calls onBottomScroll once the last item is visible and the content
 * has moved at least 10 px toward the end, only when isBottomEventFlg is set. The hook runs
 * through the same busy guard, error handling and cleanup sequence as CustomOnClickListener.
 */
package jp.co.lorsanor.ekinet.custom

import android.widget.AbsListView

import jp.co.lorsanor.ekinet.activity.BaseActivity
import jp.co.lorsanor.ekinet.util.DBUtil
import jp.co.lorsanor.ekinet.util.DateUtil
import jp.co.lorsanor.ekinet.util.LogUtil

/**
 * スクロールリスナーカスタムクラス
 *
 * @param context アクティビティコンテキスト
 * @param isBottomEventFlg ボトムイベント判定フラグ
 */
abstract class CustomOnScrollListener constructor(var context: BaseActivity, var isBottomEventFlg: Boolean = false)
    : AbsListView.OnScrollListener {

    /**
     * These hold the first visible index and that child's top from the previous onScroll, as the
     * baseline for the next distance.
     */
    private var firstVisibleIetmLast = 0
    private var lastScrollYPosition = 0

    override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
        // 処理なし
    }

    /**
     * オーバーライドメソッド -> onScroll()をオーバーライド
     */
    override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
        // A null view throws here; an empty list returns below, before any baseline is updated.
        view!!
        if(view.childCount < 1){
            return
        }
        // listviewの子リストから項目を取得する（ここでは最初に見えている項目）
        val firstVisibleItemView = view.getChildAt(0)

        // 項目の上端（top position）を取得する
        val nowScrollYposition = firstVisibleItemView.top

        // 項目の高さを取得する
        val nowHeight = firstVisibleItemView.height

        // The old top is shifted by the index change times the current child height, so both tops
        // share one frame. Example: index 3 at top -40 becomes index 4 at top -5 with height 60,
        // so the baseline is 20 and the distance is -25.
        if (firstVisibleItem > firstVisibleIetmLast) {
            // 前最初のアイテムよりも後の場合(下にスクロール)
            lastScrollYPosition += (firstVisibleItem - firstVisibleIetmLast) * nowHeight
        } else if (firstVisibleItem < firstVisibleIetmLast) {
            // 前最初のアイテムよりも前の場合(上にスクロール)
            lastScrollYPosition += (firstVisibleItem - firstVisibleIetmLast) * nowHeight
        }

        // Negative means the content moved up, that is, the user scrolled toward the end of the
        // list.
        var scrollDistance = nowScrollYposition - lastScrollYPosition

        // The baseline is updated on every call, even when the event is dropped below.
        firstVisibleIetmLast = firstVisibleItem
        lastScrollYPosition = nowScrollYposition

        // 処理実行中チェック
        if (CustomApplication.instance.isProcessing) return

        // 最下部スクロールイベント
        if (scrollDistance <= -10 && totalItemCount == firstVisibleItem + visibleItemCount && isBottomEventFlg) {
            // For example, with 20 items, first 15 and 5 visible, the end is reached; a move of
            // -10 px or more then fires the hook.
            prePostExecutor {
                onBottomScroll(view)
            }
        }
    }

    /**
     * 非同期処理後処理共通動作
     * 処理実行中の場合は、実行しない。
     *
     * @param function コールバック関数
     */
    private fun prePostExecutor(function: () -> Unit) {
        // 処理実行中チェック
        if (CustomApplication.instance.isProcessing) return
        // 処理実行中フラグ更新
        CustomApplication.instance.isProcessing = true

        // 初回起動フラグ更新
        CustomApplication.instance.isOnCreate = false

        // 後処理
        var exc: Exception? = null
        // As in CustomOnClickListener, the exception is kept so lastOpeDate and exceptionHandler
        // still run.
        try {
            // コールバック関数の実行
            function.invoke()
        } catch (e: Exception) {
            exc = e
        }

        // 終了時間を更新
        CustomApplication.instance.lastOpeDate = DateUtil().getTerminalDate()

        // Exceptionが発生した場合の例外処理
        if (!CustomErrorHandler().exceptionHandler(exc)) return

        // Cleanup and flag release follow only when exceptionHandler returned true and no async
        // task remains.
        LogUtil.debug("CustomOnScrollListener.onPostExecute() - Remain Async Proseccing Count:" + CustomAsyncTask.asyncCount)

        // 自身の「非同期タスク」が存在していないかをチェック
        if (CustomAsyncTask.asyncCount != 0) return
        // DBが開いていたら、クローズ
        DBUtil().close()
        // 一時情報保存
        BaseActivity.frontActivity.applySharedPreferences()
        // 処理実行中フラグを解除
        CustomApplication.instance.isProcessing = false
    }

    /**
     * オーバーライド可能onBottomScroll()
     *
     * @param view スクロールされたリストビュー
     */
    open fun onBottomScroll(view: AbsListView?) {}
}
