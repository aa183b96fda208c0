package jp.co.lorsanor.ekinet.custom.annotation

/**
 * Realmのテーブルにプライマリーキーを設定する場合につけると
 * 追加時のプライマリーキーの値を自動でインクリメントする
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class AutoIncrement
