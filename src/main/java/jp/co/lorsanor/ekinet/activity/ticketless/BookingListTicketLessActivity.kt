/*
 * Shows the booking list as two swipeable tabs, future bookings at position 0 and past bookings at
 * position 1. onCreateExecute sets the layout, header and footer, then calls the presenter, which
 * holds this activity as its view. showTabLayout and showErrorDialog are the view methods
 * implemented here. showTabLayout links the tabs and the pager both ways, restores the tab
 * position kept in the application's temporary hold, and writes each later page change back there,
 * so the last chosen tab comes back on the next visit.
 */
package jp.co.lorsanor.ekinet.activity.ticketless

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import com.net.eki.app.R
import jp.co.lorsanor.ekinet.activity.BaseActivity
import jp.co.lorsanor.ekinet.activity.ticketless.fragment.FutureBookingListTabFragment
import jp.co.lorsanor.ekinet.activity.ticketless.fragment.PastBookingListTabFragment
import jp.co.lorsanor.ekinet.activity.ticketless.view.BookingListTicketLessView
import jp.co.lorsanor.ekinet.custom.CustomApplication
import jp.co.lorsanor.ekinet.custom.CustomDialog
import jp.co.lorsanor.ekinet.custom.CustomOnClickListener
import jp.co.lorsanor.ekinet.presenter.ticketless.BookingListTicketLessPresenter

/**
 * 予約一覧(ﾁｹｯﾄﾚｽ)画面
 */
class BookingListTicketLessActivity : BaseActivity(), BookingListTicketLessView {

    /**
     * Fixed identifier of this screen, handed to BaseActivity through this override.
     */
    override fun getScreenId(): String {
        return "SPAFJ120"
    }

    // プレゼンター
    private val presenter = BookingListTicketLessPresenter(this)

    /**
     * onCreate時処理
     *
     * @param savedInstanceState 状態
     */
    @Throws(IllegalAccessException::class, NoSuchFieldException::class)
    override fun onCreateExecute(savedInstanceState: Bundle?) {

        // 画面のレイアウトを設定する
        setContentView(R.layout.activity_booking_list_ticket_less)

        // ヘッダー設定
        setGreenHeader("予約一覧")

        // フッター設定
        setFooter()

        // 予約一覧（未来・過去）を取得し、タブを表示する
        presenter.init()
    }

    /**
     * タブ表示処理
     * 未来・過去の予約一覧をそれぞれのタブに表示し、前回表示していたタブを選択する
     */
    override fun showTabLayout() {
        val tabLayout = findViewById<TabLayout>(R.id.booking_list_tab_layout)
        val viewPager = findViewById<ViewPager>(R.id.booking_list_view_pager)
        // FragmentPagerAdapter reuses a fragment already held by the manager for a position, so
        // getItem runs only when none exists yet.
        viewPager.adapter = BookingListPagerAdapter(supportFragmentManager)

        // タブとページを連動させる
        tabLayout.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(viewPager))
        // Both directions are needed: the first makes a tab tap switch the page, the second moves
        // the tab indicator on a swipe.
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))

        // 前回表示していたタブを選択する
        viewPager.currentItem = CustomApplication.instance.temporaryHold.bookingListTabPos

        // 表示中のタブ位置を一時保持に保存する
        viewPager.addOnPageChangeListener(object : CustomOnClickListener(this) {
            // Registered after the restore above, so only later page changes are written back.
            override fun onPageSelectedExecute(position: Int) {
                CustomApplication.instance.temporaryHold.bookingListTabPos = position
            }
        })

        // Made visible only once the adapter, the listeners and the restored position are in
        // place.
        tabLayout.visibility = View.VISIBLE
        viewPager.visibility = View.VISIBLE
    }

    /**
     * エラーダイアログ表示処理
     *
     * @param errorMsg エラーメッセージ
     */
    override fun showErrorDialog(errorMsg: String) {
        // 「OK」ボタン
        val submit = getString(R.string.common_confirm_dialog_submit)
        CustomDialog(this).create(errorMsg, "", submit).show()
    }

    /**
     * タブのページアダプター（0:未来、1:過去）
     */
    private inner class BookingListPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            // Any position other than 0 gives the past tab; getCount limits positions to 0 and 1.
            return if (position == 0) FutureBookingListTabFragment() else PastBookingListTabFragment()
        }

        override fun getCount(): Int {
            return 2
        }
    }
}
