/*
 * Stand-in for the booking server, which can't be had. The app reaches it through util/HttpUtil
 * and accessor/web/WebAccessor: a form POST to each Const.ApiEndpoint path under the API root,
 * answered with the XML that the bean/web response beans read (util/XmlUtil), and the notice page
 * that WebAccessor.ekinetMessage reads as Shift_JIS text. It listens on 127.0.0.1 only (the JDK's
 * com.sun.net.httpserver), keeps its state in memory and seeds it from BookingServer.xml beside
 * this file. Every answer is computed from the request and that state.
 */
package bookingserver

import com.fasterxml.jackson.dataformat.xml.JacksonXmlModule
import com.fasterxml.jackson.dataformat.xml.XmlMapper
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.charset.Charset
import java.security.MessageDigest
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.UUID
import kotlin.math.abs

/**
 * The booking server. [start] opens it on 127.0.0.1 at the given port, [stop] closes it.
 */
class BookingServer private constructor(port: Int) {

    private val seed: Seed = BookingServer::class.java.getResourceAsStream("BookingServer.xml").use {
        XmlMapper(JacksonXmlModule().apply { setDefaultUseWrapper(false) }).readValue(it, Seed::class.java)
    }
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val rootUrl = "http://127.0.0.1:${server.address.port}${seed.basePath}"
    private val noticePath = seed.systemInfo.first { it.key == NOTICE_KEY }.value
    private val seatClasses = seed.seatClass.associateBy { it.equipmentType }
    private val trains = seed.route.flatMap { route -> route.train.flatMap { it.expand(route) } }

    /** Session id (the ASP.NET_SessionId cookie) → the user logged in on it, or null before login. */
    private val sessions = mutableMapOf<String, User?>()
    /** Holds and purchases, both of which take their seats. */
    private val reservations = mutableListOf<Reservation>()
    private var lastGroupNo = 0
    private var lastBookNumber = 0

    private val handlers: Map<String, (Request, User) -> Fields> = mapOf(
        "masterList" to { _, _ -> masterList() },
        "latestBooking" to { _, user -> latestBooking(user) },
        "seatInquiry" to { q, _ -> seatInquiry(q) },
        "seatMap" to { q, _ -> seatMap(q) },
        "tentativeReservation" to ::tentativeReservation,
        "tentativeReservationWithSeatInquiry" to ::tentativeReservation,
        "reservationConfirm" to ::reservationConfirm,
        "reservationCancellation" to { q, user ->
            reservations.removeAll(held(user, listOf(q.int("groupNo")!!), q.list("reservationUpdateDatetime"))); OK
        },
        "multiSeatHold" to ::multiSeatHold,
        "multiSeatPurchase" to ::multiSeatPurchase,
        "multiReservationCancellation" to { q, user ->
            reservations.removeAll(held(user, q.list("groupNoList").map { it.toInt() }, q.list("reservationUpdateDatetimeList"))); OK
        },
        "tlPurchaseHistory" to ::purchaseHistory,
        "tlPurchaseInformationDetails" to ::purchaseDetails
    )

    init {
        // The purchases made before the server started: one adult seat on each of the days, counted from today.
        seed.purchase.forEach { p ->
            val seatClass = seatClasses.getValue(p.equipmentType)
            p.days.split(",").map { LocalDate.now().plusDays(it.trim().toLong()) }.forEach { date ->
                val run = trains.first { it.name == p.train && it.number == p.number }.run(date, p.from, p.to)!!
                reserve(run, seatClass, freeSeats(run, p.equipmentType).take(1), seed.user.first { it.id == p.user }, 1, 0).purchased = true
            }
        }
        server.createContext(seed.basePath, ::handle)
        server.start()
    }

    fun stop() = server.stop(0)

    /** Publishes [value] under the version info [key] (e.g. APLRequiredVersionAndroid), as the operator would. */
    fun setVersionInfo(key: String, value: String) {
        seed.versionInfo.first { it.key == key }.value = value
    }

    /** Publishes [value] under the system info [key] (e.g. SPAP.J.TicketLess.RoundUpBoardingTime), as the operator would. */
    fun setSystemInfo(key: String, value: String) {
        seed.systemInfo.first { it.key == key }.value = value
    }

