/*
 * Drives the parts shared by every screen from a logged-in top screen: the drawer's logout, its
 * about and licence panels, and the idle-time check made before an action. Each test moves through
 * taps and dialogs and reads the following screen with next(). The idle test does not wait; it
 * moves app.lastOpeDate back instead.
 */
package jp.co.lorsanor.ekinet.activity

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.AdapterView
import android.widget.TextView
import com.net.eki.app.R
import java.util.Date
import jp.co.lorsanor.ekinet.AppTest
import jp.co.lorsanor.ekinet.activity.common.LoginActivity
import jp.co.lorsanor.ekinet.bean.view.BoardingRoute
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The parts every screen shares: the drawer menu and the session's idle time. */
class BaseActivityTest : AppTest() {

    @Test
    fun logoutFromTheDrawerReturnsToLoginWithItsMessage() {
        val top = logInToTop()
        top.openDrawer()
        tap(top.findViewById(R.id.drawer_item_logout))
        assertEquals(app.getString(R.string.top_spafj100_conform_logout), dialog().findViewById<TextView>(R.id.dialog_title).text)
        dialog().positive()
        val login = next() as LoginActivity
        // The message is looked for among all the texts of the login screen's views, collected by
        // texts() below, so no view id is needed for it.
        assertTrue(login.window.decorView.texts().contains(app.getString(R.string.message_JS7029_I)))
        assertFalse(app.temporaryHold.isLogin)
    }

    @Test
    fun theDrawerOpensTheAboutPanelAndTheLicencePage() {
        val top = logInToTop()
        top.openDrawer()
        tap(top.findViewById(R.id.drawer_item_app))
        val about = top.findViewById<View>(R.id.ekinet_description_layout)
        assertEquals(View.VISIBLE, about.visibility)
        assertEquals("1.0.0", top.text(R.id.version_name))
        // single() fails if the terms text carries no link or more than one.
        assertEquals("https://www.example.com/rule", top.findViewById<TextView>(R.id.terms).urls.single().url)
        tap(top.findViewById(R.id.modal_close))
        assertEquals(View.GONE, about.visibility)

        tap(top.findViewById(R.id.license))
        val licence = top.findViewById<View>(R.id.ekinet_webview_layout)
        assertEquals(View.VISIBLE, licence.visibility)
        assertEquals(app.getString(R.string.top_spafj100_license_header_title),
            licence.findViewById<TextView>(R.id.title_label_text_view).text)
        assertEquals(app.getString(R.string.top_spafj100_license_url),
            shadowOf(licence.findViewById<WebView>(R.id.ekinet_webview_layout_webview)).lastLoadedUrl)
        // Opening the asset throws if the page named by the licence URL is not packaged. The
        // file-URL prefix is removed first to leave a path relative to the assets.
        app.assets.open(app.getString(R.string.top_spafj100_license_url).removePrefix("file:///android_asset/")).close()
    }

    @Test
    fun anActionAfterTheAllowedIdleTimeShowsJS7498AndReturnsToLogin() {
        val top = logInToTop()
        tap(top.findViewById(R.id.menu_train))
        val search = fillSearch(next(), "東北新幹線", "東京", "仙台")
        // The user leaves the phone for longer than the allowed idle time.
        val timeout = app.getString(R.string.check_auth_status_timeout).toLong()
        // Date counts milliseconds, so the timeout string is taken as seconds. With a timeout of
        // 600, the last action moves 601,000 ms back, one second past the limit.
        app.lastOpeDate = Date(app.lastOpeDate.time - (timeout + 1) * 1000)
        tap(search.findViewById(R.id.spafj101_search_route_button))
        assertEquals(app.getString(R.string.message_JS7498_W), dialog().message())
        dialog().positive()
        assertTrue(next() is LoginActivity)
        assertFalse(app.temporaryHold.isLogin)
    }

    /**
     * Collects texts depth first, in child order: a TextView, buttons included, gives its own
     * text, a ViewGroup gives its children's texts, and any other view gives none.
     */
    private fun View.texts(): List<String> = when (this) {
        is TextView -> listOf(text.toString())
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> listOf()
    }
}
