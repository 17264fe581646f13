/* Backend stand-in (see BackendServer.kt): the paths of jobs, work experience, registration path, address, company, personal auth. */
package com.jalsarix.enjiaoyun.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * Seed (career.json): "careerCities" (the opened cities), "careerPosts" (posts, with the cities offering them),
 * "careerSalaries", "careerCompanies" (partner companies, each in a city), "careerJobs" (job offers of the companies),
 * "careerWorks" (the jobs users want), "careerExperience" and "careerUserPosts" (user id -> ...), "careerExpress"
 * (user id -> where certificates are sent), "careerCertificateAuth" (the h5 auth item, its status per user).
 * A user's company is the user's companyName with companyStatus "" none, "1" joining, "2" bound, "3" leaving.
 */
object CareerRoutes : Area {
    private const val PAGE_SIZE = 10

    override fun register(routes: Routes, state: State) {
        routes.on("/jobs/get-post") { options(state, "careerPosts") }
        routes.on("/jobs/get-salary") { options(state, "careerSalaries") }
        routes.on("/jobs/list") { call ->
            val post = call.param("post_id").orEmpty()
            val salary = call.param("salary_id").orEmpty()
            val page = call.param("page")?.toIntOrNull() ?: 1
            if (page < 1) throw ApiError("400", "页码错误")
            // "" and "0" are no filter
            val jobs = objects(state, "careerJobs")
                .filter { (post == "" || post == "0" || it.str("postId") == post) && (salary == "" || salary == "0" || it.str("salaryId") == salary) }
                .sortedByDescending { it.str("create_at") }.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE)
            JsonArray().apply {
                jobs.forEach { job ->
                    val company = company(state, job.str("companyId"))
                    add(JsonObject().apply {
                        addProperty("postName", option(state, "careerPosts", job.str("postId")).str("value"))
                        addProperty("salaryName", option(state, "careerSalaries", job.str("salaryId")).str("value"))
                        addProperty("create_at", job.str("create_at"))
                        addProperty("companyName", company.str("companyName"))
                        addProperty("companyAddress", company.str("address"))
                        addProperty("companyLogo", "")
                        addProperty("contactNumber", company.str("contactNumber"))
                        add("welfare", job.get("welfare"))
                    })
                }
            }
        }

        routes.on("/work/index") { call ->
            val user = call.user()
            JsonArray().apply {
                objects(state, "careerWorks").filter { it.str("userId") == user.str("userId") }.forEach { w ->
                    add(JsonObject().apply {
                        addProperty("workId", w.str("workId"))
                        addProperty("postName", option(state, "careerPosts", w.str("postId")).str("value"))
                        addProperty("salaryName", option(state, "careerSalaries", w.str("salaryId")).str("value"))
                        addProperty("introduction", w.str("introduction"))
                    })
                }
            }
        }
        routes.on("/work/create") { call ->
            val user = call.user()
            val works = state.array("careerWorks")
            val id = (works.maxOfOrNull { it.asJsonObject.str("workId")!!.toInt() } ?: 0) + 1
            works.add(JsonObject().apply {
                addProperty("workId", id.toString())
                addProperty("userId", user.str("userId"))
                fillWork(state, call, this)
            })
            null
        }
        routes.on("/work/update") { call -> fillWork(state, call, work(state, call)); null }
        routes.on("/work/delete") { call -> state.array("careerWorks").remove(work(state, call)); null }
        routes.on("/work/view") { call ->
            val w = work(state, call)
            JsonObject().apply {
                addProperty("introduction", w.str("introduction"))
                add("workName", selection(state, "careerPosts", w.str("postId")))
                add("workSalary", selection(state, "careerSalaries", w.str("salaryId")))
            }
        }
        routes.on("/work/experience") { call ->
            state.obj("careerExperience").get(call.user().str("userId")) ?: JsonArray()
        }

