package com.galnezo.reminderlist.features.user

import android.content.Context
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * The sync server stand-in (stubs/sync-server/server.py) as a subprocess on a free port of
 * 127.0.0.1, its address in the app's "server" preferences; and the calls another device makes.
 */
class SyncServer : AutoCloseable {

    private val process = ProcessBuilder("python3", script().path, "0").redirectErrorStream(true).start()
    val url = "http://127.0.0.1:" + process.inputStream.bufferedReader().readLine().trim()

    init {
        RuntimeEnvironment.getApplication().getSharedPreferences("server", Context.MODE_PRIVATE)
            .edit().putString("base_url", url).commit()
    }

    /** A call as another device of the same user makes it; the answer's JSON. */
    fun call(method: String, path: String, body: String? = null, token: String? = null): JSONObject {
        val connection = URL(url + path).openConnection() as HttpURLConnection
        connection.requestMethod = method
        connection.setRequestProperty("Content-Type", "application/json")
        token?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
        if (body != null) {
            connection.doOutput = true
            connection.outputStream.use { it.write(body.toByteArray()) }
        }
        val stream = if (connection.responseCode < 400) connection.inputStream else connection.errorStream
        return JSONObject(stream.bufferedReader().readText()).put("code", connection.responseCode)
    }

    /** Signs [email] up with [password] from another device; the access token. */
    fun register(email: String, password: String): String =
        call("POST", "/register", """{"email":"$email","password":"$password"}""").getString("access_token")

    fun login(email: String, password: String): JSONObject =
        call("POST", "/login", """{"email":"$email","password":"$password"}""")

    /** The PINs mailed to [email], the last one last. */
    fun pins(email: String): List<String> = call("GET", "/_outbox?email=$email").getJSONArray("pins")
        .let { pins -> (0 until pins.length()).map { pins.getString(it) } }

    override fun close() {
        process.destroy()
    }

    private fun script(): File =
        generateSequence(File("").absoluteFile) { it.parentFile }.map { File(it, "stubs/sync-server/server.py") }
            .first { it.exists() }
}
