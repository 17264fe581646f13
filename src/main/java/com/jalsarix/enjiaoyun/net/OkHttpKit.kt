/*
 * Sends blocking HTTP GET, DELETE, PUT and POST calls and turns each response body into a
 * JSONObject. Each call builds its own client, adds the device and token headers from
 * buildHeaders, and GET, PUT and POST also send back the cookies held in the shared cookies field.
 * Any response that sets at least one cookie replaces that field, so later calls send the newest
 * set. With no network a call returns an empty JSONObject. If the request or parsing fails, it
 * returns a fallback object with succeed "0" and errorCode "100".
 */
package com.jalsarix.enjiaoyun.net

import com.jalsarix.enjiaoyun.MyApplication
import com.jalsarix.enjiaoyun.utils.CommonUtils
import com.jalsarix.enjiaoyun.utils.NetUtil
import com.jalsarix.enjiaoyun.utils.SPUtils
import okhttp3.Cookie
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.net.URL
import java.util.concurrent.TimeUnit

object OkHttpKit {

    /**
     * Shared by every request method; null until a response sets cookies, and afterwards only
     * replaced by a non-empty list, never cleared.
     */
    private var cookies: List<Cookie>? = null

    /**请求头*/
    private fun buildHeaders():HashMap<String,String>{
        val headers :HashMap<String,String> = hashMapOf()

        headers["appId"] = CommonUtils.appId
        // Reads the stored "token" preference with an empty-string default; the cast assumes the
        // stored value is a String.
        headers["access-token"] = SPUtils.get(MyApplication.appContext, "token", "") as String
        headers["os"] = "android"
        headers["sysVersion"] = android.os.Build.VERSION.SDK_INT.toString()
        headers["appVersion"] =  "2.0.3"
        headers["deviceName"] = android.os.Build.BRAND+":"+android.os.Build.MODEL
        headers["nettype"] = NetUtil.getNetworkState(MyApplication.appContext)

        return headers
    }