    /** Publishes [text] as the notice of the top screen, as the operator would. */
    fun setNotice(text: String) {
        seed.notice.text = text
    }

    private fun handle(it: HttpExchange) {
        val name = it.requestURI.path.removePrefix(seed.basePath)
        val body = it.requestBody.readBytes().toString(Charsets.UTF_8)
        try {
            if (name == noticePath && it.requestMethod == "GET") {
                return send(it, noticePage().toByteArray(Charset.forName("Shift_JIS")), "text/javascript; charset=Shift_JIS")
            }
            if (name != VERSION_INFO && name != LOGIN && name != LOGOUT && name !in handlers) return it.sendResponseHeaders(404, -1)
            val q = Request(body.split("&").filter { p -> p.isNotEmpty() }.associate { p ->
                p.substringBefore("=") to URLDecoder.decode(p.substringAfter("=", ""), "UTF-8")
            })
            val cookie = it.requestHeaders["Cookie"].orEmpty().flatMap { h -> h.split(";") }.map { c -> c.trim() }
                .firstOrNull { c -> c.startsWith("$SESSION_COOKIE=") }?.substringAfter("=")
            val answer = try {
                answer(name, q, cookie) { id -> it.responseHeaders.add("Set-Cookie", "$SESSION_COOKIE=$id; path=/") }
            } catch (r: Refusal) {
                listOf("retCode" to r.retCode, "msgId" to r.msgId, "errCode" to "S" + r.msgId.drop(2)) +
                    if (name == VERSION_INFO) versionInfo() else listOf()
            }
            send(it, ("<?xml version=\"1.0\" encoding=\"utf-8\"?><Response>" + render(answer) + "</Response>").toByteArray(),
                "application/xml; charset=utf-8")
        } catch (e: RuntimeException) {
            // A request the app would never build (a value missing or of the wrong form).
            System.err.println("bookingserver: $name: $e")
            it.sendResponseHeaders(400, -1)
        } finally {
            it.close()
        }
    }

    private fun send(exchange: HttpExchange, bytes: ByteArray, type: String) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    /**
     * Checks the requester id (EkiNetUtil.createRequesterIdParam: SHA-256 of the fixed id and the
     * session id) and the session, then answers. VERSION_INFO and LOGIN open a session when the
     * request brings none that is known.
     */
    private fun answer(name: String, q: Request, cookie: String?, setCookie: (String) -> Unit): Fields {
        val digest = MessageDigest.getInstance("SHA-256").digest((seed.fixRequesterId + (cookie ?: "")).toByteArray())
        if (q.str("requesterId") != digest.joinToString("") { "%02X".format(it) }) throw Refusal("E003", "JS1003")
        if (name == VERSION_INFO || name == LOGIN) {
            val session = cookie?.takeIf { it in sessions }
                ?: UUID.randomUUID().toString().replace("-", "").also { sessions[it] = null; setCookie(it) }
            return if (name == LOGIN) login(q, session) else OK + versionInfo()
        }
        val user = cookie?.let { sessions[it] } ?: throw Refusal("E001", "JS1002")
        if (name == LOGOUT) {
            sessions.remove(cookie)
            return OK
        }
        return handlers.getValue(name)(q, user)
    }

    private fun versionInfo(): Fields = seed.versionInfo.map { "versionInfo" to listOf("key" to it.key, "value" to it.value) }

    private fun login(q: Request, session: String): Fields {
        val user = seed.user.find { it.id == q.str("id") && it.password == q.str("pass") } ?: throw Refusal("-1", "JS1001")
        sessions[session] = user
        return OK + listOf("businessDate" to LocalDateTime.now().format(DATE_TIME), "userId" to user.number, "userName" to user.name)
    }

    private fun masterList(): Fields = OK +
        seed.systemInfo.map { "systemInfo" to listOf("key" to it.key, "value" to systemInfo(it.key)) } +
        seed.route.flatMap { route ->
            route.train.map { it.name }.distinct().map {
                "trainInfo" to listOf("categoryCode" to route.categoryCode, "categoryName" to route.categoryName,
                    "groupName" to route.groupName, "trainName" to it, "ticketType" to route.ticketType)
            }
        } +
        seed.route.flatMap { route ->
            route.station.map {
                "stationInfo" to listOf("stationName" to it.name, "stationDispName" to it.dispName.ifEmpty { it.name },
                    "categoryName" to route.categoryName)
            }
        }

