/*
 * Tests the accessors for routes, stations, system info, favorites and search history, plus a
 * generic DBAccessor, against the Realm database that DBUtil().init() opens before each test. Each
 * test inserts rows through an accessor and reads them back with selectAll or selectById.
 * Conditions are maps from field name to value, sorts are lists of field and Sort pairs, and some
 * calls also take a limit, a result class and fields to make distinct. The expected ids start at 1
 * in every test, so each test relies on starting with no rows. The helpers at the end fill in
 * fixed train and station values.
 */
package jp.co.lorsanor.ekinet.accessor.db

import io.realm.RealmObject
import io.realm.Sort
import io.realm.annotations.PrimaryKey
import io.realm.exceptions.RealmPrimaryKeyConstraintException
import java.util.Date
import jp.co.lorsanor.ekinet.custom.annotation.MultiPrimaryKey
import jp.co.lorsanor.ekinet.entity.MRoutes
import jp.co.lorsanor.ekinet.entity.MStations
import jp.co.lorsanor.ekinet.entity.MSystemInfos
import jp.co.lorsanor.ekinet.entity.TFavorites
import jp.co.lorsanor.ekinet.entity.TSearchRouteHistories
import jp.co.lorsanor.ekinet.util.Const.SummaryOption
import jp.co.lorsanor.ekinet.util.DBUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The app's DB layer: its accessors over DBAccessor and DBUtil, on the database opened as the app
 * opens it at its start.
 */
@RunWith(RobolectricTestRunner::class)
class DBAccessorTest {

    /**
     * JUnit makes a new test instance for each test, so these accessors are new in each one.
     */
    private val routes = MRoutesAccessor()
    private val stations = MStationsAccessor()
    private val systemInfos = MSystemInfosAccessor()
    private val favorites = TFavoritesAccessor()
    private val histories = TSearchRouteHistoriesAccessor()

    @Before
    fun openTheDatabase() {
        DBUtil().init()
    }

    @Test
    fun insertsStoreRowsUnderTheirOwnIdsAndARepeatedKeyIsRefused() {
        // No ids are given here; the next assertions show they are assigned 1, 2, 3 in list order.
        assertEquals(3, stations.insertAll(listOf(MStations(categoryName = "東北新幹線", stationName = "東京"),
            MStations(categoryName = "東北新幹線", stationName = "仙台"), MStations(categoryName = "上越新幹線", stationName = "新潟"))))
        assertEquals(1, favorites.insert(favorite(11, 0, 0)))
        assertEquals(listOf(1 to "東京", 2 to "仙台", 3 to "新潟"), stations.selectAll(mapOf(), listOf()).map { it.id to it.stationName })
        assertEquals(listOf(1), favorites.selectAll(mapOf(), listOf()).map { it.id })

        systemInfos.insert(MSystemInfos("holiday", "0101"))
        // MSystemInfos is keyed by its name, so a second "holiday" row throws by default.
        assertThrows(RealmPrimaryKeyConstraintException::class.java) { systemInfos.insert(MSystemInfos("holiday", "0211")) }
        // With isCount = true the duplicate yields 0 instead of an exception, and the stored value
        // stays 0101.
        assertEquals(0, systemInfos.insert(MSystemInfos("holiday", "0211"), isCount = true))
        assertEquals(listOf("0101"), systemInfos.selectAll(mapOf(), listOf()).map { it.value })
    }

