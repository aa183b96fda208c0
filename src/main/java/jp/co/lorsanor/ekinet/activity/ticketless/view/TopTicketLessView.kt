/*
 * Callbacks the ticketless top screen gives its presenter: show notice text, the latest booking,
 * and favorites. It also navigates to favorite confirmation or new booking, and shows an error
 * dialog.
 */
package jp.co.lorsanor.ekinet.activity.ticketless.view

import com.net.eki.app.R

import jp.co.lorsanor.ekinet.bean.view.FavoriteInfoBean
import jp.co.lorsanor.ekinet.bean.web.LatestBookingResponseBean
import jp.co.lorsanor.ekinet.custom.CustomApplication

interface TopTicketLessView {
    fun setNotice(notice: String)
    fun setReserveInfo(responseBean: LatestBookingResponseBean)
    fun goToFaoriteConfirm()
    fun setRegisterNewReserve()
    fun displayFavorites(favorites: List<FavoriteInfoBean>)
    /**
     * positiveText defaults to a string resolved from application resources at each call, and
     * negativeText defaults to empty. favorite has no default, so a caller that skips the defaults
     * must pass it by name.
     */
    fun showErrorDialog(
            errorMsg: String,
            positiveText: String = CustomApplication.instance.getString(R.string.common_confirm_close),
            negativeText: String = "",
            favorite: FavoriteInfoBean
    )
}
