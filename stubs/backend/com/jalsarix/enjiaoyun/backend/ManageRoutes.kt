/* Backend stand-in (see BackendServer.kt): the paths of management and meetings, and the object-store upload. */
package com.jalsarix.enjiaoyun.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import javax.imageio.ImageIO

/**
 * Seed (manage.json): "manageGeneral" (the management tab), "manageRules" (its h5 page), "managePushes" (study
 * reminders sent), "meetingPeople" (the people meetings are held with, in groups), "meetingFiles" (files registered
 * for meetings) and "meetings" (status 0 not started, 1 running, 2 ended with absentees, 10 all attended,
 * -1 cancelled; people by id in participants / online / scene). People are named by id.
 * The object store (OSS) is a plain-HTTP server on 127.0.0.1:80 for the host oss.example: it takes a PUT signed
 * with a key issued by /before/oss-sts-token and keeps the object in memory.
 */
object ManageRoutes : Area {
    private const val PAGE_SIZE = 10
    private const val IMG = "https://api.learnapp.example/static/manage"
    private const val OSS_HOST = "oss.example"
    private const val BUCKET = "meeting-files"

    override fun register(routes: Routes, state: State) {
        // object store contents and site photos of this backend's life
        val objects = HashMap<String, ByteArray>()
        val photos = HashMap<String, ByteArray>()

        routes.on("/general/management") { call ->
            call.user()
            state.obj("manageGeneral")
        }
        routes.on("/manage/index") { call ->
            call.user()
            managedStudies(state)
        }
        routes.on("/manage/wx-push") { call ->
            val user = call.user()
            val study = managedStudies(state).map { it.asJsonObject }.firstOrNull { it.str("studyId") == call.require("study_id") }
                ?: throw ApiError("400", "课程不存在")
            // the reminder goes to everyone studying the course
            val learners = state.array("studies").map { it.asJsonObject }.filter { it.str("studyId") == study.str("studyId") }
                .mapNotNull { it.str("userId") }.distinct()
            state.array("managePushes").add(JsonObject().apply {
                addProperty("studyId", study.str("studyId"))
                addProperty("by", user.str("userId"))
                add("to", JsonArray().apply { learners.forEach { add(it) } })
            })
            null
        }
        routes.on("/h5/manage/rules") {
            val html = "<!DOCTYPE html><html><head><meta charset='utf-8'><title>安全生产制度</title></head><body><h3>安全生产制度</h3>" +
                state.array("manageRules").joinToString("") { "<p>${it.asString}</p>" } + "</body></html>"
            Raw("text/html;charset=utf-8", html.toByteArray(Charsets.UTF_8))
        }
        for ((name, rgb) in listOf("top" to 0x3296FA, "before" to 0x2EB872, "jobs" to 0xFF9D00, "rules" to 0x1E7ADB,
            "avatar" to 0x999999, "photo" to 0x666666)) {
            routes.on("/static/manage/$name.png") { Raw("image/png", png(rgb)) }
        }
        routes.on("/static/manage/photo") { call ->
            Raw("image/jpeg", photos[call.require("id")] ?: throw ApiError("404", "图片不存在"))
        }

        routes.on("/before/index") { call ->
            call.user()
            val page = call.param("page")?.toIntOrNull() ?: 1
            if (page < 1) throw ApiError("400", "页码错误")
            val rows = JsonArray()
            meetings(state).sortedByDescending { it.str("start") }.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE).forEach { m ->
                rows.add(JsonObject().apply {
                    addProperty("meetingId", m.str("meetingId"))
                    addProperty("meetingName", m.str("meetingName"))
                    addProperty("meetingTime", time(m))
                    addProperty("status", status(m))
                    addProperty("amount", ids(m, "participants").size)
                    addProperty("online", ids(m, "online").size)
                    addProperty("scene", ids(m, "scene").size)
                    addProperty("notJoin", if (status(m) == 2 || status(m) == 10) absent(m).size else 0)
                })
            }
            // an empty page says so in its msg (the list shows it when it has no rows)
            if (rows.size() > 0) rows
            else Raw("application/json;charset=utf-8", """{"code":"200","msg":"暂无班前会","data":[]}""".toByteArray(Charsets.UTF_8))
        }
        routes.on("/before/detail") { call ->
            call.user()
            val m = meeting(state, call.require("meeting_id"))
            val attended = ids(m, "online") + ids(m, "scene")
            JsonObject().apply {
                add("body", JsonObject().apply {
                    addProperty("meetingId", m.str("meetingId"))
                    addProperty("meetingName", m.str("meetingName"))
                    addProperty("meetingTime", time(m))
                    addProperty("initiator", m.str("initiator"))
                    addProperty("address", m.str("address"))
                    addProperty("amount", ids(m, "participants").size)
                    addProperty("attend", attended.size)
                    addProperty("unAttend", absent(m).size)
                    addProperty("status", status(m))
                })
                add("file", JsonArray().apply {
                    ids(m, "files").mapNotNull { id -> file(state, id) }.forEach { f ->
                        add(JsonObject().apply {
                            addProperty("name", f.str("name"))
                            addProperty("duration", f.get("duration").asInt)
                            addProperty("fileExtension", f.str("fileExtension"))
                        })
                    }
                })
                add("personnel", JsonObject().apply {
                    add("all", brief(state, ids(m, "participants")))
                    add("attend", JsonObject().apply {
                        addProperty("online", ids(m, "online").mapNotNull { person(state, it)?.str("nickname") }.joinToString("、"))
                        addProperty("scene", ids(m, "scene").mapNotNull { person(state, it)?.str("nickname") }.joinToString("、"))
                    })
                    add("unAttend", brief(state, absent(m)))
                })
                add("photo", m.getAsJsonArray("photos"))
            }
        }
        routes.on("/before/personnel") { call ->
            call.user()
            val meetingId = call.param("meeting_id").orEmpty()
            val m = if (meetingId.isEmpty()) null else meeting(state, meetingId)
            // edit=1: the people to choose from, the chosen ones ticked — everyone with the participants ticked
            // while the meeting can be edited (or is being created), its participants with those on site ticked
            // while it runs; without edit: the participants
            val (pool, ticked) = when {
                call.param("edit") != "1" -> (m ?: throw ApiError("400", "缺少参数meeting_id")).let { ids(it, "participants") to emptyList() }
                m == null -> allPeople(state).map { it.str("id")!! } to emptyList()
                status(m) == 0 -> allPeople(state).map { it.str("id")!! } to ids(m, "participants")
                status(m) == 1 -> ids(m, "participants") to ids(m, "scene")
                else -> throw ApiError("400", "会议已结束，不能修改人员")
            }
            JsonArray().apply {
                for (group in state.array("meetingPeople").map { it.asJsonObject }) {
                    val list = JsonArray()
                    group.getAsJsonArray("list").map { it.asJsonObject }.filter { it.str("id") in pool }.forEach { p ->
                        list.add(JsonObject().apply {
                            addProperty("id", p.str("id"))
                            addProperty("nickname", p.str("nickname"))
                            addProperty("avatar", "$IMG/avatar.png")
                            addProperty("isChildCheck", p.str("id") in ticked)
                        })
                    }
                    if (list.size() == 0) continue
                    add(JsonObject().apply {
                        addProperty("group", group.str("group"))
                        add("list", list)
                        addProperty("isGroupCheck", list.all { it.asJsonObject.get("isChildCheck").asBoolean })
                    })
                }
            }
        }
        routes.on("/before/create") { call ->
            call.user()
            val title = call.require("title")
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm").apply { isLenient = false }
            val start = call.require("start")
            val end = call.require("end")
            try {
                if (!format.parse(end).after(format.parse(start))) throw ApiError("400", "结束时间须晚于开始时间")
            } catch (e: ParseException) {
                throw ApiError("400", "时间格式错误")
            }
            val sponsor = call.require("sponsor")
            val address = call.require("address")
            val participants = names(call.param("participants")).map { person(state, it)?.str("id") ?: throw ApiError("400", "参会人员不存在：$it") }
            val files = names(call.param("files")).onEach { if (file(state, it) == null) throw ApiError("400", "文件不存在：$it") }
            val meetingId = call.param("meeting_id").orEmpty()
            val m = if (meetingId.isEmpty()) {
                if (participants.isEmpty()) throw ApiError("400", "请选择参会人员")
                JsonObject().also {
                    it.addProperty("meetingId", ((meetings(state).maxOfOrNull { m -> m.str("meetingId")!!.toInt() } ?: 500) + 1).toString())
                    it.addProperty("status", 0)
                    for (key in listOf("participants", "online", "scene", "files", "photos")) it.add(key, JsonArray())
                    state.array("meetings").add(it)
                }
            } else {
                meeting(state, meetingId).also { if (status(it) != 0) throw ApiError("400", "会议已开始，不能编辑") }
            }
            m.addProperty("meetingName", title)
            m.addProperty("start", start)
            m.addProperty("end", end)
            m.addProperty("initiator", sponsor)
            m.addProperty("address", address)
            // editing keeps the people when none are sent, and adds the files sent to the meeting's
            if (participants.isNotEmpty()) m.add("participants", JsonArray().apply { participants.forEach { add(it) } })
            files.forEach { m.getAsJsonArray("files").add(it) }
            null
        }
        routes.on("/before/oss-sts-token") { call ->
            val user = call.user()
            val token = JsonObject().apply {
                addProperty("accessKeyId", "STS." + random())
                addProperty("accessKeySecret", random())
                addProperty("securityToken", random() + random())
            }
            state.array("meetingOssTokens").add(token.deepCopy().apply { addProperty("userId", user.str("userId")) })
            token
        }
        routes.on("/before/file-upload") { call ->
            val user = call.user()
            val duration = call.param("fileDuration")?.toIntOrNull()
            if (duration == null || duration <= 0) throw ApiError("400", "请填写观看时长")
            val url = call.require("fileUrl")
            val key = url.substringAfterLast('/')
            if (!url.startsWith("http://$OSS_HOST/") || !objects.containsKey(key)) throw ApiError("400", "文件未上传")
            val files = state.array("meetingFiles")
            val fileId = "F" + (files.size() + 1)
            files.add(JsonObject().apply {
                addProperty("fileId", fileId)
                addProperty("name", key)
                addProperty("duration", duration)
                addProperty("fileExtension", key.substringAfterLast('.', ""))
                addProperty("url", url)
                addProperty("userId", user.str("userId"))
            })
            JsonObject().apply { addProperty("fileId", fileId) }
        }
        routes.on("/before/delete") { call ->
            call.user()
            val m = meeting(state, call.require("id"))
            if (status(m) != 0) throw ApiError("400", "会议已开始，不能取消")
            m.addProperty("status", -1)
            null
        }
        routes.on("/before/scene-photo") { call ->
            call.user()
            val m = meeting(state, call.require("meeting_id"))
            if (status(m) != 1) throw ApiError("400", "会议不在进行中")
            val bytes = try {
                Base64.getDecoder().decode(call.require("photo"))
            } catch (e: IllegalArgumentException) {
                throw ApiError("400", "图片格式错误")
            }
            if (ImageIO.read(bytes.inputStream()) == null) throw ApiError("400", "图片格式错误")
            val id = (photos.size + 1).toString()
            photos[id] = bytes
            m.getAsJsonArray("photos").add("$IMG/photo?id=$id")
            null
        }
        routes.on("/before/update-conferee") { call ->
            call.user()
            val m = meeting(state, call.require("meeting_id"))
            if (status(m) != 1) throw ApiError("400", "会议不在进行中")
            val scene = names(call.require("participants")).map {
                person(state, it)?.str("id")?.takeIf { id -> id in ids(m, "participants") } ?: throw ApiError("400", "$it 不是本次会议的参会人员")
            }
            // those on site are no longer counted as joining online
            m.add("scene", JsonArray().apply { scene.forEach { add(it) } })
            m.add("online", JsonArray().apply { ids(m, "online").filter { it !in scene }.forEach { add(it) } })
            null
        }

