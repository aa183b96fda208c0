// Stand-in for Realm's io.realm.RealmConfiguration, RealmMigration and DynamicRealm (see io.realm.Realm).
package io.realm

/**
 * Settings of a Realm. The stand-in keeps its rows in memory only, so no stored schema is ever
 * older than [schemaVersion] and the migration is never run.
 */
class RealmConfiguration private constructor(val schemaVersion: Long, val migration: RealmMigration?) {

    class Builder {
        private var schemaVersion = 0L
        private var migration: RealmMigration? = null

        init {
            check(Realm.initialized) { "Realm.init(Context) must be called before a RealmConfiguration is built." }
        }

        fun schemaVersion(schemaVersion: Long): Builder {
            this.schemaVersion = schemaVersion
            return this
        }

        fun migration(migration: RealmMigration): Builder {
            this.migration = migration
            return this
        }

        fun build() = RealmConfiguration(schemaVersion, migration)
    }
}

/**
 * Brings stored rows from an older schema version up to the current one.
 */
interface RealmMigration {
    fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long)
}

/**
 * The schema-less view of a Realm handed to a migration.
 */
class DynamicRealm private constructor()