    /** A system info as the app gets it: the notice page on this server, the holidays of this year and the next. */
    private fun systemInfo(key: String): String {
        val value = seed.systemInfo.first { it.key == key }.value
        return when (key) {
            NOTICE_KEY -> rootUrl + value
            HOLIDAY_KEY -> LocalDate.now().year.let { listOf(it, it + 1) }
                .flatMap { year -> value.split(",").map { "$year$it" } }.joinToString(",")
            else -> value
        }
    }

    /** The notice page in the shape TopTicketLessPresenter reads (fault flag, notice text, link). */
    private fun noticePage() = "var emgLinkSP = '${seed.notice.link}';\n" +
        "// 障害時テキスト //${seed.notice.fault};\n" +
        "var txt = [];\ntxt[1] = '${seed.notice.text.trim()}';\n"

    private fun latestBooking(user: User): Fields {
        val r = purchases(user).filter { it.run.departure >= LocalDateTime.now() }.minByOrNull { it.run.departure }
            ?: throw Refusal("-1", "JS5001")
        return OK + listOf("bookNumber" to r.bookNumber) + ymd(r.run.date) + listOf("reserveNumber" to r.seats.size,
            "seatType" to r.seatClass.name) + ride(r.run) + seatMapInfo(r)
    }

    /** The trains of the route that stop at both stations in that order, leaving at or after the asked time. */
    private fun seatInquiry(q: Request): Fields {
        val at = q.date("departureDatetime")!!
        val runs = trains.filter { it.route.categoryCode == q.str("categoryCode") }
            .mapNotNull { it.run(at.toLocalDate(), q.str("departureStationName"), q.str("arrivalStationName")) }
            .filter { it.departure >= at }.sortedBy { it.departure }
            .take(systemInfo("SP.J.TicketLess.MaxDispTrainCnt").toInt())
        if (runs.isEmpty()) throw Refusal("-1", "JS2001")
        return OK + runs.map {
            "seatInfo" to listOf("trainName" to it.train.name, "displayTrainName" to it.train.display,
                "trainNumber" to it.train.number, "frameKind" to it.train.frameKind,
                "timeStrFrom" to it.departure.format(HOUR_MINUTE), "timeStrTo" to it.arrival.format(HOUR_MINUTE),
                "normalFreeCnt" to freeSeats(it, RESERVED).size, "greenFreeCnt" to freeSeats(it, GREEN).size,
                "trainUpDown" to it.train.upDown)
        }
    }

    /**
     * The asked car (without one, the first car of the asked class), its taken seats marked; outbound
     * when the train runs along the route's station order, reversed as the seed marks the train.
     */
    private fun seatMap(q: Request): Fields {
        val run = locate(q, q.date("departureDatetime")!!.toLocalDate())
        val equipmentType = q.int("equipmentType")!!
        val cars = run.train.route.car
        val car = q.int("vehicleNumber")?.let { n -> cars.find { it.number == n } ?: throw Refusal("-1", "JS3241") }
            ?: cars.find { it.equipmentType == equipmentType }
        if (car == null || car.equipmentType != equipmentType) throw Refusal("-148", "JS3242")
        val taken = taken(run)
        val caution = seatClasses.getValue(equipmentType).caution.takeIf { q.int("searchCautionMessageFlag") == CAUTION_GET }
        return OK + listOf("vehicleNumber" to car.number, "isReverseDirection" to run.train.reverseDirection,
            "isOutbound" to (run.train.upDown == "1"),
            "seatColumnCount" to car.columns.length) +
            (1..car.rows).map { row ->
                "seatRecord" to listOf("index" to row) + car.columns.map {
                    "seatInfo" to listOf("alphabet" to it.toString(), "isBlankSeat" to (Seat(car.number, row, it.toString()) !in taken))
                }
            } + listOf("cautionMessage" to caution?.ifEmpty { null })
    }

    /** The train run named by the request (hex train name, number, stations) on that date. */
    private fun locate(q: Request, date: LocalDate): Run =
        trains.find { it.name == q.hex("trainName") && it.number == q.int("trainNumber") }
            ?.run(date, q.str("departureStationName"), q.str("arrivalStationName")) ?: throw Refusal("-1", "JS4004")

