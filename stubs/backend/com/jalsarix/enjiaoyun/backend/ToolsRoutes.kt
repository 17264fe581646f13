/* Backend stand-in (see BackendServer.kt): the paths of uploads, logs, sharing and the calls without a screen. */
package com.jalsarix.enjiaoyun.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * Seed (tools.json): "toolsAboutUs", "toolsShare" (the invitation page), "toolsSlides" (news slides),
 * "toolsTeacherPage" (id of the teacher page) and "toolsStudyPhotos" (photos taken while studying: userId, studyId,
 * courseName, url, time). A course passed (studyStatus 6 in "studies") has its certificate. Codes are the ones
 * /register/get-captcha issued ("accountCaptchas", "type:mobile" -> code).
 */
object ToolsRoutes : Area {
    override fun register(routes: Routes, state: State) {
        routes.on("/user/change-mobile") { call ->
            val user = call.user()
            val mobile = call.require("mobile").trim()
            if (!Regex("1\\d{10}").matches(mobile)) throw ApiError("400", "请输入正确的手机号")
            if (state.userByMobile(mobile) != null) throw ApiError("400", "该手机号已注册")
            useCode(state, mobile, call.require("code"))
            user.addProperty("mobile", mobile)
            null
        }
        routes.on("/user/modify-password") { call ->
            val user = call.user()
            val password = call.require("password")
            if (password != call.param("affirmPassword")) throw ApiError("400", "两次输入的密码不一致")
            if (password.length < 6) throw ApiError("400", "密码长度不能少于6位")
            useCode(state, user.str("mobile")!!, call.require("code"))
            user.addProperty("password", password)
            null
        }
        routes.on("/user/modify-avatar") { call ->
            call.user().addProperty("headPic", call.require("avatar"))
            null
        }
        routes.on("/user/about-us") { state.obj("toolsAboutUs") }
        routes.on("/user/share") { call ->
            val share = state.obj("toolsShare").deepCopy()
            share.addProperty("url", share.str("url") + "?inviter=" + call.user().str("userId"))
            share
        }
        routes.on("/news/slide") { state.array("toolsSlides") }
        routes.on("/news/teacher") { state.data.get("toolsTeacherPage") }
        routes.on("/study/record") { call -> records(state, call.user(), null) }
        routes.on("/record/index") { call ->
            JsonArray().apply {
                records(state, call.user(), null).forEach { s ->
                    add(JsonObject().apply { addProperty("studyId", s.str("studyId")); addProperty("studyName", s.str("studyName")) })
                }
            }
        }
        routes.on("/record/detail") { call -> records(state, call.user(), call.require("study_id")) }
        routes.on("/study/certificate") { call ->
            JsonArray().apply {
                studiesOf(state, call.user()).filter { it.get("studyStatus").asInt == 6 }.forEach {
                    add(JsonObject().apply {
                        addProperty("studyName", it.str("studyName"))
                        addProperty("url", "https://www.app.example/h5/certificate?study_id=" + it.str("studyId"))
                    })
                }
            }
        }
    }

    /** Uses up the code issued to this mobile (of any type), else a "400" answer. */
    private fun useCode(state: State, mobile: String, code: String) {
        val codes = state.obj("accountCaptchas")
        val key = codes.keySet().filter { it.endsWith(":$mobile") }.ifEmpty { throw ApiError("400", "请先获取验证码") }
            .firstOrNull { codes.str(it) == code.trim() } ?: throw ApiError("400", "验证码错误")
        codes.remove(key)
    }

    private fun studiesOf(state: State, user: JsonObject) =
        state.array("studies").map { it.asJsonObject }.filter { it.str("userId") == user.str("userId") }

    /** The user's courses with photos (or the one asked for), each with its photos by courseware. */
    private fun records(state: State, user: JsonObject, studyId: String?): List<JsonObject> {
        val studies = studiesOf(state, user)
        if (studyId != null && studies.none { it.str("studyId") == studyId }) throw ApiError("400", "课程不存在")
        val photos = state.array("toolsStudyPhotos").map { it.asJsonObject }.filter { it.str("userId") == user.str("userId") }
        return studies.filter { s -> (studyId ?: s.str("studyId")) == s.str("studyId") && photos.any { it.str("studyId") == s.str("studyId") } }
            .map { s ->
                val detail = JsonArray()
                photos.filter { it.str("studyId") == s.str("studyId") }.groupBy { it.str("courseName") }.forEach { (course, list) ->
                    detail.add(JsonObject().apply {
                        addProperty("courseName", course)
                        add("picture", JsonArray().apply {
                            list.forEach { p -> add(JsonObject().apply { addProperty("url", p.str("url")); addProperty("time", p.str("time")) }) }
                        })
                    })
                }
                JsonObject().apply {
                    addProperty("studyId", s.str("studyId"))
                    addProperty("studyName", s.str("studyName"))
                    add("detail", detail)
                }
            }
    }
}
