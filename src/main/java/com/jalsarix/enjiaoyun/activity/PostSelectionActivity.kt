/*
 * Lets the user pick one or more job posts offered in a city passed in by the caller, then either
 * adds them directly or moves on to choosing companies. The posts are loaded for the city's id and
 * shown in a ChooseMoneyLayout, whose check listener keeps the selection map in step with the
 * checked items. Pressing next joins the selected post ids into a comma list. The "add" extra then
 * decides whether that list goes to Api.addPost, closing the screen on success, or is passed with
 * the city to SelectCompanyListActivity.
 */
package com.jalsarix.enjiaoyun.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.jalsarix.enjiaoyun.R
import com.jalsarix.enjiaoyun.base.BaseActivity
import com.jalsarix.enjiaoyun.entity.BaseEntity
import com.jalsarix.enjiaoyun.entity.HotCityEntity
import com.jalsarix.enjiaoyun.entity.RegPostEntity
import com.jalsarix.enjiaoyun.interfaces.Cback
import com.jalsarix.enjiaoyun.net.Api
import com.jalsarix.enjiaoyun.view.ChooseMoneyLayout

class PostSelectionActivity : BaseActivity() {

    /**
     * Maps selected post id to post name. Checking a post again overwrites its entry and
     * unchecking removes it, so each id appears once. As a mutableMapOf, it keeps ids in the order
     * they were first checked.
     */
    var selectPost = mutableMapOf<Int, String>()

    /**
     * Set in initViews from the "city" extra, which must be present. addPost and getJobPost read
     * its cityId, so they run only after initViews.
     */
    lateinit var cityEntity: HotCityEntity.DataBean

    /**
     * Any non-empty "add" extra makes next add the posts instead of opening the company list; a
     * missing extra reads as empty.
     */
    private var isAdd = ""

    override fun initViews() {
        setContentView(R.layout.activity_post_selection)
        cityEntity = intent.getSerializableExtra("city") as HotCityEntity.DataBean
        isAdd = intent.getStringExtra("add") ?: ""

        findViewById<TextView>(R.id.tv_post_city).text = "（${cityEntity.cityName}）"
        getJobPost()
    }

    override fun clickButton(v: View) {
        when (v.id) {
            R.id.back -> {
                finish()
            }
            R.id.tv_post_selection_next -> {
                // Appends "id," for each selected post, e.g. ids 3 and 7 give "3,7," before the
                // trailing comma is cut below.
                var postIds = "";
                selectPost.forEach {
                    postIds += "${it.key},";
                }
                if (postIds.isEmpty()){
                    showMessage("请选择岗位");
                    return;
                }
                // Reached only when at least one id was appended, so there is always a trailing
                // comma to drop: "3,7," becomes "3,7".
                postIds = postIds.substring(0,postIds.length -1);
                if (isAdd.isNotEmpty()){
                    addPost(postIds);
                }else{
                    // The whole city entity is passed under the "city_id" key, not just its id.
                    startActivity(Intent(context, SelectCompanyListActivity::class.java)
                        .putExtra("post_id", postIds)
                        .putExtra("city_id", cityEntity))
                }
            }
        }
    }

    private fun addPost(post_id: String){
        showProgessDialog(true);

        Api.addPost(cityEntity.cityId.toString(),post_id,object : Cback<BaseEntity> {
            override fun onSuccess(data: BaseEntity) {
                runOnUiThread {
                    dialogCancel();
                    showMessage("岗位添加成功");
                    // The screen closes only after the server accepts the posts; on error it stays
                    // open with the selection intact.
                    finish()
                }
            }

            override fun onErr(errCode: String, errorDesc: String) {
                runOnUiThread {
                    dialogCancel();
                    showErrMsg(errCode, errorDesc);
                }
            }

        })
    }


    private fun getJobPost() {
        showProgessDialog(true)
        Api.getRegPost(cityEntity.cityId.toString(), object : Cback<RegPostEntity> {
            override fun onSuccess(data: RegPostEntity) {
                runOnUiThread {
                    dialogCancel()
                    // When the response has no data, the layout stays empty and no listener is
                    // set, so nothing can be selected.
                    data.data?.let {
                        findViewById<ChooseMoneyLayout>(R.id.reg_chose_post).setMoneyData(it)
                        findViewById<ChooseMoneyLayout>(R.id.reg_chose_post)
                            .setOnChoseMoneyListener(object :
                                ChooseMoneyLayout.onChoseMoneyListener {
                                override fun chooseMoney(
                                    position: Int,
                                    checked: Boolean,
                                    post: RegPostEntity.DataBean
                                ) {
                                    // The position is not used; the selection is tracked by the
                                    // post's id.
                                    if (checked) {
                                        selectPost[post.postId] = post.postName;
                                    } else {
                                        selectPost.remove(post.postId);
                                    }
                                }

                            })
                    }

                }
            }

            override fun onErr(errCode: String, errorDesc: String) {
                runOnUiThread {
                    dialogCancel();
                    showErrMsg(errCode, errorDesc);
                }
            }

        });
    }
}