    /** Holds the chosen seat, or the first free ones of the class, for the asked number of people. */
    private fun hold(run: Run, q: Request, user: User): Reservation {
        if (run.departure < LocalDateTime.now()) throw Refusal("-1", "JS4004")
        val seatClass = seatClasses.getValue(q.int("equipmentType")!!)
        val count = (q.int("adultNumber") ?: 0) + (q.int("childNumber") ?: 0)
        val free = freeSeats(run, seatClass.equipmentType)
        val chosen = q.str("seatPos")?.let { Seat(q.int("vehicleNumber")!!, q.int("seatBlock")!!, it) }
        if (chosen != null && chosen !in free) throw Refusal("-1", "JS4001")
        val seats = (listOfNotNull(chosen) + free.filter { it != chosen }).take(count)
        if (seats.isEmpty() || seats.size < count) throw Refusal("-1", "JS4002")
        return reserve(run, seatClass, seats, user, q.int("adultNumber") ?: 0, q.int("childNumber") ?: 0)
    }

    /** Takes the seats on the run for the user, at the fare of the seat class for the ride's distance. */
    private fun reserve(run: Run, seatClass: SeatClass, seats: List<Seat>, user: User, adults: Int, children: Int): Reservation {
        val km = run.train.route.station.let { s -> abs(s.first { it.name == run.from }.km - s.first { it.name == run.to }.km) }
        val adultFare = (seatClass.base + seatClass.perKm * km + 9) / 10 * 10
        return Reservation(++lastGroupNo, LocalDateTime.now().format(STAMP), user, "%06d".format(++lastBookNumber), run,
            seatClass, seats, adults, children, adultFare, adultFare / 2 / 10 * 10)
            .also { reservations += it }
    }

    /** TENTATIVE_RESERVATION and TENTATIVE_RESERVATION_WITH_SEAT_INQUIRY: one hold on the asked train and date. */
    private fun tentativeReservation(q: Request, user: User): Fields {
        val r = hold(locate(q, q.date("departureDatetime")!!.toLocalDate()), q, user)
        return OK + listOf("bookNumber" to r.bookNumber) + holdKeys(r) + ymd(r.run.date) + listOf("week" to week(r.run.date)) +
            ride(r.run) + listOf("seatType" to r.seatClass.name, "vehicleNo" to r.seats[0].car, "seatRowNo" to r.seats[0].row,
                "seatColumn" to r.seats[0].letter) + price(r)
    }

    private fun reservationConfirm(q: Request, user: User): Fields {
        val r = held(user, listOf(q.int("groupNo")!!), q.list("reservationUpdateDatetime")).single()
        if (q.str("minDepartureDatetime") != r.run.departure.format(DATE_TIME)) throw Refusal("-1", "JS4003")
        r.purchased = true
        return OK + listOf("bookNumber" to r.bookNumber) + ymd(r.run.date) + listOf("week" to week(r.run.date)) + ride(r.run) +
            listOf("seatType" to r.seatClass.name, "vehicleNumber" to r.seats[0].car, "seatNumber" to r.seats[0].row,
                "seatAlphabet" to r.seats[0].letter) + price(r)
    }

    /** Holds the favourite's train on each asked date; a date that can't be held is marked not purchasable. */
    private fun multiSeatHold(q: Request, user: User): Fields {
        val dates = q.list("departureDatetimeList").map { LocalDateTime.parse(it, DATE_TIME).toLocalDate() }
        val run = locate(q, dates.first())
        val holds = dates.map { date ->
            date to try {
                hold(Run(run.train, date, run.fromIndex, run.toIndex), q, user)
            } catch (r: Refusal) {
                null
            }
        }
        val seatClass = seatClasses.getValue(q.int("equipmentType")!!)
        if (holds.all { it.second == null }) throw Refusal("-1", "JS4005")
        return OK + ride(run) + listOf("seatType" to seatClass.name, "totalPrice" to holds.sumOf { it.second?.total ?: 0 }) +
            card(user) + holds.map { (date, r) ->
                "tickets" to listOf("purchasable" to (r != null)) + ymd(date) + listOf("week" to week(date)) +
                    (r?.let {
                        holdKeys(it) + listOf("bookNumber" to it.bookNumber, "unitPrice" to it.total, "vehicleNumber" to it.seats[0].car,
                            "seatNumber" to it.seats[0].row, "seatAlphabet" to it.seats[0].letter)
                    } ?: listOf())
            }
    }

