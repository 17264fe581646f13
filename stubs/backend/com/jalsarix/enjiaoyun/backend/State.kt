/*
 * In-memory state of the backend stand-in (stubs/backend/BackendServer.kt), seeded from
 * the JSON files in stubs/backend-data/seed: each file's top-level keys become entries of [data]. Users and their
 * tokens are shared by every area.
 */
package com.jalsarix.enjiaoyun.backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.Closeable
import java.util.UUID

class State(val data: JsonObject) {
    private val closeables = ArrayList<Closeable>()

    /** The users (seed key "users"): objects with at least mobile, password, token. */
    val users: JsonArray get() = array("users")

    /** A top-level array of the seed data (created empty when missing). */
    fun array(key: String): JsonArray {
        if (!data.has(key)) data.add(key, JsonArray())
        return data.getAsJsonArray(key)
    }

    /** A top-level object of the seed data (created empty when missing). */
    fun obj(key: String): JsonObject {
        if (!data.has(key)) data.add(key, JsonObject())
        return data.getAsJsonObject(key)
    }

    fun userByMobile(mobile: String?): JsonObject? =
        users.map { it.asJsonObject }.firstOrNull { it.str("mobile") == mobile }

    fun userByToken(token: String?): JsonObject? =
        if (token.isNullOrEmpty()) null else users.map { it.asJsonObject }.firstOrNull { it.str("token") == token }

    /** Gives the user a new token (a later login replaces the earlier one) and returns it. */
    fun issueToken(user: JsonObject): String {
        val token = UUID.randomUUID().toString().replace("-", "")
        user.addProperty("token", token)
        return token
    }

    fun onClose(c: Closeable) {
        closeables.add(c)
    }

    fun closeAll() {
        closeables.forEach { runCatching { it.close() } }
        closeables.clear()
    }

    companion object {
        /** The seed files, read from the class path (stubs/backend-data is a test resource root). */
        val SEED_FILES = listOf("users", "account", "home", "study", "video", "exam", "manage", "message", "career", "tools")

        fun seeded(): State {
            val data = JsonObject()
            for (name in SEED_FILES) {
                val stream = State::class.java.getResourceAsStream("/seed/$name.json") ?: continue
                val o = stream.reader(Charsets.UTF_8).use { JsonParser.parseReader(it).asJsonObject }
                for ((k, v) in o.entrySet()) data.add(k, v)
            }
            return State(data)
        }
    }
}

/** The member as a string, or null when absent or JSON null. */
fun JsonObject.str(name: String): String? {
    val e: JsonElement = get(name) ?: return null
    return if (e.isJsonNull) null else if (e.isJsonPrimitive) e.asString else e.toString()
}
