/*
 * Calls Api methods directly with Cback callbacks and checks both the entities they return and the
 * changes they make to BackendRule's state. answer wraps a call, stores whatever the callback
 * delivers in an AtomicReference and waits until it is set. Success and error therefore come back
 * through one path, as the parsed entity or as an "errCode errorDesc" string. unanswered uses
 * reflection to invoke each Api method whose last parameter is a Cback, passing dummy arguments,
 * and lists those that report no error within three seconds. The first test runs it once against a
 * malformed server answer and once with the server closed.
 */
package com.jalsarix.enjiaoyun.tools

import com.jalsarix.enjiaoyun.BackendRule
import com.jalsarix.enjiaoyun.backend.Raw
import com.jalsarix.enjiaoyun.backend.str
import com.jalsarix.enjiaoyun.entity.AboutEntity
import com.jalsarix.enjiaoyun.entity.BannerEntity
import com.jalsarix.enjiaoyun.entity.BaseEntity
import com.jalsarix.enjiaoyun.entity.MangeIndexEntity
import com.jalsarix.enjiaoyun.entity.RecordIndexEntity
import com.jalsarix.enjiaoyun.entity.StsEntity
import com.jalsarix.enjiaoyun.entity.StudyCertificateEntity
import com.jalsarix.enjiaoyun.entity.StudyRecordEntity
import com.jalsarix.enjiaoyun.entity.UserInfoEntity
import com.jalsarix.enjiaoyun.entity.UserShareEntity
import com.jalsarix.enjiaoyun.entity.WorkIndexEntity
import com.jalsarix.enjiaoyun.interfaces.Cback
import com.jalsarix.enjiaoyun.net.Api
import com.jalsarix.enjiaoyun.version.entity.NewsTeacherEntity
import com.jalsarix.enjiaoyun.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.atomic.AtomicReference

/** Issue 11: the Api calls no screen makes, by family: each reaches the backend, which does the work. */
@RunWith(RobolectricTestRunner::class)
class ApiCallsTest {
    @get:Rule val backend = BackendRule()
    /**
     * A getter, so each read searches the current users array and sees changes made by earlier
     * calls.
     */
    private val user get() = backend.state.users.first { it.asJsonObject.str("userId") == "10001" }.asJsonObject

    /** Runs an Api call and waits for its answer: the parsed entity, or "code msg" on an error. */
    private fun <T> answer(call: (Cback<T>) -> Unit): Any {
        // The callback may run on another thread, so its value is stored in an AtomicReference
        // that waitFor polls.
        val got = AtomicReference<Any>()
        call(object : Cback<T> {
            override fun onSuccess(data: T) = got.set(data)
            // Errors come back as a String rather than an entity, so callers tell the two cases
            // apart with is or a cast.
            override fun onErr(errCode: String, errorDesc: String) = got.set("$errCode $errorDesc")
        })
        waitFor { got.get() != null }
        return got.get()
    }

    /**
     * Requests an SMS code, then reads the code the backend stored under the "type:mobile" key in
     * accountCaptchas. The !! fails the test if no code was stored.
     */
    private fun code(mobile: String, type: String): String {
        assertTrue(answer<BaseEntity> { Api.smsCode(mobile, type, it) } is BaseEntity)
        return backend.state.obj("accountCaptchas").str("$type:$mobile")!!
    }

    /** The calls (all but the log upload, which stays quiet) that give no error to their callback within 3 s. */
    private fun unanswered() = Api::class.java.declaredMethods
        .filter { it.parameterTypes.lastOrNull() == Cback::class.java && !it.name.startsWith("handleResult") && it.name != "uploadLog" }
        .filter { m ->
            val got = AtomicReference<String>()
            // Every parameter but the callback gets a dummy value: 1 for Int, 1L for Long and "1"
            // for anything else.
            val args = m.parameterTypes.dropLast(1).map { when (it) { Int::class.java -> 1; Long::class.java -> 1L; else -> "1" } }
            // Api is a Kotlin object, so that object itself is passed as the receiver of the
            // reflective call.
            m.invoke(Api, *args.toTypedArray(), object : Cback<Any> {
                override fun onSuccess(data: Any) = got.set("success")
                override fun onErr(errCode: String, errorDesc: String) = got.set("error")
            })
            // Polls every 10 ms for up to 3000 ms. Success and silence both count as unanswered,
            // and only "error" clears a method.
            val end = System.currentTimeMillis() + 3000
            while (got.get() == null && System.currentTimeMillis() < end) Thread.sleep(10)
            got.get() != "error"
        }.map { it.name }