    private fun multiSeatPurchase(q: Request, user: User): Fields {
        val bought = held(user, q.list("groupNoList").map { it.toInt() }, q.list("reservationUpdateDatetimeList"))
        if (bought.map { it.run.departure.format(DATE_TIME) } != q.list("minDepartureDatetimeList")) throw Refusal("-1", "JS4003")
        bought.forEach { it.purchased = true }
        return OK + ride(bought[0].run) + listOf("seatType" to bought[0].seatClass.name, "totalPrice" to bought.sumOf { it.total }) +
            card(user) + bought.map {
                "tickets" to listOf("bookNumber" to it.bookNumber, "groupNo" to it.groupNo, "purchased" to true,
                    "unitPrice" to it.total, "seatType" to it.seatClass.name) + ymd(it.run.date) +
                    listOf("week" to week(it.run.date), "vehicleNumber" to it.seats[0].car, "seatNumber" to it.seats[0].row,
                        "seatAlphabet" to it.seats[0].letter)
            }
    }

    /**
     * The user's purchases still to ride (searchBeforeReserve False, soonest first) or ridden (True,
     * latest first), from searchDateTime on, less the booking numbers already shown, by month.
     */
    private fun purchaseHistory(q: Request, user: User): Fields {
        val past = q.str("searchBeforeReserve").equals("True", ignoreCase = true)
        val from = q.date("searchDateTime")
        val shown = q.list("bookNumberList")
        val now = LocalDateTime.now()
        val rows = purchases(user).filter { (it.run.departure < now) == past && it.bookNumber !in shown }
            .filter { from == null || if (past) it.run.departure <= from else it.run.departure >= from }
            .sortedBy { it.run.departure }.let { if (past) it.reversed() else it }
            .take(q.int("maxSelectNum") ?: Int.MAX_VALUE)
        if (rows.isEmpty()) throw Refusal("-1", "JS5001")
        val months = mutableListOf<MutableList<Reservation>>()
        rows.forEach { r ->
            val last = months.lastOrNull()?.last()?.run?.date
            if (last != null && last.year == r.run.date.year && last.month == r.run.date.month) {
                months.last().add(r)
            } else {
                months.add(mutableListOf(r))
            }
        }
        return OK + months.map { month ->
            "record" to listOf("year" to month[0].run.date.year, "month" to month[0].run.date.monthValue) + month.map {
                "tickets" to listOf("day" to it.run.date.dayOfMonth, "week" to week(it.run.date), "bookNumber" to it.bookNumber,
                    "reserveNumber" to it.seats.size, "ticketStatus" to TICKETING_ISSUED) + ride(it.run) + seatMapInfo(it)
            }
        }
    }

    private fun purchaseDetails(q: Request, user: User): Fields {
        val r = purchases(user).find { it.bookNumber == q.str("bookNumber") } ?: throw Refusal("-1", "JS6001")
        return OK + listOf("bookNumber" to r.bookNumber) + ymd(r.run.date) + listOf("week" to week(r.run.date),
            "adultPersonNumber" to r.adults, "childPersonNumber" to r.children, "ticketStatus" to TICKETING_ISSUED,
            "seatType" to r.seatClass.name) + ride(r.run) + seatMapInfo(r) + price(r)
    }

    private fun purchases(user: User) = reservations.filter { it.user == user && it.purchased }

    /** The user's holds with these group numbers and update stamps, in that order, or a refusal. */
    private fun held(user: User, groupNos: List<Int>, stamps: List<String>): List<Reservation> {
        val found = groupNos.zip(stamps).mapNotNull { (no, stamp) ->
            reservations.find { it.user == user && !it.purchased && it.groupNo == no && it.stamp == stamp }
        }
        if (found.isEmpty() || found.size != groupNos.size || groupNos.size != stamps.size) throw Refusal("-1", "JS4003")
        return found
    }

