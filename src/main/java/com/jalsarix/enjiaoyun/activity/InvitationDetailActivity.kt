/*
 * Shows one message opened from a list and, for some messages, lets the user accept or reject it.
 * initViews reads the "type" and "detail" extras, then getMessageDetail fetches the full message
 * and fills the title, content and time views. The loaded response is kept in messageEntity, and
 * its id is what getMessageAgree later sends when clickButton sees a tap on accept ("1") or reject
 * ("0"). Each successful detail load posts to LiveEventBus so subscribers can refresh the message
 * count. Network results arrive through Cback callbacks, and their UI work runs inside
 * runOnUiThread.
 */
package com.jalsarix.enjiaoyun.activity

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalsarix.enjiaoyun.R
import com.jalsarix.enjiaoyun.base.BaseActivity
import com.jalsarix.enjiaoyun.entity.BaseEntity
import com.jalsarix.enjiaoyun.entity.MessageDetailEntity
import com.jalsarix.enjiaoyun.entity.SystemMessageEntity
import com.jalsarix.enjiaoyun.interfaces.Cback
import com.jalsarix.enjiaoyun.net.Api

class InvitationDetailActivity : BaseActivity() {
    /**
     * Summary item passed in from the list screen; only its id is used, as the key for the detail
     * request.
     */
    private var detail: SystemMessageEntity.DataBean.ListBean? = null
    /**
     * Set only when a detail response has non-null data; getMessageAgree reads its id for the
     * accept or reject request.
     */
    var messageEntity: MessageDetailEntity? = null
    /**
     * Overwritten in initViews from the intent, so this default applies only until then.
     */
    private var type = "1"
    override fun initViews() {
        setContentView(R.layout.activity_invitation_detail)
        val tvTitle = findViewById<TextView>(R.id.tvTitle)
        tvTitle.text = "消息"
        // The !! throws if the launching intent has no "type" string extra.
        type = intent.getStringExtra("type")!!
        // The intent must carry a serialized ListBean under "detail" for this cast to succeed.
        detail = intent.getSerializableExtra("detail") as SystemMessageEntity.DataBean.ListBean
        if (detail != null) {
            getMessageDetail()
        }
    }

    /**
     * The two invitation buttons map to the action codes sent to the server: tv_invit_ty sends "1"
     * and tv_invit_jj sends "0".
     */
    override fun clickButton(v: View) {
        when (v.id) {
            R.id.iv_back -> {
                finish()
            }

            R.id.tv_invit_ty -> {
                getMessageAgree("1")
            }

            R.id.tv_invit_jj -> {
                getMessageAgree("0")
            }
        }
    }

    /**
     * On success it shows a toast and closes the screen. On error it shows the server's
     * description and stays open, so the user can tap again.
     */
    private fun getMessageAgree(action: String) {
        showProgessDialog(false)
        val id = messageEntity?.data?.id
        Api.getMessageAgree(id.toString(), action, object : Cback<BaseEntity> {
            override fun onSuccess(data: BaseEntity) {
                runOnUiThread {
                    dialogCancel()
                    showMessage("操作成功")
                    finish()
                }
            }

            override fun onErr(errCode: String, errorDesc: String) {
                runOnUiThread {
                    dialogCancel()
                    showMessage(errorDesc)
                }
            }
        })
    }

    // type "1" loads a system message; any other type loads a message that may offer accept/reject
    private fun getMessageDetail() {
        showProgessDialog(false)
        // Both branches fill the same views and differ only in the endpoint and in how the
        // operation row is shown.
        if (type == "1") {
            Api.getSystemDetail(detail?.id.toString(), object : Cback<MessageDetailEntity> {
                override fun onSuccess(data: MessageDetailEntity) {
                    runOnUiThread {
                        dialogCancel()
                        if (data.data != null) {
                            messageEntity = data
                            findViewById<TextView>(R.id.tv_message_name).text =
                                data.data?.title
                            findViewById<TextView>(R.id.tv_message_content).text =
                                data.data?.content
                            findViewById<TextView>(R.id.tv_message_time).text =
                                data.data?.create_at
                            // In this branch the accept and reject row is hidden on every
                            // successful response that has data.
                            findViewById<LinearLayout>(R.id.layout_operation).visibility =
                                View.GONE
                        }
                        // Posted after every successful response, even one whose data is null.
                        LiveEventBus.get<Any>("refreshMessageCount")
                            .post("通知更新消息数量")
                    }
                }

                // On failure only the progress dialog is dismissed; no error text is shown and the
                // views stay empty.
                override fun onErr(errCode: String, errorDesc: String) {
                    runOnUiThread {
                        dialogCancel()
                    }
                }
            })
        } else {
            Api.getMessageDetail(detail?.id.toString(), object : Cback<MessageDetailEntity> {
                override fun onSuccess(data: MessageDetailEntity) {
                    runOnUiThread {
                        dialogCancel()
                        if (data.data != null) {
                            messageEntity = data
                            findViewById<TextView>(R.id.tv_message_name).text =
                                data.data?.title
                            findViewById<TextView>(R.id.tv_message_content).text =
                                data.data?.content
                            findViewById<TextView>(R.id.tv_message_time).text =
                                data.data?.create_at
                            // The row is shown only when isOperation is true; the !! throws if
                            // that flag is null.
                            if (data.data != null && data.data?.isOperation!!) {
                                findViewById<LinearLayout>(R.id.layout_operation).visibility =
                                    View.VISIBLE
                            } else {
                                findViewById<LinearLayout>(R.id.layout_operation).visibility =
                                    View.GONE
                            }
                        }
                        LiveEventBus.get<Any>("refreshMessageCount")
                            .post("通知更新消息数量")
                    }
                }

                // As in the other branch, a failure just dismisses the dialog without any message.
                override fun onErr(errCode: String, errorDesc: String) {
                    runOnUiThread {
                        dialogCancel()
                    }
                }
            })
        }

    }
}
