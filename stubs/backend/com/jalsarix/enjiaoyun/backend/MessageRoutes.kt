/* Backend stand-in (see BackendServer.kt): the paths of messages. */
package com.jalsarix.enjiaoyun.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

/**
 * Seed (message.json): "messageSystem" (system messages, for everyone), "messageSystemRead" (user id -> ids of the
 * system messages the user has opened) and "messageEnterprise" (a user's enterprise messages: type "2" notices,
 * "3" invitations from the company companyId, answered by agree "1" / "0"). Opening a message marks it read;
 * agreeing to an invitation binds the user to its company (see CareerRoutes.applyCompany).
 */
object MessageRoutes : Area {
    private const val PAGE_SIZE = 10

    override fun register(routes: Routes, state: State) {
        routes.on("/message/get-system-message") { call ->
            // readable without login; a logged-in reader sees what he has read
            val read = readIds(state, optionalUser(call))
            page(call, state.array("messageSystem").map { it.asJsonObject }) { row(it, read.contains(JsonPrimitive(it.str("id")))) }
        }
        routes.on("/message/get-enterprise-message") { call ->
            val user = call.user()
            val type = call.require("type")
            page(call, enterprise(state, user).filter { it.str("type") == type }) { row(it, it.get("isRead").asBoolean) }
        }
        routes.on("/message/system-detail") { call ->
            val m = state.array("messageSystem").map { it.asJsonObject }.firstOrNull { it.str("id") == call.require("message_id") }
                ?: throw ApiError("404", "消息不存在")
            val read = readIds(state, optionalUser(call))
            if (!read.contains(JsonPrimitive(m.str("id")))) read.add(m.str("id"))
            detail(m, false)
        }
        routes.on("/message/detail") { call ->
            val m = message(state, call.user(), call.require("message_id"))
            m.addProperty("isRead", true)
            detail(m, operable(m))
        }
        routes.on("/message/agree") { call ->
            val user = call.user()
            val m = message(state, user, call.require("message_id"))
            val agree = call.require("agree")
            if (agree != "1" && agree != "0") throw ApiError("400", "参数错误")
            if (!operable(m)) throw ApiError("400", "该邀请已处理")
            if (agree == "1") CareerRoutes.applyCompany(state, user, m.str("companyId"), "2")
            m.addProperty("agree", agree)
            null
        }
        routes.on("/message/unread-message") { call ->
            val user = call.user()
            val read = readIds(state, user)
            val system = state.array("messageSystem").count { !read.contains(JsonPrimitive(it.asJsonObject.str("id"))) }
            JsonObject().apply { addProperty("unread", system + enterprise(state, user).count { !it.get("isRead").asBoolean }) }
        }
    }

    /** The user of the access-token when one came and is valid, else null (no "401"). */
    private fun optionalUser(call: Call): JsonObject? = call.state.userByToken(call.header("access-token"))

    /** The ids of the system messages the user has read (an empty list, not kept, for no user). */
    private fun readIds(state: State, user: JsonObject?): JsonArray {
        val id = user?.str("userId") ?: return JsonArray()
        val all = state.obj("messageSystemRead")
        if (!all.has(id)) all.add(id, JsonArray())
        return all.getAsJsonArray(id)
    }

    private fun enterprise(state: State, user: JsonObject) =
        state.array("messageEnterprise").map { it.asJsonObject }.filter { it.str("userId") == user.str("userId") }

    private fun message(state: State, user: JsonObject, id: String) =
        enterprise(state, user).firstOrNull { it.str("id") == id } ?: throw ApiError("404", "消息不存在")

    /** Only an unanswered invitation offers agree / refuse. */
    private fun operable(m: JsonObject) = m.str("type") == "3" && m.str("agree") == null

    /** A page of messages, newest first: {"list": [...]}. */
    private fun page(call: Call, all: List<JsonObject>, row: (JsonObject) -> JsonObject): JsonObject {
        val page = call.param("page")?.toIntOrNull() ?: 1
        if (page < 1) throw ApiError("400", "页码错误")
        val list = JsonArray()
        all.sortedByDescending { it.str("create_at") }.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE).forEach { list.add(row(it)) }
        return JsonObject().apply { add("list", list) }
    }

    private fun row(m: JsonObject, read: Boolean) = JsonObject().apply {
        for (k in listOf("id", "title", "content", "create_at")) addProperty(k, m.str(k))
        addProperty("isRead", read)
    }

    private fun detail(m: JsonObject, operation: Boolean) = JsonObject().apply {
        for (k in listOf("id", "title", "content", "create_at")) addProperty(k, m.str(k))
        addProperty("isOperation", operation)
    }
}
