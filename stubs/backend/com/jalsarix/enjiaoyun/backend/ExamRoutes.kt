/* Backend stand-in (see BackendServer.kt): the paths of exams, exam plan, practice, and the exam monitor. */
package com.jalsarix.enjiaoyun.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID

/**
 * Seed (exam.json): "examPapers" (per course and type, "1" formal / "2" mock: time, pass mark, rule, notice,
 * whether a plan must be booked, the questions with their right answers), "examPlans" (bookable sessions),
 * "exercisesChapters" (practice questions per course and chapter). Kept as they happen: "examReservations",
 * "examSessions" (one per paper handed out, with its snapshots), "exercisesWrong" (the wrong-question book).
 * A course's exam stage is its studyStatus in "studies" (study.json): 4 take the exam, 5 retake; a formal
 * result moves it on.
 */
object ExamRoutes : Area {
    override fun register(routes: Routes, state: State) {
        state.onClose(ExamMonitor(state))

        routes.on("/exam/index") { call ->
            list(studiesOf(state, call.user()).filter { inExamStage(it) && paper(state, it.str("studyId"), "1") != null })
        }
        routes.on("/exam/simulation") { call ->
            list(studiesOf(state, call.user()).filter { it.get("studyStatus").asInt > 0 && paper(state, it.str("studyId"), "2") != null })
        }
        routes.on("/exam/notice") { call ->
            val user = call.user()
            val paper = formalPaper(state, user, call.require("study_id"))
            JsonObject().apply { addProperty("content", paper.str("notice")) }
        }
        routes.on("/plan/index") { call ->
            val study = study(state, call.user(), call.require("study_id"))
            JsonArray().apply {
                plansOf(state, study.str("studyId")).forEach { p ->
                    add(JsonObject().apply {
                        addProperty("planId", p.str("planId"))
                        addProperty("planTime", p.str("planTime"))
                    })
                }
            }
        }
        routes.on("/plan/reservation") { call ->
            val user = call.user()
            val studyId = study(state, user, call.require("study_id")).str("studyId")
            val plan = plansOf(state, studyId).firstOrNull { it.str("planId") == call.require("plan_id") }
                ?: throw ApiError("400", "考试计划不存在")
            if (reservation(state, user, studyId) != null) throw ApiError("400", "您已预约该课程的考试，请先取消原预约")
            val booked = state.array("examReservations").count { it.asJsonObject.str("planId") == plan.str("planId") }
            if (booked >= plan.get("seats").asInt) throw ApiError("400", "该场次已约满")
            state.array("examReservations").add(JsonObject().apply {
                addProperty("userId", user.str("userId"))
                addProperty("studyId", studyId)
                addProperty("planId", plan.str("planId"))
            })
            null
        }
        routes.on("/plan/cancel") { call ->
            val user = call.user()
            val studyId = study(state, user, call.require("study_id")).str("studyId")
            val r = reservation(state, user, studyId)
            if (r == null || r.str("planId") != call.require("plan_id")) throw ApiError("400", "您未预约该场次")
            state.array("examReservations").remove(r)
            null
        }
        routes.on("/exam/test") { call ->
            val user = call.user()
            val studyId = call.require("study_id")
            val type = if (call.param("type") == "1") "1" else "2"
            val paper = if (type == "1") formalPaper(state, user, studyId) else {
                val study = study(state, user, studyId)
                if (study.get("studyStatus").asInt <= 0) throw ApiError("400", "该课程暂不能模拟考试")
                paper(state, studyId, "2") ?: throw ApiError("400", "该课程没有模拟考试")
            }
            val now = Date()
            val session = JsonObject().apply {
                addProperty("studyUuid", UUID.randomUUID().toString().replace("-", ""))
                addProperty("userId", user.str("userId"))
                addProperty("studyId", studyId)
                addProperty("type", type)
                addProperty("startTime", SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now))
                addProperty("startMillis", now.time)
                addProperty("pictures", 0)
                addProperty("submitted", false)
            }
            state.array("examSessions").add(session)
            JsonObject().apply {
                addProperty("startTime", session.str("startTime"))
                addProperty("studyUuid", session.str("studyUuid"))
                addProperty("examTime", paper.get("examTime").asInt)
                add("examsRule", JsonObject().apply {
                    addProperty("mode", paper.get("mode").asInt)
                    addProperty("serviceProvider", paper.get("serviceProvider").asInt)
                })
                // A formal paper goes out without its answers; the mock one shows them while practising.
                add("questionList", JsonArray().apply {
                    paper.getAsJsonArray("questions").forEach { q ->
                        add(q.deepCopy().asJsonObject.apply { if (type == "1") remove("answers") })
                    }
                })
            }
        }
        routes.on("/exam/result") { call ->
            val user = call.user()
            val studyId = call.require("study_id")
            val type = if (call.param("type") == "1") "1" else "2"
            val session = state.array("examSessions").map { it.asJsonObject }.lastOrNull {
                it.str("userId") == user.str("userId") && it.str("studyId") == studyId && it.str("type") == type &&
                    it.str("startTime") == call.param("startTime") && it.get("submitted").asBoolean == false
            } ?: throw ApiError("400", "考试不存在或已交卷")
            val paper = paper(state, studyId, type)!!
            val questions = paper.getAsJsonArray("questions").map { it.asJsonObject }
            // One entry per question: ids and answers line up, each id once; empty fields are unanswered.
            val ids = call.param("questionIds").orEmpty().let { if (it.isEmpty()) emptyList() else it.split(",") }
            val answers = call.param("answers").orEmpty().let { if (ids.isEmpty()) emptyList() else it.split(",") }
            if (ids.size != answers.size) throw ApiError("400", "答案与题目数量不符")
            if (ids.toSet().size != ids.size) throw ApiError("400", "题目重复提交")
            var right = 0
            ids.forEachIndexed { i, id ->
                val q = questions.firstOrNull { it.str("questionId") == id } ?: throw ApiError("400", "题目不存在")
                if (answers[i].isNotEmpty() && answers[i] == q.str("answers")) right++
            }
            val score = if (questions.isEmpty()) 0 else Math.round(right * 100.0 / questions.size).toInt()
            val pass = score >= paper.get("passScore").asInt
            val seconds = (System.currentTimeMillis() - session.get("startMillis").asLong) / 1000
            session.addProperty("submitted", true)
            session.addProperty("score", score)
            val study = study(state, user, studyId)
            if (type == "1") {
                study.addProperty("studyStatus", if (pass) 6 else 5)
                study.addProperty("studyStatusName", if (pass) "考试通过" else "补考")
            }
            JsonObject().apply {
                addProperty("isPass", pass)
                addProperty("score", score.toString())
                addProperty("when", "${seconds / 60}分${seconds % 60}秒")
                addProperty("studyId", studyId)
                addProperty("studyName", study.str("studyName"))
                addProperty("isSign", paper.get("isSign")?.asInt ?: 0)
                addProperty("description", paper.str("description"))
            }
        }
        routes.on("/exam/silent-pictures") { call ->
            val user = call.user()
            val session = state.array("examSessions").map { it.asJsonObject }.firstOrNull {
                it.str("studyUuid") == call.require("study_uuid") && it.str("userId") == user.str("userId")
            } ?: throw ApiError("400", "考试不存在")
            if (session.get("submitted").asBoolean) throw ApiError("400", "考试已结束")
            try {
                java.util.Base64.getMimeDecoder().decode(call.require("picture"))
            } catch (e: IllegalArgumentException) {
                throw ApiError("400", "图片格式错误")
            }
            session.addProperty("pictures", session.get("pictures").asInt + 1)
            null
        }
        routes.on("/exercises/index") { call ->
            list(studiesOf(state, call.user()).filter { it.get("studyStatus").asInt > 0 && chaptersOf(state, it.str("studyId")).isNotEmpty() })
        }
        routes.on("/exercises/chapter") { call ->
            val study = study(state, call.user(), call.require("study_id"))
            JsonArray().apply {
                chaptersOf(state, study.str("studyId")).forEach { c ->
                    add(JsonObject().apply {
                        addProperty("courseId", c.str("courseId"))
                        addProperty("courseName", c.str("courseName"))
                    })
                }
            }
        }
        routes.on("/exercises/list") { call ->
            val user = call.user()
            val studyId = study(state, user, call.require("study_id")).str("studyId")
            val courseId = call.param("course_id").orEmpty()
            val all = chaptersOf(state, studyId).flatMap { it.getAsJsonArray("questions").map { q -> q.asJsonObject } }
            // No chapter: the user's wrong questions of the course (wrong-question practice).
            val questions = if (courseId.isEmpty()) {
                val wrong = wrongOf(state, user, studyId).map { it.str("questionId") }
                all.filter { it.str("questionId") in wrong }
            } else {
                chaptersOf(state, studyId).firstOrNull { it.str("courseId") == courseId }
                    ?.getAsJsonArray("questions")?.map { it.asJsonObject } ?: throw ApiError("400", "章节不存在")
            }
            JsonObject().apply { add("questionList", JsonArray().apply { questions.forEach { add(it) } }) }
        }
        routes.on("/exercises/mistake") { call ->
            val user = call.user()
            val studyId = study(state, user, call.require("study_id")).str("studyId")
            val questionId = call.require("question_id")
            if (chaptersOf(state, studyId).none { c -> c.getAsJsonArray("questions").any { it.asJsonObject.str("questionId") == questionId } }) {
                throw ApiError("400", "题目不存在")
            }
            // "2" a wrong answer goes into the wrong-question book, "1" a right one takes it out.
            val entry = wrongOf(state, user, studyId).firstOrNull { it.str("questionId") == questionId }
            when (call.require("type")) {
                "2" -> if (entry == null) state.array("exercisesWrong").add(JsonObject().apply {
                    addProperty("userId", user.str("userId"))
                    addProperty("studyId", studyId)
                    addProperty("questionId", questionId)
                })
                "1" -> if (entry != null) state.array("exercisesWrong").remove(entry)
                else -> throw ApiError("400", "type错误")
            }
            null
        }
        routes.on("/exercises/wrong-question") { call ->
            val user = call.user()
            list(studiesOf(state, user).filter { wrongOf(state, user, it.str("studyId")).isNotEmpty() })
        }
    }

    /** Courses as the lists read them: studyId, studyName. */
    private fun list(studies: List<JsonObject>) = JsonArray().apply {
        studies.forEach { s ->
            add(JsonObject().apply {
                addProperty("studyId", s.str("studyId"))
                addProperty("studyName", s.str("studyName"))
            })
        }
    }

    private fun studiesOf(state: State, user: JsonObject) =
        state.array("studies").map { it.asJsonObject }.filter { it.str("userId") == user.str("userId") }

    private fun study(state: State, user: JsonObject, studyId: String) =
        studiesOf(state, user).firstOrNull { it.str("studyId") == studyId } ?: throw ApiError("400", "课程不存在")

    private fun inExamStage(study: JsonObject) = study.get("studyStatus").asInt in 4..5

    private fun paper(state: State, studyId: String?, type: String) = state.array("examPapers").map { it.asJsonObject }
        .firstOrNull { it.str("studyId") == studyId && it.str("type") == type }

    /** The formal paper, if the user may sit it now: the course is in its exam stage, and a plan booked where needed. */
    private fun formalPaper(state: State, user: JsonObject, studyId: String): JsonObject {
        val study = study(state, user, studyId)
        val paper = paper(state, studyId, "1") ?: throw ApiError("400", "该课程没有考试")
        if (!inExamStage(study)) throw ApiError("400", "您暂无考试权限")
        if (paper.get("needPlan").asBoolean && reservation(state, user, studyId) == null) {
            throw ApiError("400", "请先预约考试计划")
        }
        return paper
    }

    private fun plansOf(state: State, studyId: String?) =
        state.array("examPlans").map { it.asJsonObject }.filter { it.str("studyId") == studyId }

    private fun reservation(state: State, user: JsonObject, studyId: String?) = state.array("examReservations")
        .map { it.asJsonObject }.firstOrNull { it.str("userId") == user.str("userId") && it.str("studyId") == studyId }

    private fun chaptersOf(state: State, studyId: String?) =
        state.array("exercisesChapters").map { it.asJsonObject }.filter { it.str("studyId") == studyId }

    private fun wrongOf(state: State, user: JsonObject, studyId: String?) = state.array("exercisesWrong")
        .map { it.asJsonObject }.filter { it.str("userId") == user.str("userId") && it.str("studyId") == studyId }
}