    @Test
    fun selectsFindRowsByKeyOrByConditionsSortedDistinctAndLimited() {
        systemInfos.insertAll(listOf(MSystemInfos("holiday", "0101"), MSystemInfos("MaxDispTrainCnt", "10")))
        assertEquals("10", systemInfos.selectById(MSystemInfos("MaxDispTrainCnt"))!!.value)
        // An unknown key gives null rather than an exception.
        assertNull(systemInfos.selectById(MSystemInfos("TriMaxCnt")))

        routes.insertAll(listOf(route("東北新幹線", "はやぶさ"), route("上越新幹線", "とき"), route("東北新幹線", "やまびこ"),
            route("東北新幹線", "こまち", ticketType = 2)))
        // All conditions must match: こまち has ticketType 2 and とき another category, which leaves
        // the two 東北新幹線 rows in id order.
        assertEquals(listOf("はやぶさ", "やまびこ"),
            routes.selectAll(mapOf("categoryName" to "東北新幹線", "ticketType" to 1), listOf()).map { it.trainName })
        // Sort pairs apply in order: 上越新幹線 comes before 東北新幹線, then within 東北新幹線 the names run
        // やまびこ, はやぶさ, こまち.
        assertEquals(listOf("とき", "やまびこ", "はやぶさ", "こまち"),
            routes.selectAll(mapOf(), listOf("categoryName" to Sort.ASCENDING, "trainName" to Sort.DESCENDING)).map { it.trainName })
        // The third argument caps the result: of the four names in ascending order, only the first
        // two come back.
        assertEquals(listOf("こまち", "とき"), routes.selectAll(mapOf(), listOf("trainName" to Sort.ASCENDING), 2).map { it.trainName })
        // the routes as the route list shows them: one row per route, by id
        assertEquals(listOf("東北新幹線", "上越新幹線"), routes.selectAll(mapOf("ticketType" to 1), listOf("id" to Sort.ASCENDING),
            MRoutes::class.java, 0, listOf("categoryName")).map { it.categoryName })
    }

    @Test
    fun summariesAggregateEachGroupInTheAskedOrder() {
        favorites.insertAll(listOf(favorite(11, 0, 0), favorite(13, 0, 1), favorite(2, 1, 1, "06:30", "08:01"), favorite(15, 0, 1)))
        val summary = linkedMapOf("dayType" to SummaryOption.GROUP_BY, "id" to SummaryOption.COUNT, "equipmentType" to SummaryOption.SUM,
            "trainNumber" to SummaryOption.AVE, "departureTime" to SummaryOption.MIN, "arrivalTime" to SummaryOption.MAX)
        // Worked from the weekday rows 11, 13 and 15: 3 rows, equipment 0+1+1 = 2.0, numbers
        // (11+13+15)/3 = 13.0, earliest departure 11:00 and latest arrival 16:31. Sums and
        // averages come back as doubles.
        val weekday = mapOf("dayType" to 0, "id" to 3, "equipmentType" to 2.0, "trainNumber" to 13.0,
            "departureTime" to "11:00", "arrivalTime" to "16:31")
        val holiday = mapOf("dayType" to 1, "id" to 1, "equipmentType" to 1.0, "trainNumber" to 2.0,
            "departureTime" to "06:30", "arrivalTime" to "08:01")
        // the most used first; the day type only breaks ties
        assertEquals(listOf(weekday, holiday),
            favorites.selectAllSummary(mapOf(), listOf("id" to Sort.DESCENDING, "dayType" to Sort.DESCENDING), summary))
        // Ascending count puts the single holiday row first, and the limit 1 keeps only it.
        assertEquals(listOf(holiday), favorites.selectAllSummary(mapOf(), listOf("id" to Sort.ASCENDING), summary, 1))
    }

    @Test
    fun updatesChangeTheStoredRows() {
        histories.insert(history("東京", "仙台"))
        histories.insert(history("東京", "新潟"))
        // a repeated search: its row, by id, gets the new values
        val searched = Date(1_700_000_000_000)
        // update finds the row by the id set on the object and writes its values. Id 3 doesn't
        // exist, so the second call returns 0 and adds no row.
        assertEquals(1, histories.update(history("東京", "仙台", searched).apply { id = 1 }))
        assertEquals(0, histories.update(history("東京", "長野", searched).apply { id = 3 }))
        assertEquals(listOf(searched, null), histories.selectAll(mapOf(), listOf("id" to Sort.ASCENDING)).map { it.updatedAt })

        stations.insertAll(listOf(MStations(categoryName = "東北新幹線", stationName = "東京"),
            MStations(categoryName = "上越新幹線", stationName = "東京"), MStations(categoryName = "上越新幹線", stationName = "新潟")))
        // Every row matching the conditions gets the new value: both 東京 rows change, while 新潟
        // keeps its empty default.
        assertEquals(2, stations.updateAll(mapOf("stationDisplayName" to "東京駅"), mapOf("stationName" to "東京")))
        assertEquals(listOf("東京駅", "東京駅", ""), stations.selectAll(mapOf(), listOf()).map { it.stationDisplayName })
    }

