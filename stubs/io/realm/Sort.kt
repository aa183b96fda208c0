// Stand-in for Realm's io.realm.Sort (see io.realm.Realm).
package io.realm

/**
 * Direction of a sort field in a query.
 */
enum class Sort {
    ASCENDING,
    DESCENDING
}