        routes.on("/register/get-hot-city") { state.array("careerCities") }
        routes.on("/register/get-post") { call ->
            val city = city(state, call.require("city_id"))
            JsonArray().apply {
                postsOf(state, city).forEach { p ->
                    add(JsonObject().apply { addProperty("postId", p.str("id")!!.toInt()); addProperty("postName", p.str("value")) })
                }
            }
        }
        routes.on("/register/get-company") { call ->
            val name = call.param("name").orEmpty()
            val city = call.param("city_id")
            JsonArray().apply {
                objects(state, "careerCompanies")
                    .filter { it.str("companyName")!!.contains(name) && (city == null || it.str("cityId") == city) }
                    .forEach { c -> add(JsonObject().apply { addProperty("companyId", c.str("companyId")); addProperty("companyName", c.str("companyName")) }) }
            }
        }
        routes.on("/user/add-post") { call ->
            val user = call.user()
            addPosts(state, user, city(state, call.require("city_id")), call)
            null
        }
        routes.on("/user/first") { call ->
            val user = call.user()
            val city = city(state, call.require("city_id"))
            val company = company(state, call.require("company_id"))
            if (company.str("cityId") != city.str("cityId")) throw ApiError("400", "该企业不在所选城市")
            val express = express(call)
            applyCompany(state, user, company.str("companyId"), "1")
            addPosts(state, user, city, call)
            state.obj("careerExpress").add(user.str("userId"), express)
            null
        }
        routes.on("/user/apply") { call ->
            applyCompany(state, call.user(), call.require("company_id"), "1")
            null
        }
        routes.on("/user/express") { call ->
            val user = call.user()
            if (call.method == "POST") {
                state.obj("careerExpress").add(user.str("userId"), express(call))
                null
            } else {
                state.obj("careerExpress").get(user.str("userId"))
            }
        }
        routes.on("/user/relieve") { call ->
            val user = call.user()
            when (user.str("companyStatus")) {
                "2" -> user.addProperty("companyStatus", "3")
                "1", "3" -> throw ApiError("400", "您有正在审核的企业申请")
                else -> throw ApiError("400", "您还没有绑定企业")
            }
            null
        }
        routes.on("/general/personal-auth") { call -> personalAuth(state, call.user()) }
        routes.on("/h5/career/certificate") {
            val html = "<!DOCTYPE html><html><head><meta charset='utf-8'><title>特种作业证认证</title></head>" +
                "<body><h3>特种作业证认证</h3><p>请上传特种作业操作证正反面照片。</p></body></html>"
            Raw("text/html;charset=utf-8", html.toByteArray(Charsets.UTF_8))
        }
    }

    /**
     * Puts the user into a company: "1" an application to join (the company still has to accept), "2" bound at once
     * (the user accepted the company's invitation). Not while bound or while an application is open.
     */
    fun applyCompany(state: State, user: JsonObject, companyId: String?, status: String) {
        val company = company(state, companyId)
        when (user.str("companyStatus")) {
            "2" -> throw ApiError("400", "您已绑定企业，请先解除绑定")
            "1", "3" -> throw ApiError("400", "您有正在审核的企业申请")
        }
        user.addProperty("companyName", company.str("companyName"))
        user.addProperty("companyStatus", status)
    }

    private fun objects(state: State, key: String) = state.array(key).map { it.asJsonObject }

    private fun options(state: State, key: String) = JsonArray().apply {
        objects(state, key).forEach { o -> add(JsonObject().apply { addProperty("id", o.str("id")); addProperty("value", o.str("value")) }) }
    }

    private fun option(state: State, key: String, id: String?) =
        objects(state, key).firstOrNull { it.str("id") == id } ?: throw ApiError("400", if (key == "careerPosts") "请选择岗位" else "请选择薪资范围")

    /** Every option, the one with this id selected (ids as numbers). */
    private fun selection(state: State, key: String, id: String?) = JsonArray().apply {
        objects(state, key).forEach { o ->
            add(JsonObject().apply {
                addProperty("id", o.str("id")!!.toInt())
                addProperty("value", o.str("value"))
                addProperty("isSelected", o.str("id") == id)
            })
        }
    }

    private fun company(state: State, id: String?) =
        objects(state, "careerCompanies").firstOrNull { it.str("companyId") == id } ?: throw ApiError("400", "企业不存在")

    private fun city(state: State, id: String) =
        objects(state, "careerCities").firstOrNull { it.str("cityId") == id } ?: throw ApiError("400", "当前城市未开通")

    private fun postsOf(state: State, city: JsonObject) =
        objects(state, "careerPosts").filter { p -> p.getAsJsonArray("cityIds").any { it.asString == city.str("cityId") } }

    /** The user's work named by work_id (query). */
    private fun work(state: State, call: Call): JsonObject {
        val user = call.user()
        val id = call.require("work_id")
        return objects(state, "careerWorks").firstOrNull { it.str("workId") == id && it.str("userId") == user.str("userId") }
            ?: throw ApiError("404", "求职信息不存在")
    }

    private fun fillWork(state: State, call: Call, work: JsonObject) {
        val post = option(state, "careerPosts", call.param("post_id")).str("id")
        val salary = option(state, "careerSalaries", call.param("salary_id")).str("id")
        work.addProperty("postId", post)
        work.addProperty("salaryId", salary)
        work.addProperty("introduction", call.param("introduction").orEmpty())
    }

    /** Adds the posts of post_id (a list) in the city to the user's posts; each must be offered there. */
    private fun addPosts(state: State, user: JsonObject, city: JsonObject, call: Call) {
        val offered = postsOf(state, city).mapNotNull { it.str("id") }
        val ids = call.body.get("post_id")?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString }.orEmpty()
        if (ids.isEmpty() || ids.any { it !in offered }) throw ApiError("400", "请选择该城市开通的岗位")
        val all = state.obj("careerUserPosts")
        if (!all.has(user.str("userId"))) all.add(user.str("userId"), JsonArray())
        val mine = all.getAsJsonArray(user.str("userId"))
        for (id in ids) {
            if (mine.none { it.asJsonObject.str("postId") == id && it.asJsonObject.str("cityId") == city.str("cityId") }) {
                mine.add(JsonObject().apply { add("cityId", city.get("cityId")); addProperty("postId", id) })
            }
        }
    }

    /** recipients, phone and direction from the body, all required, the phone a mobile number. */
    private fun express(call: Call) = JsonObject().apply {
        addProperty("recipients", call.require("recipients"))
        val phone = call.require("phone")
        if (!Regex("1\\d{10}").matches(phone)) throw ApiError("400", "请填写正确的手机号")
        addProperty("phone", phone)
        addProperty("direction", call.require("direction"))
    }

    /** Real-person auth, the company and the certificate (h5), each with the status the app acts on. */
    private fun personalAuth(state: State, user: JsonObject) = JsonArray().apply {
        val (realStatus, realButton) = when (user.str("authReal")) {
            "1" -> 1 to "已认证"
            "-2" -> -2 to "查看原因"
            "-1" -> 0 to "已停用"
            else -> -1 to "去认证"
        }
        add(item("实人认证", "刷脸核验本人身份", "app", "real", realStatus, realButton, user.str("authRealMsg"), ""))
        val (companyStatus, companyButton) = when (user.str("companyStatus")) {
            "2" -> 1 to "已绑定"
            "1" -> 0 to "审核中"
            "3" -> 0 to "解绑中"
            else -> -3 to "添加企业"
        }
        add(item("企业认证", user.str("companyName").takeUnless { it.isNullOrEmpty() } ?: "绑定所在企业", "app", "company",
            companyStatus, companyButton, null, ""))
        val cert = state.obj("careerCertificateAuth")
        val mine = cert.getAsJsonObject("users").getAsJsonObject(user.str("userId"))
        val status = mine?.get("status")?.asInt ?: -1
        add(item(cert.str("name")!!, cert.str("explain")!!, "h5", "certificate", status,
            when (status) { 1 -> "已认证"; 0 -> "审核中"; -2 -> "查看原因"; else -> "去认证" }, mine?.str("authRealMsg"), cert.str("url")!!))
    }

    private fun item(name: String, explain: String, type: String, model: String, status: Int, button: String, msg: String?, url: String) =
        JsonObject().apply {
            addProperty("buttonName", button)
            addProperty("name", name)
            addProperty("explain", explain)
            addProperty("authRealMsg", msg)
            addProperty("icon", "")
            addProperty("type", type)
            addProperty("model", model)
            addProperty("status", status)
            addProperty("url", url)
        }
}
