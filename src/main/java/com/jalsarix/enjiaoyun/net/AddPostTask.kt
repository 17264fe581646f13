/*
 * Registers a set of posts for a city. run splits the comma-separated postId into a list and wraps
 * it with cityId in RequestAddPost. It serializes that with Gson into a JSONObject, posts it, and
 * passes the parsed BaseEntity with callBack to Api.handleResult.
 */
package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.BaseEntity
import com.jalsarix.enjiaoyun.entity.RequestAddPost
import com.jalsarix.enjiaoyun.interfaces.Cback

import org.json.JSONObject

internal class AddPostTask(postId: String, cityId: String, callBack: Cback<BaseEntity>) :
    Runnable {
    private var postId: String? = null
    private var cityId: String? = null
    private var callBack: Cback<BaseEntity>? = null

    init {
        this.postId = postId
        this.cityId = cityId
        this.callBack = callBack
    }

    /**
     * A network or Gson failure is caught and reaches callBack as onErr("400", "数据格式错误").
     */
    override fun run() {
        try {
            val postsStr: String = postId!!
            // Splitting keeps empty pieces: "3,7" gives ["3", "7"], "3,,7" gives ["3", "", "7"],
            // and an empty postId gives a one-element list holding an empty string.
            val posts: List<String> = postsStr.split(",")
            val addPost = RequestAddPost()
            addPost.city_id = cityId
            addPost.post_id = posts
            val jsonParms = JSONObject(Gson().toJson(addPost))
            val result =
                OkHttpKit.connPost("https://api.training.example/user/add-post", jsonParms)
            val entity = Gson().fromJson(
                result.toString(),
                BaseEntity::class.java
            )
            Api.handleResult(entity, callBack!!)
        } catch (e: Exception) {
            callBack!!.onErr("400", "数据格式错误")
        }
    }
}