    /** Seats of the run's train on its date taken by a hold or purchase over any part of the run. */
    private fun taken(run: Run): Set<Seat> = reservations.filter {
        it.run.train == run.train && it.run.date == run.date && it.run.fromIndex < run.toIndex && run.fromIndex < it.run.toIndex
    }.flatMap { it.seats }.toSet()

    private fun freeSeats(run: Run, equipmentType: Int): List<Seat> {
        val taken = taken(run)
        return run.train.route.car.filter { it.equipmentType == equipmentType }.flatMap { car ->
            (1..car.rows).flatMap { row -> car.columns.map { Seat(car.number, row, it.toString()) } }
        }.filter { it !in taken }
    }

    private fun holdKeys(r: Reservation): Fields = listOf("groupNo" to r.groupNo, "reservationUpdateDatetime" to r.stamp,
        "minDepartureDatetime" to r.run.departure.format(DATE_TIME))

    private fun ymd(date: LocalDate): Fields = listOf("year" to date.year, "month" to date.monthValue, "day" to date.dayOfMonth)

    private fun week(date: LocalDate) = "日月火水木金土"[date.dayOfWeek.value % 7].toString()

    private fun ride(run: Run): Fields = listOf("departureStationName" to run.from, "arrivalStationName" to run.to,
        "departureTime" to run.departure.format(HOUR_MINUTE), "arrivalTime" to run.arrival.format(HOUR_MINUTE),
        "trainName" to run.train.name, "displayTrainName" to run.train.display)

    private fun seatMapInfo(r: Reservation): Fields =
        r.seats.map { "seatMapInfo" to listOf("vehicleNo" to it.car, "seatNumber" to it.row, "seatAlphabet" to it.letter) }

    private fun card(user: User): Fields = listOf("cardClass" to user.cardClass, "cardNumber" to user.cardNumber)

    private fun price(r: Reservation): Fields = listOf("totalPrice" to r.total) +
        listOfNotNull("大人" to r.adults * r.adultFare, ("小児" to r.children * r.childFare).takeIf { r.children > 0 })
            .map { (ticket, price) -> "subtotal" to listOf("ticket" to ticket, "price" to price) } + card(r.user)

    companion object {
        /** Opens the server on 127.0.0.1 at [port] (0: a free port). */
        @JvmStatic
        fun start(port: Int): BookingServer = BookingServer(port)

        private const val SESSION_COOKIE = "ASP.NET_SessionId"
        private const val VERSION_INFO = "versionInfo"
        private const val LOGIN = "login"
        private const val LOGOUT = "logout"
        private const val NOTICE_KEY = "SPAP.J.TicketLess.TopNoticeJS"
        private const val HOLIDAY_KEY = "holiday"
        /** Const.EquipmentType.RESERVED, GREEN */
        private const val RESERVED = 0
        private const val GREEN = 1
        /** Const.CautionMessageGet.GET */
        private const val CAUTION_GET = 0
        /** Const.TicketingStatus.ISSUED */
        private const val TICKETING_ISSUED = 1
        private val OK: Fields = listOf("retCode" to "0")
        private val HOUR_MINUTE = DateTimeFormatter.ofPattern("HH:mm")
        private val STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmssSSS")

        /** Elements in order: a list value is an element with children, null leaves the element out. */
        @Suppress("UNCHECKED_CAST")
        private fun render(fields: Fields): String = fields.joinToString("") { (name, value) ->
            when (value) {
                null -> ""
                is List<*> -> "<$name>${render(value as Fields)}</$name>"
                else -> "<$name>" + value.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</$name>"
            }
        }
    }
}

private typealias Fields = List<Pair<String, Any?>>

/** The form of dates in requests (HttpUtil) and of minDepartureDatetime and businessDate in answers. */
private val DATE_TIME = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss")

/** An answer other than success: its return code and message id. */
private class Refusal(val retCode: String, val msgId: String) : Exception()

/** The form fields of a request; an empty value counts as absent. */
private class Request(private val params: Map<String, String>) {
    fun str(name: String) = params[name]?.ifEmpty { null }
    fun int(name: String) = str(name)?.toInt()
    fun date(name: String) = str(name)?.let { LocalDateTime.parse(it, DATE_TIME) }
    fun list(name: String) = str(name)?.split(",") ?: listOf()
    /** A train name as EkiNetUtil.toHexStr sends it: the hex of its UTF-8 bytes. */
    fun hex(name: String) = str(name)?.chunked(2)?.map { it.toInt(16).toByte() }?.toByteArray()?.toString(Charsets.UTF_8)
}

