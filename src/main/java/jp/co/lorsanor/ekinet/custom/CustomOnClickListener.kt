/*
 * Base listener for taps, list item clicks, bottom navigation and ViewPager events that routes
 * every callback through prePostExecutor. A global isProcessing flag in CustomApplication drops an
 * event while an earlier one is still being handled. Then the subclass hook runs, any exception is
 * caught and passed to CustomErrorHandler, and, when no CustomAsyncTask is outstanding, the DB is
 * closed, shared preferences are saved and the flag is cleared. Subclasses override only the
 * *Execute methods. Any early return after the flag is set leaves isProcessing true.
 */
package jp.co.lorsanor.ekinet.custom

import android.content.Context
import android.support.design.widget.BottomNavigationView
import android.support.v4.view.ViewPager
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView

import jp.co.lorsanor.ekinet.activity.BaseActivity
import jp.co.lorsanor.ekinet.util.DBUtil
import jp.co.lorsanor.ekinet.util.DateUtil
import jp.co.lorsanor.ekinet.util.LogUtil

/**
 * クリックリスナーカスタムクラス
 *
 * @param context アクティビティコンテキスト
 * @param hideKeyboard　ソフトキーボード非表示フラグ(初期値true)
 */
abstract class CustomOnClickListener constructor(private val context: Context,
                                                 private var hideKeyboard: Boolean = true)
    : View.OnClickListener,
        AdapterView.OnItemClickListener,
        BottomNavigationView.OnNavigationItemSelectedListener,
        ViewPager.OnPageChangeListener {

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

        // キーボードを非表示
        if (hideKeyboard) BaseActivity.frontActivity.hideKeyboard()

        // 後処理
        var exc: Exception? = null
        // The exception is held rather than thrown, so lastOpeDate is still updated and
        // exceptionHandler is always called, with null when the hook succeeded.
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

        // Reached only when exceptionHandler returned true; a false result, or any pending async
        // task below, returns with isProcessing still true.
        LogUtil.debug("CustomOnClickListener.prePostExecutor() - Remain Async Proseccing Count:" + CustomAsyncTask.asyncCount)
        // 自身の「非同期タスク」が存在していないかをチェック
        if (CustomAsyncTask.asyncCount != 0) return
        // DBが開いていたら、クローズ
        DBUtil().close()
        // 端末一時情報をSharedPreferenceに保存
        BaseActivity.frontActivity.applySharedPreferences()
        // 処理実行中フラグを解除
        CustomApplication.instance.isProcessing = false
    }

    /**
     *  オーバーライドメソッド -> onClick()をオーバーライド
     */
    override fun onClick(view: View?) {
        // Each public callback does nothing but wrap its *Execute hook, so a subclass gets the
        // busy guard and cleanup without overriding these.
        prePostExecutor { onClickExecute(view) }
    }

    /**
     *  オーバーライド可能onClick()
     */
    open fun onClickExecute(view: View?) {}

    /**
     * オーバーライドメソッド -> onItemClick()をオーバーライド
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        prePostExecutor { onItemClickExecute(parent, view, position, id) }
    }

    /**
     *  オーバーライド可能onItemClick()
     */
    open fun onItemClickExecute(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {}

    /**
     * オーバーライドメソッド -> onNavigationItemSelected()をオーバーライド
     */
    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        // Starts as false, so a busy guard or an exception in the hook reports the menu item as
        // not selected.
        var result = false
        prePostExecutor({ result = onNavigationItemSelectedExecute(menuItem) })
        return result
    }

    /**
     * オーバーライド可能onNavigationItemSelected()
     */
    open fun onNavigationItemSelectedExecute(menuItem: MenuItem): Boolean = false

    /**
     * オーバーライドメソッド -> onPageScrolled()をオーバーライド
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // Scroll callbacks arrive many times per drag; while one is being handled, the others are
        // dropped by the guard.
        prePostExecutor { onPageScrolledExecute(position, positionOffset, positionOffsetPixels) }
    }

    /**
     * オーバーライド可能onPageScrolled()
     */
    open fun onPageScrolledExecute(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    /**
     * オーバーライドメソッド -> onPageSelected()をオーバーライド
     */
    override fun onPageSelected(position: Int) {
        prePostExecutor { onPageSelectedExecute(position) }
    }

    /**
     * オーバーライド可能onPageSelected()
     */
    open fun onPageSelectedExecute(position: Int) {}

    /**
     * オーバーライドメソッド -> onPageScrollStateChanged()をオーバーライド
     */
    override fun onPageScrollStateChanged(state: Int) {
        prePostExecutor { onPageScrollStateChangedExecute(state) }
    }

    /**
     * オーバーライド可能onPageScrollStateChanged()
     */
    open fun onPageScrollStateChangedExecute(state: Int) {}
}
