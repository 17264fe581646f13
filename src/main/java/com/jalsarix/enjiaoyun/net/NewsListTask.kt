/*
 * Fetches one page of news/list by GET, with pageNo sent as the page parameter, parses it into
 * NewsList with Gson and passes it with callBack to Api.handleResult.
 */
package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.NewsList
import com.jalsarix.enjiaoyun.interfaces.Cback

internal class NewsListTask(private val pageNo: String, private val callBack: Cback<NewsList>) : Runnable {
    override fun run() {
        try {
            var params = LinkedHashMap<String, String>()
            // pageNo is passed as given, with no check on its value.
            params.put("page", pageNo)
            var obj = OkHttpKit.connGet("https://api.learnapp.example/news/list", params);
            val entity = Gson().fromJson<NewsList>(obj.toString(), NewsList::class.java)
            Api.handleResult(entity, callBack);
        } catch (t: Exception) {
            callBack.onErr("400", "数据格式错误")
        }
    }

}