        // The store serves plain HTTP on loopback only, unlike OSS, which also serves HTTPS on its
        // public endpoints.
        val oss = HttpServer.create(InetSocketAddress(InetAddress.getByAddress(byteArrayOf(127, 0, 0, 1)), 80), 0)
        oss.createContext("/") { exchange -> exchange.use { synchronized(state) { objectStore(it, state, objects) } } }
        oss.start()
        state.onClose { oss.stop(0) }
    }

    /**
     * The object store: PUT keeps an object, GET gives it back. A PUT must carry an issued STS key and token and
     * the request's signature (OSS header signing, HMAC-SHA1); errors answer in OSS's XML.
     */
    private fun objectStore(exchange: HttpExchange, state: State, objects: HashMap<String, ByteArray>) {
        val segments = exchange.requestURI.path.trim('/').split('/')
        val host = exchange.requestHeaders.getFirst("Host").orEmpty().substringBefore(':')
        // path style (/bucket/key), or the bucket as the host's first label, or oss.example standing for the bucket
        val bucket = if (segments.size > 1) segments[0] else if (host != OSS_HOST) host.substringBefore('.') else BUCKET
        // Only the last path segment becomes the key, and any path of two or more segments is read
        // as bucket then key, so a key such as a/b.mp4 is stored as b.mp4 (or misread as bucket
        // a); in OSS the whole path after the bucket, slashes included, is the object key.
        val key = segments.last()
        val requestId = random().uppercase()
        fun answer(status: Int, code: String, message: String) {
            val xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>$code</Code><Message>$message</Message>" +
                "<RequestId>$requestId</RequestId><HostId>$OSS_HOST</HostId></Error>"
            val bytes = xml.toByteArray(Charsets.UTF_8)
            exchange.responseHeaders.add("Content-Type", "application/xml")
            exchange.responseHeaders.add("x-oss-request-id", requestId)
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.write(bytes)
        }
        // An empty key is answered with NoSuchBucket here, whereas in OSS a GET on the bucket root
        // lists the bucket's objects.
        if (bucket != BUCKET || key.isEmpty()) return answer(404, "NoSuchBucket", "The specified bucket does not exist.")
        // Only GET and PUT are served, and every other method gets 405, unlike OSS, which also
        // handles HEAD, DELETE and POST on objects.
        when (exchange.requestMethod) {
            "GET" -> {
                val bytes = objects[key] ?: return answer(404, "NoSuchKey", "The specified key does not exist.")
                exchange.sendResponseHeaders(200, bytes.size.toLong())
                exchange.responseBody.write(bytes)
            }
            "PUT" -> {
                val body = exchange.requestBody.readBytes()
                val headers = exchange.requestHeaders
                val authorization = headers.getFirst("Authorization").orEmpty()
                val keyId = authorization.removePrefix("OSS ").substringBefore(':')
                val token = state.array("meetingOssTokens").map { it.asJsonObject }.firstOrNull { it.str("accessKeyId") == keyId }
                // An issued key and token stay valid for as long as the backend runs, unlike STS
                // credentials in OSS, which expire.
                if (token == null || token.str("securityToken") != headers.getFirst("x-oss-security-token")) {
                    return answer(403, "InvalidAccessKeyId", "The OSS Access Key Id you provided does not exist in our records.")
                }
                val ossHeaders = headers.entries.map { it.key.lowercase() to it.value.first() }.filter { it.first.startsWith("x-oss-") }
                    .sortedBy { it.first }.joinToString("") { "${it.first}:${it.second.trim()}\n" }
                // The Date header is signed but never checked against the clock, whereas OSS
                // rejects a request whose Date is too far from its own time with
                // RequestTimeTooSkewed.
                val toSign = "PUT\n" + headers.getFirst("Content-MD5").orEmpty() + "\n" + headers.getFirst("Content-Type").orEmpty() +
                    "\n" + headers.getFirst("Date").orEmpty() + "\n" + ossHeaders + "/$bucket/$key"
                val mac = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec(token.str("accessKeySecret")!!.toByteArray(), "HmacSHA1")) }
                if (authorization.substringAfter(':') != Base64.getEncoder().encodeToString(mac.doFinal(toSign.toByteArray(Charsets.UTF_8)))) {
                    return answer(403, "SignatureDoesNotMatch", "The request signature we calculated does not match the signature you provided.")
                }
                val md5 = MessageDigest.getInstance("MD5").digest(body)
                headers.getFirst("Content-MD5")?.let {
                    if (it != Base64.getEncoder().encodeToString(md5)) return answer(400, "InvalidDigest", "The Content-MD5 you specified was invalid.")
                }
                objects[key] = body
                exchange.responseHeaders.add("ETag", "\"" + md5.joinToString("") { "%02X".format(it) } + "\"")
                exchange.responseHeaders.add("x-oss-request-id", requestId)
                exchange.sendResponseHeaders(200, -1)
            }
            else -> answer(405, "MethodNotAllowed", "The specified method is not allowed against this resource.")
        }
    }

    /** The courses studied in the organisation, once each. */
    private fun managedStudies(state: State) = JsonArray().apply {
        state.array("studies").map { it.asJsonObject }.distinctBy { it.str("studyId") }.forEach {
            add(JsonObject().apply {
                addProperty("studyId", it.str("studyId"))
                addProperty("studyName", it.str("studyName"))
            })
        }
    }

    private fun meetings(state: State) = state.array("meetings").map { it.asJsonObject }

    private fun meeting(state: State, id: String) =
        meetings(state).firstOrNull { it.str("meetingId") == id } ?: throw ApiError("400", "会议不存在")

    private fun status(m: JsonObject) = m.get("status").asInt

    private fun time(m: JsonObject) = m.str("start") + " 至 " + m.str("end")

    private fun ids(m: JsonObject, key: String) = m.getAsJsonArray(key).map { it.asString }

    /** The participants who joined neither online nor on site. */
    private fun absent(m: JsonObject) = ids(m, "participants").filter { it !in ids(m, "online") && it !in ids(m, "scene") }

    private fun allPeople(state: State) =
        state.array("meetingPeople").flatMap { it.asJsonObject.getAsJsonArray("list").map { p -> p.asJsonObject } }

    /** A person named by id. */
    private fun person(state: State, name: String) = allPeople(state).firstOrNull { it.str("id") == name }

    private fun file(state: State, id: String) = state.array("meetingFiles").map { it.asJsonObject }.firstOrNull { it.str("fileId") == id }

    /** Nickname and avatar of each person, as the detail shows them. */
    private fun brief(state: State, ids: List<String>) = JsonArray().apply {
        ids.mapNotNull { person(state, it) }.forEach {
            add(JsonObject().apply {
                addProperty("nickname", it.str("nickname"))
                addProperty("avatar", "$IMG/avatar.png")
            })
        }
    }

    private fun names(list: String?) = list.orEmpty().split(",").map { it.trim() }.filter { it.isNotEmpty() }

    private fun random() = UUID.randomUUID().toString().replace("-", "")

    private fun png(rgb: Int): ByteArray {
        val image = BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply { color = Color(rgb); fillRect(0, 0, 160, 120); dispose() }
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }
}
