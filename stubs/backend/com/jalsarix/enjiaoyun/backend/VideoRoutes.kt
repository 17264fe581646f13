/* Backend stand-in (see BackendServer.kt): the paths of video and document study, face checks, evaluations. */
package com.jalsarix.enjiaoyun.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.io.ByteArrayInputStream
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.UUID
import javax.imageio.ImageIO
import kotlin.math.abs

/**
 * Seed (video.json): "videoCourses" by study id (commentId, studyRule, courseSupermarket, outline of chapters with
 * coursewares; length in seconds, for a document the reading it needs), "videoProgress" (seconds studied per user
 * and courseware; the study's completePercent/completePeriod follow it), "videoFaces" (each user's own photo, which
 * face photos are compared with on a grey 8x8 thumbnail) and "videoComments" by commentId. Living-check tickets,
 * check results and logs are kept in "videoTickets", "videoAuths" and "videoLogs".
 */
object VideoRoutes : Area {
    override fun register(routes: Routes, state: State) {
        routes.on("/study/outline") { call ->
            val (user, study, course) = course(state, call)
            refresh(state, user, study, course)
            val current = wares(course).firstOrNull { !done(progress(state, user, study, it)) }
            JsonObject().apply {
                for (k in listOf("studyName", "completePeriod", "totalPeriod", "completePercent")) add(k, study.get(k))
                for (k in listOf("commentId", "studyRule", "courseSupermarket")) add(k, course.get(k))
                add("outlineList", array(course.getAsJsonArray("outline").map { it.asJsonObject }) { chapter ->
                    JsonObject().apply {
                        add("name", chapter.get("name"))
                        add("coursewareList", array(chapter.getAsJsonArray("coursewares").map { it.asJsonObject }) { ware ->
                            val p = progress(state, user, study, ware)
                            JsonObject().apply {
                                for (k in listOf("coursewareId", "coursewareName", "fileType")) add(k, ware.get(k))
                                // a document is read in one go: its duration is the reading it needs
                                add("coursewareDuration", if (ware.str("fileType") == "2") ware.get("length") else p.get("progress"))
                                addProperty("isCoursewarePlay", ware === current)
                                addProperty("isCoursewareComplete", done(p))
                            }
                        })
                    }
                })
            }
        }
        routes.on("/study/get-video") { call ->
            val (user, study, course) = course(state, call)
            val ware = ware(course, call)
            val p = progress(state, user, study, ware)
            val blocked = rule(course, "study").get("sequence").asInt == 1 &&
                wares(course).takeWhile { it !== ware }.any { !done(progress(state, user, study, it)) }
            JsonObject().apply {
                addProperty("isPlay", if (blocked) 0 else 1)
                addProperty("message", if (blocked) "请按课程顺序学习，先学完前面的课件" else null)
                // a finished courseware plays again from the start
                addProperty("progress", if (done(p)) 0 else p.get("progress").asLong)
                addProperty("fileType", ware.str("fileType")!!.toInt())
                addProperty("videoId", ware.str("videoId") ?: "")
                addProperty("fileUrl", if (ware.str("fileType") == "2") "https://api.school-app.example/study/document?course_id=${ware.str("coursewareId")}" else null)
                add("videoSts", sts())
            }
        }
        routes.on("/study/document") { call ->
            val id = call.require("course_id")
            val ware = state.obj("videoCourses").entrySet().flatMap { wares(it.value.asJsonObject) }.firstOrNull { it.str("coursewareId") == id }
                ?: throw ApiError("404", "文档不存在")
            val name = ware.str("coursewareName")
            Raw("text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>$name</title></head>" +
                "<body><h3>$name</h3><p>${ware.str("content")}</p></body></html>").toByteArray())
        }
        routes.on("/study/get-sts") { call ->
            call.user()
            sts()
        }
        routes.on("/study/upload") { call ->
            val (user, study, course) = course(state, call)
            val ware = ware(course, call)
            val p = progress(state, user, study, ware)
            val length = ware.get("length").asLong
            val rate = call.param("rate")?.toLongOrNull() ?: 0
            var message: String? = null
            when (call.require("type")) {
                "1" -> p.addProperty("startedAt", System.currentTimeMillis())
                "2" -> if (ware.str("fileType") != "2") p.addProperty("progress", maxOf(p.get("progress").asLong, minOf(rate, length)))
                "3" -> if (!done(p)) {
                    if (ware.str("fileType") == "2") {
                        // the reading began with the type "1" upload; two seconds of network time are allowed
                        val began = p.get("startedAt")?.asLong ?: throw ApiError("400", "请先打开文档学习")
                        if (System.currentTimeMillis() - began + 2000 < length * 1000) throw ApiError("400", "学习时长不足，请重新学习")
                    } else if (maxOf(p.get("progress").asLong, rate) + rule(course, "study").get("uploadTime").asLong < length) {
                        throw ApiError("400", "学习进度异常，请重新学习")
                    }
                    p.addProperty("progress", length)
                    p.addProperty("complete", true)
                    message = if (wares(course).all { done(progress(state, user, study, it)) }) "恭喜您，已学完本课程全部课件" else "本节课件学习完成"
                }
                else -> throw ApiError("400", "上传类型错误")
            }
            refresh(state, user, study, course)
            JsonObject().apply {
                add("intervalTime", course.getAsJsonObject("studyRule").get("intervalTime"))
                addProperty("message", message)
            }
        }
        routes.on("/auth/get-living-verify-token") { call ->
            val ticket = JsonObject().apply {
                addProperty("ticketId", UUID.randomUUID().toString())
                addProperty("userId", call.user().str("userId"))
                addProperty("studyId", call.require("study_id"))
                addProperty("courseId", call.param("course_id") ?: "0")
                addProperty("used", false)
            }
            state.array("videoTickets").add(ticket)
            JsonObject().apply {
                // The verify token is a random hex string made here, not one issued by a
                // liveness-check service, and /study/picture never checks it: it looks only at the
                // ticket.
                add("verifyToken", JsonObject().apply { addProperty("token", UUID.randomUUID().toString().replace("-", "")) })
                add("ticketId", ticket.get("ticketId"))
            }
        }
        // a passed living check is recorded once, by its ticket
        routes.on("/study/picture") { call ->
            val user = call.user()
            val ticket = state.array("videoTickets").map { it.asJsonObject }.firstOrNull {
                it.str("ticketId") == call.require("ticket_id") && it.str("userId") == user.str("userId") && it.str("studyId") == call.require("study_id")
            }
            if (ticket == null || ticket.get("used").asBoolean) throw ApiError("400", "认证票据无效，请重新认证")
            ticket.addProperty("used", true)
            // Passing needs only an unused ticket that matches the user and study_id. No result
            // from a liveness service is read, so any such call is recorded as a passed living
            // check.
            auth(state, call, user, "living", true)
            null
        }
        for (path in listOf("/study/compare-faces", "/baidu/match")) routes.on(path) { call ->
            val user = call.user()
            call.require("study_id")
            val photo = thumb(call.require("source")) ?: throw ApiError("400", "照片无法识别，请重新拍摄")
            val own = state.obj("videoFaces").str(user.str("userId")!!)?.let { thumb(it) }
                ?: throw ApiError("400", "未留存本人照片，请先完成实人认证")
            // The match is not a face recognition. It is the mean absolute grey difference over
            // the 64 samples, and it passes at 24 or less. For example, a summed difference of
            // 1500 gives 1500 / 64 = 23 by integer division, which passes. Identical images give
            // 0.
            val passed = photo.indices.sumOf { abs(photo[it] - own[it]) } / photo.size <= 24
            auth(state, call, user, path, passed)
            if (!passed) throw ApiError("400", "人脸比对不通过，请本人正对手机重新认证")
            null
        }
        routes.on("/comment/count") { call ->
            call.user()
            comments(state, call).size().toString()
        }
        // newest first, ten a page
        routes.on("/comment/index") { call ->
            call.user()
            val page = (call.param("page")?.toIntOrNull() ?: 1).coerceAtLeast(1)
            array(comments(state, call).reversed().drop((page - 1) * 10).take(10)) {
                it.asJsonObject.deepCopy().apply { remove("userId") }
            }
        }
        // one evaluation per user and course; scores out of 100
        routes.on("/comment/submit") { call ->
            val user = call.user()
            val list = comments(state, call)
            if (list.any { it.asJsonObject.str("userId") == user.str("userId") }) throw ApiError("400", "您已评价过本课程")
            val scores = listOf("course_score", "service_score").map {
                call.param(it)?.toIntOrNull()?.takeIf { s -> s in 0..100 } ?: throw ApiError("400", "评分有误")
            }
            val text = call.param("comment")?.trim().takeUnless { it.isNullOrEmpty() } ?: throw ApiError("400", "请输入评价内容")
            list.add(JsonObject().apply {
                addProperty("userId", user.str("userId"))
                addProperty("avatar", user.str("headPic") ?: "")
                addProperty("mobile", user.str("mobile")!!.replaceRange(3, 7, "****"))
                addProperty("courseScore", scores[0])
                addProperty("serviceScore", scores[1])
                addProperty("ip", "未知")
                addProperty("published", SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date()))
                addProperty("comment", text)
            })
            null
        }
        routes.on("/tools/upload-log") { call ->
            state.array("videoLogs").add(JsonObject().apply {
                addProperty("userId", state.userByToken(call.header("access-token"))?.str("userId"))
                for (k in listOf("function_id", "result", "description")) addProperty(k, call.param(k) ?: "")
            })
            null
        }
    }

    private fun <T> array(items: Iterable<T>, f: (T) -> JsonObject) = JsonArray().apply { items.forEach { add(f(it)) } }

    /** The user, their course named by study_id, and its outline. */
    private fun course(state: State, call: Call): Triple<JsonObject, JsonObject, JsonObject> {
        val user = call.user()
        val id = call.require("study_id")
        val study = state.array("studies").map { it.asJsonObject }.firstOrNull { it.str("userId") == user.str("userId") && it.str("studyId") == id }
            ?: throw ApiError("400", "课程不存在")
        return Triple(user, study, state.obj("videoCourses").getAsJsonObject(id) ?: throw ApiError("400", "该课程暂无课件"))
    }

    private fun rule(course: JsonObject, key: String) = course.getAsJsonObject("studyRule").getAsJsonObject(key)

    private fun wares(course: JsonObject) =
        course.getAsJsonArray("outline").flatMap { it.asJsonObject.getAsJsonArray("coursewares").map { w -> w.asJsonObject } }

    private fun ware(course: JsonObject, call: Call) =
        wares(course).firstOrNull { it.str("coursewareId") == call.require("course_id") } ?: throw ApiError("400", "课件不存在")

    /** The user's record of one courseware, made when first asked for. */
    private fun progress(state: State, user: JsonObject, study: JsonObject, ware: JsonObject): JsonObject {
        val all = state.array("videoProgress")
        return all.map { it.asJsonObject }.firstOrNull {
            it.str("userId") == user.str("userId") && it.str("studyId") == study.str("studyId") && it.str("coursewareId") == ware.str("coursewareId")
        } ?: JsonObject().apply {
            addProperty("userId", user.str("userId"))
            addProperty("studyId", study.str("studyId"))
            addProperty("coursewareId", ware.str("coursewareId"))
            addProperty("progress", 0)
            addProperty("complete", false)
            all.add(this)
        }
    }

    private fun done(p: JsonObject) = p.get("complete").asBoolean

    /** The study's share done: seconds studied over the coursewares' lengths. */
    private fun refresh(state: State, user: JsonObject, study: JsonObject, course: JsonObject) {
        val wares = wares(course)
        val total = wares.sumOf { it.get("length").asLong }
        val studied = wares.sumOf { minOf(progress(state, user, study, it).get("progress").asLong, it.get("length").asLong) }
        study.addProperty("completePercent", studied * 100 / total)
        study.addProperty("completePeriod", (study.str("totalPeriod")!!.toLong() * studied / total).toString())
    }

    /** Temporary credentials for the video service. */
    private fun sts() = JsonObject().apply {
        // Each call returns fresh random strings shaped like an STS grant (a key id starting
        // "STS."). No real video service would accept them, because real temporary credentials are
        // issued by the cloud's token service.
        addProperty("accessKeyId", "STS." + UUID.randomUUID().toString().take(8))
        addProperty("accessKeySecret", UUID.randomUUID().toString().replace("-", ""))
        addProperty("securityToken", UUID.randomUUID().toString().replace("-", ""))
    }

    private fun auth(state: State, call: Call, user: JsonObject, way: String, passed: Boolean) {
        state.array("videoAuths").add(JsonObject().apply {
            addProperty("userId", user.str("userId"))
            addProperty("studyId", call.param("study_id"))
            addProperty("courseId", call.param("course_id"))
            addProperty("way", way)
            addProperty("passed", passed)
        })
    }

    /** A photo as 64 grey levels, or null when it can't be read. */
    private fun thumb(base64: String): IntArray? = try {
        ImageIO.read(ByteArrayInputStream(Base64.getMimeDecoder().decode(base64)))?.let { img ->
            IntArray(64) { i ->
                img.getRGB(img.width * (i % 8) / 8, img.height * (i / 8) / 8).let { ((it shr 16 and 255) + (it shr 8 and 255) + (it and 255)) / 3 }
            }
        }
    } catch (e: Exception) {
        null
    }

    private fun comments(state: State, call: Call): JsonArray =
        state.obj("videoComments").getAsJsonArray(call.require("comment_id")) ?: throw ApiError("400", "评价的课程不存在")
}
