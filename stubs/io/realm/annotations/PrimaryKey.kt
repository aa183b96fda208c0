// Stand-in for Realm's io.realm.annotations.PrimaryKey (Realm runs on Android only; see io.realm.Realm).
package io.realm.annotations

/**
 * Marks the field whose value identifies a row. Kept at run time, since the app and the stand-in
 * read it by reflection.
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class PrimaryKey