    @Test fun everyCallTellsItsCallbackWhenTheAnswerCantBeReadOrNeverComes() {
        backend.loginAs()
        // an answer whose code isn't text
        backend.server.routes.handlers.replaceAll { _, _ -> { Raw("application/json", "{\"code\":[]}".toByteArray()) } }
        assertEquals(emptyList<String>(), unanswered())
        // no server: OkHttpKit's stand-in answer carries no code
        backend.server.close()
        assertEquals(emptyList<String>(), unanswered())
    }

    @Test fun profileCallsChangeTheUser() {
        // Before login, userShare reports 401 with the expired-login message.
        assertEquals("401 登录已过期，请重新登录", answer<UserShareEntity> { Api.userShare(it) })
        backend.loginAs()
        val share = (answer<UserShareEntity> { Api.userShare(it) } as UserShareEntity).data
        assertEquals("https://www.app.example/h5/invite?inviter=10001", share.url)
        assertEquals("关于我们", (answer<AboutEntity> { Api.getAboutUs(it) } as AboutEntity).data.title)

        answer<BaseEntity> { Api.modifyAvatar("https://api.training.example/static/account/new.png", it) }
        val info = answer<UserInfoEntity> { Api.getUserInfo(it) } as UserInfoEntity
        assertEquals("https://api.training.example/static/account/new.png", info.data.headPic)

        val code = code("13800000001", "3")
        assertTrue(answer<BaseEntity> { Api.modifyPassword(code, "newpass1", "newpass1", it) } is BaseEntity)
        assertEquals("newpass1", user.str("password"))

        val newCode = code("13900000009", "1")
        assertTrue(answer<BaseEntity> { Api.changeMobile("13900000009", newCode, it) } is BaseEntity)
        assertEquals("13900000009", user.str("mobile"))
    }

    @Test fun studyRecordsCertificatesAndTokens() {
        backend.loginAs()
        val all = (answer<StudyRecordEntity> { Api.getStudyRecord(it) } as StudyRecordEntity).data
        assertEquals(listOf("特种作业安全培训", "安全生产管理人员考核"), all.map { it.studyName })
        // The first record's details carry 2 pictures and 1 picture, in order.
        assertEquals(listOf(2, 1), all[0].detail.map { it.picture.size })
        val index = (answer<RecordIndexEntity> { Api.getIndexRecord(it) } as RecordIndexEntity).data
        assertEquals(listOf("101", "103"), index.map { it.studyId })
        val one = (answer<StudyRecordEntity> { Api.getIndexRecordDetail("103", it) } as StudyRecordEntity).data.single()
        assertEquals("第一章 安全管理制度", one.detail.single().courseName)

        // a certificate comes with a passed exam
        assertTrue((answer<StudyCertificateEntity> { Api.getStudyCertificate(it) } as StudyCertificateEntity).data.isEmpty())
        // Setting study 103 to status 6 makes getStudyCertificate return that study alone.
        backend.state.array("studies").map { it.asJsonObject }.first { it.str("studyId") == "103" }.addProperty("studyStatus", 6)
        val cert = (answer<StudyCertificateEntity> { Api.getStudyCertificate(it) } as StudyCertificateEntity).data.single()
        assertEquals("安全生产管理人员考核", cert.studyName)

        assertTrue((answer<StsEntity> { Api.getSts(it) } as StsEntity).data.securityToken.isNotEmpty())
    }

    @Test fun newsWorkAndManagementCalls() {
        val slides = (answer<BannerEntity> { Api.getNewsSlide(it) } as BannerEntity).data
        assertEquals("安全生产月活动启动", slides[0].title)
        assertEquals("35", (answer<NewsTeacherEntity> { Api.getNewsTeacher(it) } as NewsTeacherEntity).data)

        backend.loginAs()
        val works = (answer<WorkIndexEntity> { Api.getWorkIndex(it) } as WorkIndexEntity).data
        answer<BaseEntity> { Api.getWorkDelete(works[0].workId, it) }
        val left = (answer<WorkIndexEntity> { Api.getWorkIndex(it) } as WorkIndexEntity).data
        // Deleting the first work must leave the remaining works unchanged and in their original
        // order.
        assertEquals(works.drop(1), left)

        val managed = (answer<MangeIndexEntity> { Api.manageIndex(it) } as MangeIndexEntity).data
        val pushes = backend.state.array("managePushes").size()
        answer<BaseEntity> { Api.managePush(managed[0].studyId, it) }
        // managePush must add exactly one entry to managePushes.
        assertEquals(pushes + 1, backend.state.array("managePushes").size())
    }
}
