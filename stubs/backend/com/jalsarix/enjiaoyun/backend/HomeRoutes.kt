/* Backend stand-in (see BackendServer.kt): the paths of home, H5 pages and news. */
package com.jalsarix.enjiaoyun.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.util.Base64
import javax.imageio.ImageIO

object HomeRoutes : Area {
    private const val PAGE_SIZE = 10
    /** The home tab shows the newest news only; the rest is in the paged list. */
    private const val NEWS_ON_HOME = 5
    private const val H5 = "https://www.app.example/h5"
    private const val IMG = "https://api.learnapp.example/static/home"

    override fun register(routes: Routes, state: State) {
        routes.on("/traffic/index") { call ->
            // tasks belong to the logged-in user; without a token the home page still shows, without tasks
            val user = state.userByToken(call.header("access-token"))
            JsonObject().apply {
                add("task", user?.let { state.obj("homeTasks").getAsJsonArray(it.str("userId")) } ?: JsonArray())
                add("banner", state.array("homeBanners"))
                addProperty("registration", "$H5/registration")
                addProperty("openClassMore", "$H5/open-class/list")
                add("openClass", state.array("homeOpenClasses"))
                add("news", newsPage(state, 0, NEWS_ON_HOME))
            }
        }
        routes.on("/news/list") { call ->
            val page = call.param("page")?.toIntOrNull() ?: 1
            if (page < 1) throw ApiError("400", "页码错误")
            newsPage(state, (page - 1) * PAGE_SIZE, PAGE_SIZE)
        }
        routes.on("/general/index") {
            JsonObject().apply {
                add("rangeOfServices", state.array("homeServices"))
                add("rangeOfServicesTip", state.array("homeServiceTips"))
            }
        }
        routes.on("/tools/upload-base64") { call ->
            val user = call.user()
            val uuid = call.require("uuid")
            val bytes = try {
                Base64.getDecoder().decode(call.require("base"))
            } catch (e: IllegalArgumentException) {
                throw ApiError("400", "图片格式错误")
            }
            if (bytes.isEmpty()) throw ApiError("400", "图片格式错误")
            state.obj("homeUploads").add(uuid, JsonObject().apply {
                addProperty("userId", user.str("userId"))
                addProperty("size", bytes.size)
            })
            null
        }
        for ((name, color) in listOf("banner" to 0x3296FA, "class" to 0x2EB872, "news" to 0xFF9D00, "service" to 0x1E7ADB)) {
            routes.on("/static/home/$name.png") { Raw("image/png", png(color)) }
        }

        // H5 pages: plain HTML; the buttons call the app through window.WebViewJavascriptBridge
        routes.on("/h5/news") { call ->
            val news = find(state.array("homeNews"), call.require("id")) ?: throw ApiError("404", "资讯不存在")
            // each opening of the article counts as a view
            news.addProperty("view", ((news.str("view")?.toIntOrNull() ?: 0) + 1).toString())
            page(news.str("title")!!, "<p class='sub'>${esc(news.str("create_at"))}发布 | ${news.str("view")}次浏览</p>" +
                "<p>${esc(news.str("content"))}</p>")
        }
        routes.on("/h5/open-class") { call ->
            val c = find(state.array("homeOpenClasses"), call.require("id")) ?: throw ApiError("404", "公开课不存在")
            page(c.str("name")!!, "<img src='${c.str("img")}' width='100%'>" +
                button("进入课程", "openCourseList", "{studyId:'${c.str("studyId")}'}") +
                button("学习中心", "openStudyCenter"))
        }
        routes.on("/h5/open-class/list") {
            page("公开课", state.array("homeOpenClasses").joinToString("") {
                val c = it.asJsonObject
                "<p><a href='${c.str("url")}'>${esc(c.str("name"))}</a></p>"
            })
        }
        routes.on("/h5/registration") { call ->
            val user = state.userByToken(call.param("access-token"))
            if (user == null) page("立即报名", "<p>请先登录后再报名。</p>" + button("去登录", "openLoginPage"))
            else page("立即报名", "<p>报名人：${esc(user.str("userName"))}</p><p id='result'></p>" +
                button("上传证件照", "openCameraOrAlbum", cb = "onPhoto") +
                button("拍照上传", "openCamera", cb = "onPhoto") +
                button("人脸认证", "openBaiDuAuth", cb = "onResult") +
                button("实人认证", "openBaiduRealPeople", "{type:1}", "onResult") +
                button("绑定企业", "openBindingCompany", cb = "onResult") +
                button("我的认证", "openAuthIndex") +
                state.array("homeOpenClasses").joinToString("") {
                    val c = it.asJsonObject
                    button("开始学习：" + c.str("name"), "payResultRefreshStudy", "{studyUrl:'${c.str("url")}',title:'${c.str("name")}'}")
                } +
                button("关闭", "openPublicPage"))
        }
        routes.on("/h5/service") { call ->
            val service = state.array("homeServices").map { it.asJsonObject }.firstOrNull { it.str("appId") == call.param("appId") }
                ?: throw ApiError("404", "服务不存在")
            val other = state.array("homeServices").map { it.asJsonObject }.first { it.str("type") == "app" }
            page(service.str("title")!!, "<p>本服务的课程在网页中学习。</p>" +
                button("切换到" + other.str("title"), "openPlatform", other.toString()))
        }
        routes.on("/agreement.html") {
            page("使用协议", "<p>使用本平台即表示您同意按平台规定参加培训与考试，并对账号的使用负责。</p>")
        }
        routes.on("/license.html") {
            page("隐私政策", "<p>平台只为培训、考试与证书管理收集您的手机号、身份信息和人脸照片，不向第三方提供。</p>")
        }
        routes.on("/document/app") { call ->
            val docs = state.array("homeDocuments").map { it.asJsonObject }.filter { it.str("mobile") == call.param("mobile") }
            page("资料", if (docs.isEmpty()) "<p>暂无资料</p>" else docs.joinToString("") { "<p>${esc(it.str("title"))}</p>" })
        }
    }

