/*
 * Runs four Robolectric tests, each against a fresh BackendRule, of work that leaves the app: the
 * push alias and notification taps, sharing to WeChat, uploads to the object store and downloads
 * from a URL. Each test starts the app's own code, which finishes asynchronously, and then polls
 * with waitFor until a callback, log line, started intent or stored value appears. Only then does
 * it assert. The share and upload tests use local helpers that each build a new dialog or
 * OssService on every call, so a refused attempt and an accepted one run back to back in one test.
 */
package com.jalsarix.enjiaoyun.tools

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import cn.jpush.android.api.JPushInterface
import com.jalsarix.enjiaoyun.BackendRule
import com.jalsarix.enjiaoyun.R
import com.jalsarix.enjiaoyun.activity.AddClassManageActivity
import com.jalsarix.enjiaoyun.activity.LoginActivity
import com.jalsarix.enjiaoyun.activity.MainActivity
import com.jalsarix.enjiaoyun.dialog.ShareDialog
import com.jalsarix.enjiaoyun.entity.OssTokenEntity
import com.jalsarix.enjiaoyun.interfaces.Cback
import com.jalsarix.enjiaoyun.manage.NumericAddressShadow
import com.jalsarix.enjiaoyun.net.Api
import com.jalsarix.enjiaoyun.utils.DownloadUtil
import com.jalsarix.enjiaoyun.utils.OssService
import com.jalsarix.enjiaoyun.waitFor
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.util.concurrent.atomic.AtomicReference

/** Issue 11: push, share, and files going up to the object store and down from a URL. */
@RunWith(RobolectricTestRunner::class)
class PushShareFilesTest {
    /**
     * JUnit creates a new test instance for each test method, so every test gets its own rule
     * instance.
     */
    @get:Rule val backend = BackendRule()
    /**
     * This is a getter rather than a stored value, so each read returns the application of the
     * test that is currently running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The share dialog uses this as its image, and the download test uses it as its source; that
     * test fetches the same URL again to compare bytes.
     */
    private val image = "https://api.learnapp.example/static/home/banner.png"

    @Test fun loginSetsThePushAliasAndAnOpenedNotificationStartsMain() {
        // Clearing the alias first means the wait below can only pass once this login sets the
        // alias again, not on a value left over from earlier.
        JPushInterface.deleteAlias(app, 0)
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.tv_old_mobile).setText("13800000001")
        login.findViewById<EditText>(R.id.et_login_pass).setText("abc12345")
        login.findViewById<CheckBox>(R.id.checkBox).isChecked = true
        login.findViewById<View>(R.id.tv_account_login).performClick()
        // Login sets the alias off the click's own call stack, so the test polls for it instead of
        // checking it once.
        waitFor { JPushInterface.alias == "10001" }

