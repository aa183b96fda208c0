package jp.co.lorsanor.ekinet.activity.common

/**
 * チケットレスお知らせActivity
 */
class InformationTicketLessActivity