    // get
    @Throws(JSONException::class, IOException::class)
    fun connGet(url :String, params :Map<String,String>?): JSONObject {
        // Offline calls return an empty object with no "status" key, unlike the fallback at the
        // end, so callers must handle both shapes.
        if (!NetUtil.isNetConnected(MyApplication.appContext)){
            return JSONObject()
        }
        var resultStr = ""
        var finalUrl = url
        // Each call creates a new client with 20-second read, write and connect timeouts; no
        // client is reused between calls.
        val okHttpClient : OkHttpClient = OkHttpClient().newBuilder()
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS)
                .build()
        if (params != null) {
            finalUrl += "?"
            val size = params.keys.size
            var i = 1
            for (key in params.keys){
                finalUrl = finalUrl + key + "=" + params[key]
                if (i < size) finalUrl += "&"
                i++
            }
        }
        // URL(finalUrl) runs outside the try blocks, so a malformed URL throws to the caller
        // instead of producing the fallback object.
        val builder = Request.Builder().url(URL(finalUrl)).get()
        if (cookies != null) {
            // Sends the stored cookies as one header, joined by cookieHeader.
            builder.header("Cookie", cookieHeader(cookies!!))
        }
        // 设置请求头
        val headers = buildHeaders()
        if (headers.isNotEmpty()) {
            for (key in headers.keys) {
                // addHeader appends rather than replaces, so each of the buildHeaders keys is
                // added once per request.
                builder.addHeader(key, "${headers[key]}")
            }
        }
        val request = builder.build()
        try {
            // Blocks the calling thread until a response arrives or the call fails; a failure is
            // caught by the outer catch.
            val response : Response = okHttpClient.newCall(request).execute() // 同步调用,返回Response,会抛出IO异常
            // Recorded before the body is read, so if reading or JSON parsing fails, the
            // fallback's errorDesc carries the response summary; if execute throws, it stays
            // empty.
            resultStr = response.toString()

            try {
                // Collects the Set-Cookie headers that apply to this request's URL; an empty
                // result leaves the stored cookies untouched.
                val cookies = Cookie.parseAll(request.url(), response.headers())
                if (cookies.size != 0) {
                    this.cookies = cookies
                }
                // The body is read into a string once and the response is then closed; a body that
                // is not a JSON object throws, and the fallback is returned.
                val body = response.body()!!.string()
                response.close()
                return JSONObject(body)
            }catch (e:Exception){}
        }catch (e:Exception){}
        // Reached on any caught exception.
        return JSONObject("{\"data\":null,\"status\":{\"succeed\":\"0\",\"errorCode\":\"100\",\"errorDesc\":\"$resultStr\"}}")
    }

    // delete
    @Throws(JSONException::class, IOException::class)
    fun connDelete(url :String): JSONObject {
        if (!NetUtil.isNetConnected(MyApplication.appContext)){
            return JSONObject()
        }
        var resultStr = ""
        val okHttpClient: OkHttpClient = OkHttpClient().newBuilder()
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS)
                .build()
        // The chained call below sets the URL and DELETE method on this builder; its build()
        // result is thrown away, and the request is built again after headers are added.
        val builder = Request.Builder()
        // 创建Request 设置请求方式
        builder.url(url).delete().build()
        // 设置请求头
        val headers = buildHeaders()
        if (headers.isNotEmpty()) {
            for (key in headers.keys) {
                builder.addHeader(key, "${headers[key]}")
            }
        }
        val request = builder.build()
        try {
            val response = okHttpClient.newCall(request).execute() // 同步调用,返回Response,会抛出IO异常
            resultStr = response.toString()

            try {
                val cookies = Cookie.parseAll(request.url(), response.headers())
                if (cookies.size != 0) {
                    this.cookies = cookies
                }
                val body = response.body()!!.string()
                response.close()
                return JSONObject(body)
            }catch (e:Exception){}
        }catch (e:Exception){}
        return JSONObject("{\"data\":null,\"status\":{\"succeed\":\"0\",\"errorCode\":\"100\",\"errorDesc\":\"$resultStr\"}}")
    }

    // put
    @Throws(JSONException::class, IOException::class)
    fun connPut(url :String, params :JSONObject?): JSONObject {
        if (!NetUtil.isNetConnected(MyApplication.appContext)){
            return JSONObject()
        }
        var resultStr = ""
        val okHttpClient: OkHttpClient = OkHttpClient().newBuilder()
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS)
                .build()
        // The JSON body is the string form of params, so a null params sends the text "null".
        val builder = Request.Builder()

        // 创建Request 设置请求方式
        builder.url(url).put(RequestBody.create(MediaType.parse("application/json;charset=utf-8"), "$params")).build()

        if (cookies != null) {
            builder.header("Cookie", cookieHeader(cookies!!))
        }
        // 设置请求头
        val headers = buildHeaders()
        if (headers.isNotEmpty()) {
            for (key in headers.keys) {
                builder.addHeader(key, "${headers[key]}")
            }
        }
        val request = builder.build()
        try {
            val response = okHttpClient.newCall(request).execute() // 同步调用,返回Response,会抛出IO异常
            resultStr = response.toString()

            try {
                val cookies = Cookie.parseAll(request.url(), response.headers())
                if (cookies.size != 0) {
                    this.cookies = cookies
                }
                val body = response.body()!!.string()
                response.close()
                return JSONObject(body)
            }catch (e:Exception){}
        }catch (e:Exception){}
        return JSONObject("{\"data\":null,\"status\":{\"succeed\":\"0\",\"errorCode\":\"100\",\"errorDesc\":\"$resultStr\"}}")
    }

    // post
    @Throws(JSONException::class, IOException::class)
    fun connPost(url :String,params :JSONObject?): JSONObject {
        if (!NetUtil.isNetConnected(MyApplication.appContext)){
            return JSONObject()
        }
        var resultStr = ""
        val okHttpClient: OkHttpClient = OkHttpClient().newBuilder()
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS)
                .build()
        // Uses the same body rule as connPut.
        val builder = Request.Builder()
        // 创建Request 设置请求方式
        builder.url(url).post(RequestBody.create(MediaType.parse("application/json;charset=utf-8"), "$params")).build()

        if (cookies != null) {
            builder.header("Cookie", cookieHeader(cookies!!))
        }
        // 设置请求头
        val headers = buildHeaders()
        if (headers.isNotEmpty()) {
            for (key in headers.keys) {
                builder.addHeader(key, "${headers[key]}")
            }
        }
        val request = builder.build()

        try {
            val response = okHttpClient.newCall(request).execute() // 同步调用,返回Response,会抛出IO异常
            resultStr = response.toString()

            try {
                val cookies = Cookie.parseAll(request.url(), response.headers())
                if (cookies.size != 0) {
                    this.cookies = cookies
                }
                val body = response.body()!!.string()
                response.close()
                return JSONObject(body)
            }catch (e:Exception){
            }
        }catch (e:Exception){
        }
        return JSONObject("{\"data\":null,\"status\":{\"succeed\":\"0\",\"errorCode\":\"100\",\"errorDesc\":\"$resultStr\"}}")
    }

    /**
     * Joins only name and value, separated by "; ", so cookies a=1 and b=2 give "a=1; b=2";
     * attributes such as path or expiry are dropped, and an empty list gives "".
     */
    private fun cookieHeader(cookies: List<Cookie>): String {
        val cookieHeader = StringBuilder()
        var i = 0
        val size = cookies.size
        while (i < size) {
            if (i > 0) cookieHeader.append("; ")
            val cookie = cookies[i]
            cookieHeader.append(cookie.name()).append('=').append(cookie.value())
            i++
        }
        return cookieHeader.toString()
    }
}
