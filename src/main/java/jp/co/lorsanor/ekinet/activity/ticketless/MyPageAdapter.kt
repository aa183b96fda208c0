/*
 * Gives a pager one MyFragment per held seat. Each fragment gets its position, and the seat data
 * reaches it through the application holder.
 */
package jp.co.lorsanor.ekinet.activity.ticketless

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import jp.co.lorsanor.ekinet.bean.view.FavoriteConfirmTicketLessBean
import jp.co.lorsanor.ekinet.custom.CustomApplication

class MyPageAdapter(fm: FragmentManager, private val favoriteConfirmTicketLessBean: FavoriteConfirmTicketLessBean) : FragmentPagerAdapter(fm) {
    override fun getItem(position: Int): Fragment {
        val myFragment = MyFragment()
        // This must happen before the fragment's onCreateView, which reads the bean from the
        // holder; each call writes this adapter's bean again.
        CustomApplication.instance.temporaryHold.favoriteConfirmTicketLessBean = favoriteConfirmTicketLessBean
        myFragment.index = position
        return myFragment
    }

    override fun getCount(): Int {
        // There is one page per seat, and !! throws if the list is null.
        return favoriteConfirmTicketLessBean.multiSeatHoldResponse.seatInfoList?.size!!
    }
}