    /** News from `from`, `count` at most, in the shape NewsBean reads. */
    private fun newsPage(state: State, from: Int, count: Int): JsonArray {
        val out = JsonArray()
        state.array("homeNews").drop(from).take(count).forEach {
            val n = it.asJsonObject
            out.add(JsonObject().apply {
                for (key in listOf("title", "create_at", "content", "view")) addProperty(key, n.str(key))
                addProperty("first_img", "$IMG/news.png")
                addProperty("url", "$H5/news?id=" + n.str("id"))
            })
        }
        return out
    }

    private fun find(list: JsonArray, id: String) = list.map { it.asJsonObject }.firstOrNull { it.str("id") == id }

    private fun esc(s: String?) = (s ?: "").replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")

    /** A button that calls the app's handler `name` with `data` (a JS object literal); `cb` is told the answer. */
    private fun button(text: String, name: String, data: String = "null", cb: String = "") =
        "<p><button onclick=\"bridge('$name', ${data.replace("\"", "&quot;")}, '$cb')\">${esc(text)}</button></p>"

    private fun page(title: String, body: String): Raw {
        val html = "<!DOCTYPE html><html><head><meta charset='utf-8'>" +
            "<meta name='viewport' content='width=device-width,initial-scale=1'><title>${esc(title)}</title>" +
            "<style>body{font-family:sans-serif;padding:12px;color:#333}.sub{color:#999}" +
            "button{width:100%;padding:10px;background:#3296FA;color:#fff;border:0;border-radius:4px}</style>" +
            "<script>function bridge(name,data,cb){var b=window.WebViewJavascriptBridge;" +
            "if(!b){alert('请在App内打开');return;}b.callHandler(name,data==null?'':JSON.stringify(data),cb);}" +
            "function onPhoto(uuid){document.getElementById('result').textContent=uuid?'照片已上传：'+uuid:'未上传照片';}" +
            "function onResult(r){document.getElementById('result').textContent=r?'已完成':'未完成';}</script>" +
            "</head><body><h3>${esc(title)}</h3>$body</body></html>"
        return Raw("text/html;charset=utf-8", html.toByteArray(Charsets.UTF_8))
    }

    private fun png(rgb: Int): ByteArray {
        val image = BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply { color = Color(rgb); fillRect(0, 0, 320, 160); dispose() }
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }
}
