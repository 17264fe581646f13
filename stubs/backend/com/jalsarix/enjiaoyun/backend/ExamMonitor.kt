/*
 * Stand-in for the exam monitor that utils/Client.java talks to (TCP tcp.server.example:10002; stubs/hosts maps
 * the host here). Packets are [total length, int LE][message id, int LE][UTF-8 JSON]. The app sends heartbeats
 * (101: idcard, stationID) and its stream status (102: idcard, state, tips); the monitor answers each heartbeat
 * with 201 and, after a station's first heartbeat, asks for its video with 202. What the stations reported is
 * kept in the state under "examMonitor" (idcard -> stationID, heartbeats, state, tips).
 */
package com.jalsarix.enjiaoyun.backend

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.Closeable
import java.io.DataInputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.concurrent.thread

class ExamMonitor(private val state: State, port: Int = 10002) : Closeable {
    private val server = ServerSocket()
    private val clients = ArrayList<Socket>()

    init {
        server.reuseAddress = true
        server.bind(InetSocketAddress(InetAddress.getByAddress(byteArrayOf(127, 0, 0, 1)), port))
        thread(isDaemon = true, name = "exam-monitor") {
            while (!server.isClosed) {
                val socket = try {
                    server.accept()
                } catch (e: Exception) {
                    break
                }
                synchronized(clients) { clients.add(socket) }
                thread(isDaemon = true, name = "exam-monitor-station") { serve(socket) }
            }
        }
    }

    /** Answers one station until it hangs up (or the monitor closes). */
    private fun serve(socket: Socket) = runCatching {
        socket.use {
            val input = DataInputStream(it.getInputStream())
            val out = it.getOutputStream()
            var asked = false
            while (true) {
                val head = ByteArray(8)
                input.readFully(head)
                val b = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN)
                val length = b.int
                val id = b.int
                if (length < 8) break
                val body = ByteArray(length - 8)
                input.readFully(body)
                val msg = try {
                    JsonParser.parseString(String(body, Charsets.UTF_8)).asJsonObject
                } catch (e: Exception) {
                    JsonObject()
                }
                val station = synchronized(state) {
                    val idcard = msg.str("idcard") ?: ""
                    val record = state.obj("examMonitor").getAsJsonObject(idcard)
                        ?: JsonObject().also { r -> state.obj("examMonitor").add(idcard, r) }
                    when (id) {
                        101 -> {
                            record.addProperty("stationID", msg.str("stationID"))
                            record.addProperty("heartbeats", (record.get("heartbeats")?.asInt ?: 0) + 1)
                        }
                        102 -> {
                            record.addProperty("state", msg.get("state")?.asInt)
                            record.addProperty("tips", msg.str("tips"))
                        }
                    }
                    record
                }
                if (id == 101) {
                    send(out, 201, "{\"stationID\": \"${station.str("stationID")}\"}")
                    if (!asked) {
                        asked = true
                        send(out, 202, "{\"stationID\": \"${station.str("stationID")}\"}")
                    }
                }
            }
        }
    }

    private fun send(out: OutputStream, id: Int, json: String) {
        val body = json.toByteArray(Charsets.UTF_8)
        val b = ByteBuffer.allocate(8 + body.size).order(ByteOrder.LITTLE_ENDIAN)
        b.putInt(8 + body.size).putInt(id).put(body)
        synchronized(out) {
            out.write(b.array())
            out.flush()
        }
    }

    override fun close() {
        server.close()
        synchronized(clients) {
            clients.forEach { runCatching { it.close() } }
            clients.clear()
        }
    }
}