        // the push service's broadcast when the user taps a notification
        app.sendBroadcast(Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").addCategory(app.packageName)
            .putExtra("cn.jpush.android.ALERT", "您有新的学习任务").putExtra("cn.jpush.android.EXTRA", "{\"page\":\"2\"}"))
        // Idling the main looper lets the receiver handle the broadcast and start its activity
        // before the queue is read.
        shadowOf(Looper.getMainLooper()).idle()
        // The sequence pulls started intents until the first null, so it drains the whole queue,
        // including whatever login itself started. single then fails unless exactly one of those
        // intents carries the alert extra.
        val main = generateSequence { shadowOf(app).nextStartedActivity }.single { it.hasExtra("cn.jpush.android.ALERT") }
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals("您有新的学习任务", main.getStringExtra("cn.jpush.android.ALERT"))
        assertEquals("{\"page\":\"2\"}", main.getStringExtra("cn.jpush.android.EXTRA"))
        // Android requires FLAG_ACTIVITY_NEW_TASK when a non-Activity context, such as a
        // receiver's, starts an activity.
        assertTrue(main.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    @Config(shadows = [LosslessPngShadow::class])
    @Test fun shareDialogSendsTheImageToWeChat() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Each call shows a new dialog and idles so its view exists. It then clicks the given
        // button and idles again so the click's work runs. Finally it checks that the dialog
        // removed itself from the fragment manager.
        fun share(button: Int) {
            val d = ShareDialog.newInstance(image, "安全培训结业", "我已完成培训")
            d.show(host.supportFragmentManager, "share")
            shadowOf(Looper.getMainLooper()).idle()
            d.v.findViewById<View>(button).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(host.supportFragmentManager.fragments.none { it is ShareDialog })
        }
        // no WeChat on the device: the SDK refuses the request
        share(R.id.share_weixin)
        // The SDK reports the refusal only in its log under this tag, so the test polls the log.
        waitFor { ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").any { it.msg.contains("signature check failed") } }

        // WeChat installed: the request goes to it, with the downloaded image, for the moments
        val signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE")
            .apply { isAccessible = true }.get(null) as String
        // This registers a package under the WeChat package name in Robolectric's package manager.
        // The ApplicationInfo is set so that lookups reading it get an object rather than null.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            signatures = arrayOf(Signature(signature))
            applicationInfo = ApplicationInfo().apply { packageName = "com.tencent.mm" }
        })
        share(R.id.share_pyq)
        var sent: Intent? = null
        // Each poll takes one intent off the started queue, so other activities started along the
        // way are skipped. The loop stops on the first intent whose component is in the WeChat
        // package.
        waitFor { sent = shadowOf(app).nextStartedActivity; sent?.component?.packageName == "com.tencent.mm" }
        // fromBundle rebuilds the request from the extras the SDK packed into the intent, so its
        // fields can be compared with what the dialog was given.
        val req = SendMessageToWX.Req().apply { fromBundle(sent!!.extras) }
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene)
        assertEquals("安全培训结业", req.message.title)
        assertEquals("我已完成培训", req.message.description)
        // Non-empty image data shows the image at the URL was downloaded and attached, not just
        // referenced.
        assertTrue((req.message.mediaObject as WXImageObject).imageData.isNotEmpty())
        assertTrue(req.message.thumbData.isNotEmpty())
    }

    @Config(shadows = [NumericAddressShadow::class])
    @Test fun ossUploadsWithTheStsTokenAndReportsARefusal() {
        // Fetching the STS token needs a logged-in user.
        backend.loginAs()
        val token = AtomicReference<OssTokenEntity>()
        Api.getOSStoken(object : Cback<OssTokenEntity> {
            override fun onSuccess(data: OssTokenEntity) = token.set(data)
            override fun onErr(errCode: String, errorDesc: String) = throw AssertionError(errorDesc)
        })
        waitFor { token.get() != null }
        val file = File(app.cacheDir, "notice.txt").apply { writeText("班前会通知") }
        // Each call builds a new client from the token's key id and security token, but with the
        // secret passed in, so one attempt can be made to sign wrongly. The result string is "ok
        // <key>" on success or "err <code>" on failure.
        fun upload(secret: String): String {
            val t = token.get().data
            val result = AtomicReference<String>()
            OssService(app, AddClassManageActivity.OSS_ENDPOINT, AddClassManageActivity.OSS_BUCKET, t.accessKeyId, secret, t.securityToken).apply {
                initOSSClient()
                progressCallback = object : OssService.ProgressCallback {
                    override fun onSuccess(data: String) = result.set("ok $data")
                    override fun onErr(errCode: String?, errorDesc: String?) = result.set("err $errCode")
                    override fun onProgressCallback(progress: Int) {}
                }
                beginUpload(file.name, file.path)
            }
            waitFor { result.get() != null }
            return result.get()
        }
        // A wrong secret gives a request the store refuses, and the error code comes back through
        // onErr.
        assertEquals("err SignatureDoesNotMatch", upload("not-the-secret"))
        val key = upload(token.get().data.accessKeySecret).removePrefix("ok ")
        // The stored key is 32 lowercase hex characters followed by the local file's extension.
        // For notice.txt that is 32 hex digits plus ".txt", not the local name.
        assertTrue(key.matches(Regex("[0-9a-f]{32}\\.txt")))
        // The object is read back with a plain unsigned GET on endpoint/bucket/key, to prove the
        // upload stored the file's text.
        val stored = okhttp3.OkHttpClient().newCall(okhttp3.Request.Builder()
            .url("${AddClassManageActivity.OSS_ENDPOINT}/${AddClassManageActivity.OSS_BUCKET}/$key").build()).execute()
        assertEquals("班前会通知", stored.body()!!.string())
    }

    @Test fun downloadSavesTheFileWithItsProgress() {
        val done = AtomicReference<Any>()
        var progress = 0
        val dir = File(app.filesDir, "download").path
        DownloadUtil.get().download(image, dir, "banner.png", object : DownloadUtil.OnDownloadListener {
            // done holds either the File or the Exception, so the cast below throws and fails the
            // test if the download reported a failure.
            override fun onDownloadSuccess(file: File) = done.set(file)
            override fun onDownloading(p: Int) { progress = p }
            override fun onDownloadFailed(e: Exception) = done.set(e)
        })
        waitFor { done.get() != null }
        val file = done.get() as File
        assertEquals(File(dir, "banner.png"), file)
        // The URL is fetched a second time, directly, so the saved file can be compared byte for
        // byte with what the server serves.
        val served = okhttp3.OkHttpClient().newCall(okhttp3.Request.Builder().url(image).build()).execute().body()!!.bytes()
        assertTrue(served.contentEquals(file.readBytes()))
        // progress keeps only the last value reported, which must be 100 once the download
        // completes.
        assertEquals(100, progress)
    }
}