    @Test
    fun deletesRemoveTheRows() {
        favorites.insertAll(listOf(favorite(11, 0, 0), favorite(13, 0, 0), favorite(15, 0, 0)))
        assertEquals(1, favorites.deleteById(TFavorites(id = 2)))
        // A repeated delete of the same id finds nothing and returns 0.
        assertEquals(0, favorites.deleteById(TFavorites(id = 2)))
        // The remaining rows keep their ids and are not renumbered.
        assertEquals(listOf(1, 3), favorites.selectAll(mapOf(), listOf()).map { it.id })
        // deleteTable returns the number of rows it removed, here the two left.
        assertEquals(2, favorites.deleteTable())
        assertEquals(listOf<TFavorites>(), favorites.selectAll(mapOf(), listOf()))

        routes.insertAll(listOf(route("東北新幹線", "はやぶさ"), route("上越新幹線", "とき"), route("東北新幹線", "やまびこ")))
        // Only rows matching the condition go, and their count is returned.
        assertEquals(2, routes.deleteAll(mapOf("categoryName" to "東北新幹線")))
        assertEquals(listOf("とき"), routes.selectAll(mapOf(), listOf()).map { it.trainName })
    }

    @Test
    fun aFailureInsideATransactionLeavesTheRowsAsTheyWere() {
        systemInfos.insert(MSystemInfos("holiday", "0101"))
        assertThrows(RealmPrimaryKeyConstraintException::class.java) {
            systemInfos.insertAll(listOf(MSystemInfos("MaxDispTrainCnt", "10"), MSystemInfos("holiday", "0211")))
        }
        // The MaxDispTrainCnt row came before the failing duplicate in the same insertAll, yet it
        // is not kept either.
        assertEquals(listOf("holiday" to "0101"), systemInfos.selectAll(mapOf(), listOf()).map { it.systemInfoName to it.value })

        stations.insertAll(listOf(MStations(categoryName = "東北新幹線", stationName = "東京")))
        // a key can't be changed, and the name changed before it is put back
        assertThrows(IllegalArgumentException::class.java) {
            // linkedMapOf keeps stationDisplayName before id, so the failure comes after one field
            // has already been written.
            stations.updateAll(linkedMapOf("stationDisplayName" to "東京駅", "id" to 9), mapOf())
        }
        assertEquals(listOf(1 to ""), stations.selectAll(mapOf(), listOf()).map { it.id to it.stationDisplayName })
    }

    @Test
    fun rowsOfAClassWithSeveralKeysAreKeptApartByEachKeysValue() {
        // Built directly for the test class, so the class is passed to selectAll explicitly below.
        val pairs = DBAccessor<TwoKeys>()
        // "Aa" and "BB" have the same hash code
        assertEquals(2, pairs.insertAll(listOf(TwoKeys("Aa", 1), TwoKeys("BB", 1))))
        // Two rows come back, so rows whose key values hash alike are still stored apart.
        assertEquals(listOf("Aa", "BB"), pairs.selectAll(mapOf(), listOf(), TwoKeys::class.java).map { it.name })
    }

    /**
     * The class-level annotation plus the numbered field annotations mark name (1) and number (2)
     * as the key; realPrimaryKey carries Realm's own PrimaryKey and is not set by the test.
     */
    @MultiPrimaryKey
    open class TwoKeys(@MultiPrimaryKey(1) open var name: String = "", @MultiPrimaryKey(2) open var number: Int = 0,
                       @PrimaryKey open var realPrimaryKey: String = "") : RealmObject()

    private fun route(category: String, train: String, ticketType: Int = 1) =
        MRoutes(groupName = "新幹線", categoryName = category, trainName = train, ticketType = ticketType)

    /**
     * The default times follow the train number: 11 gives 11:00 and 12:31.
     */
    private fun favorite(number: Int, dayType: Int, equipmentType: Int, departure: String = "%02d:00".format(number),
                         arrival: String = "%02d:31".format(number + 1)) =
        TFavorites(trainName = "はやぶさ", trainNumber = number, departureStationName = "東京", arrivalStationName = "仙台",
            departureTime = departure, arrivalTime = arrival, dayType = dayType, equipmentType = equipmentType, ticketType = 1)

    /**
     * updatedAt defaults to null, which lets the update test tell the untouched row from the
     * updated one.
     */
    private fun history(from: String, to: String, at: Date? = null) =
        TSearchRouteHistories(categoryName = "東北新幹線", departureStationName = from, arrivalStationName = to, ticketType = 1, updatedAt = at)
}