/** One train of a route on one day. */
private class Train(val route: Route, val name: String, val number: Int, val frameKind: String, val reverseDirection: Boolean,
                    val stops: List<Pair<String, LocalTime>>) {
    val display = "$name${number}号"
    /** 1: along the route's station order, 2: against it. */
    val upDown = if (route.station.indexOfFirst { it.name == stops.first().first } <
        route.station.indexOfFirst { it.name == stops.last().first }) "1" else "2"

    /** The ride from one stop to a later one on that date, or null if the train doesn't make it. */
    fun run(date: LocalDate, from: String?, to: String?): Run? {
        val fromIndex = stops.indexOfFirst { it.first == from }
        val toIndex = stops.indexOfFirst { it.first == to }
        return if (fromIndex < 0 || toIndex <= fromIndex) null else Run(this, date, fromIndex, toIndex)
    }
}

private class Run(val train: Train, val date: LocalDate, val fromIndex: Int, val toIndex: Int) {
    val from get() = train.stops[fromIndex].first
    val to get() = train.stops[toIndex].first
    val departure: LocalDateTime get() = LocalDateTime.of(date, train.stops[fromIndex].second)
    val arrival: LocalDateTime get() = LocalDateTime.of(date, train.stops[toIndex].second)
}

private data class Seat(val car: Int, val row: Int, val letter: String)

/** Seats held for a user on one run; purchased once confirmed. */
private class Reservation(val groupNo: Int, val stamp: String, val user: User, val bookNumber: String, val run: Run,
                          val seatClass: SeatClass, val seats: List<Seat>, val adults: Int, val children: Int,
                          val adultFare: Int, val childFare: Int) {
    var purchased = false
    val total get() = adults * adultFare + children * childFare
}

// The seed data, as BookingServer.xml holds it.
private class Seed(var fixRequesterId: String = "", var basePath: String = "", var versionInfo: List<Entry> = listOf(),
                   var systemInfo: List<Entry> = listOf(), var notice: Notice = Notice(), var user: List<User> = listOf(),
                   var seatClass: List<SeatClass> = listOf(), var route: List<Route> = listOf(), var purchase: List<Purchase> = listOf())

private class Entry(var key: String = "", var value: String = "")

private class Notice(var fault: String = "", var link: String = "", var text: String = "")

private class User(var id: String = "", var password: String = "", var name: String = "", var number: Int = 0,
                   var cardClass: String = "", var cardNumber: String = "")

/** A user's purchase of one train's ride, bought before the server started, for each of [days] (offsets from today). */
private class Purchase(var user: String = "", var train: String = "", var number: Int = 0, var from: String = "", var to: String = "",
                       var equipmentType: Int = 0, var days: String = "")

private class SeatClass(var equipmentType: Int = 0, var name: String = "", var base: Int = 0, var perKm: Int = 0, var caution: String = "")

private class Route(var categoryCode: String = "", var categoryName: String = "", var groupName: String = "", var ticketType: String = "",
                    var station: List<Station> = listOf(), var car: List<Car> = listOf(), var train: List<TrainPattern> = listOf())

private class Station(var name: String = "", var dispName: String = "", var km: Int = 0)

private class Car(var number: Int = 0, var equipmentType: Int = 0, var rows: Int = 0, var columns: String = "")

/** A train that runs [repeat] times a day, [every] minutes apart, its number rising by 2 each time. */
private class TrainPattern(var name: String = "", var number: Int = 0, var frameKind: String = "01", var repeat: Int = 1,
                           var every: Long = 0, var stops: String = "", var reverseDirection: Boolean = false) {
    fun expand(route: Route): List<Train> {
        val times = stops.split(",").map { it.trim().split(" ").let { (station, time) -> station to LocalTime.parse(time) } }
        return (0 until repeat).map { i ->
            Train(route, name, number + 2 * i, frameKind, reverseDirection,
                times.map { (station, time) -> station to time.plusMinutes(every * i) })
        }
    }
}
