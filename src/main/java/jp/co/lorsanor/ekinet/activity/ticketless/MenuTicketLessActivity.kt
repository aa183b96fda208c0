package jp.co.lorsanor.ekinet.activity.ticketless

/**
 * 券面レス乗車メニュー画面
 *
 */
class MenuTicketLessActivity {
}
