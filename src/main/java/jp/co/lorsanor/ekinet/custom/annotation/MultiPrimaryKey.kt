package jp.co.lorsanor.ekinet.custom.annotation

/**
 * Realmのテーブルに[order]を指定して複数プライマリキーを設定する
 */
@Target(AnnotationTarget.CLASS, AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class MultiPrimaryKey(val order: Int = 0)
