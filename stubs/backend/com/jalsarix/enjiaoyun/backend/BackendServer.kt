/*
 * Stand-in for the app's backend, which can't be had: one HTTPS server on 127.0.0.1:443 answering for every
 * api.*.example host the app names (stubs/hosts maps them here; the certificate made at build time names them).
 * It keeps its state in memory, seeded from the JSON files in stubs/backend-data/seed, and does the real work of each path
 * (see the *Routes files). Answers have the app's shape: {"code": "200", "msg": ..., "data": ...}.
 */
package com.jalsarix.enjiaoyun.backend

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.Closeable
import java.io.FileInputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

/** A failed call: answered as {"code": code, "msg": msg, "data": null}. */
class ApiError(val code: String, msg: String) : Exception(msg)

/** A success whose "msg" is not the plain "success". */
class Answer(val msg: String, val data: Any?)

/** A non-JSON answer (a page, a file). */
class Raw(val contentType: String, val bytes: ByteArray, val status: Int = 200)

class Call(
    val method: String,
    val host: String,
    val path: String,
    val query: Map<String, String>,
    val rawBody: ByteArray,
    val headers: Map<String, String>,
    val state: State
) {
    /** The JSON body (an empty object when the body is not a JSON object). */
    val body: JsonObject by lazy {
        try {
            JsonParser.parseString(String(rawBody, Charsets.UTF_8)).asJsonObject
        } catch (e: Exception) {
            JsonObject()
        }
    }

    fun header(name: String): String? = headers[name.lowercase()]

    /** Headers to send with the answer (e.g. Set-Cookie). */
    val responseHeaders = LinkedHashMap<String, String>()

    /** A cookie the app sent back (OkHttpKit keeps the cookies of the latest answer that set any). */
    fun cookie(name: String): String? = header("cookie")?.split(";")?.map { it.trim() }
        ?.firstOrNull { it.startsWith("$name=") }?.substringAfter('=')

    /** A parameter from the query string or the JSON body; null when absent or JSON null. */
    fun param(name: String): String? {
        query[name]?.let { return it }
        val e = body.get(name) ?: return null
        if (e.isJsonNull) return null
        return if (e.isJsonPrimitive) e.asString else e.toString()
    }

    /** A parameter that must be present and not blank, else a "400" answer naming it. */
    fun require(name: String): String {
        val v = param(name)
        if (v.isNullOrBlank()) throw ApiError("400", "缺少参数$name")
        return v
    }

    /** The user whose token came in access-token, else a "401" answer. */
    fun user(): JsonObject = state.userByToken(header("access-token"))
        ?: throw ApiError("401", "登录已过期，请重新登录")
}

typealias Handler = (Call) -> Any?

class Routes {
    internal val handlers = HashMap<String, Handler>()

    /** Registers a path (any method): the handler's result becomes "data"; an ApiError becomes an error answer. */
    fun on(path: String, handler: Handler) {
        check(handlers.put(path, handler) == null) { "path registered twice: $path" }
    }
}

/** One area of the backend: registers its paths, and may start more servers (closed with the backend). */
interface Area {
    fun register(routes: Routes, state: State)
}

class BackendServer : Closeable {
    val state = State.seeded()
    internal val routes = Routes()
    private val server: HttpsServer
    private val gson: Gson = GsonBuilder().serializeNulls().create()

    init {
        val keyStore = KeyStore.getInstance("PKCS12")
        FileInputStream(System.getProperty("test.tls.keystore", "target/test-tls/server.p12")).use {
            keyStore.load(it, PASSWORD)
        }
        // the JDK's own TLS provider (Robolectric may put Conscrypt first)
        val kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE")
        kmf.init(keyStore, PASSWORD)
        val ssl = SSLContext.getInstance("TLS", "SunJSSE")
        ssl.init(kmf.keyManagers, null, null)
        server = HttpsServer.create(InetSocketAddress(InetAddress.getByAddress(byteArrayOf(127, 0, 0, 1)), 443), 0)
        server.httpsConfigurator = HttpsConfigurator(ssl)
        server.executor = Executors.newCachedThreadPool { r -> Thread(r, "backend").apply { isDaemon = true } }
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
        try {
            for (area in AREAS) area.register(routes, state)
        } catch (e: Exception) {
            server.stop(0)
            state.closeAll()
            throw e
        }
        server.start()
    }

    private fun handle(exchange: HttpExchange) {
        val uri = exchange.requestURI
        val query = LinkedHashMap<String, String>()
        uri.rawQuery?.split("&")?.filter { it.isNotEmpty() }?.forEach {
            val i = it.indexOf('=')
            val k = if (i < 0) it else it.substring(0, i)
            val v = if (i < 0) "" else it.substring(i + 1)
            query[decode(k)] = decode(v)
        }
        val headers = exchange.requestHeaders.entries.associate { it.key.lowercase() to (it.value.firstOrNull() ?: "") }
        val call = Call(exchange.requestMethod, (headers["host"] ?: "").substringBefore(':'), uri.path, query,
            exchange.requestBody.readBytes(), headers, state)
        val handler = routes.handlers[uri.path]
        var status = 200
        val answer: Any? = try {
            if (handler == null) {
                status = 404
                envelope("404", "not found: ${uri.path}", null)
            } else {
                when (val result = synchronized(state) { handler(call) }) {
                    is Raw -> result
                    is Answer -> envelope("200", result.msg, result.data)
                    else -> envelope("200", "success", result)
                }
            }
        } catch (e: ApiError) {
            envelope(e.code, e.message, null)
        }
        for ((k, v) in call.responseHeaders) exchange.responseHeaders.add(k, v)
        if (answer is Raw) {
            exchange.responseHeaders.add("Content-Type", answer.contentType)
            exchange.sendResponseHeaders(answer.status, if (answer.bytes.isEmpty()) -1 else answer.bytes.size.toLong())
            if (answer.bytes.isNotEmpty()) exchange.responseBody.write(answer.bytes)
        } else {
            val bytes = gson.toJson(answer).toByteArray(Charsets.UTF_8)
            exchange.responseHeaders.add("Content-Type", "application/json;charset=utf-8")
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.write(bytes)
        }
    }

    private fun envelope(code: String, msg: String?, data: Any?): JsonObject {
        val o = JsonObject()
        o.addProperty("code", code)
        o.addProperty("msg", msg)
        o.add("data", if (data == null) JsonNull.INSTANCE else data as? JsonElement ?: gson.toJsonTree(data))
        return o
    }

    private fun decode(s: String) = URLDecoder.decode(s, "UTF-8")

    override fun close() {
        server.stop(0)
        state.closeAll()
    }

    companion object {
        private val PASSWORD = "changeit".toCharArray()

        /** Every area of the backend; each file registers the paths of one part of the app. */
        val AREAS: List<Area> = listOf(
            AccountRoutes, HomeRoutes, StudyRoutes, VideoRoutes, ExamRoutes, ManageRoutes, MessageRoutes,
            CareerRoutes, ToolsRoutes
        )
    }
}
