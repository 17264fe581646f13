/*
 * Calls the study task endpoint with a GET that has no parameters. It parses the reply into a
 * StudyStaskEntity, logs the raw reply, and forwards the entity through Api.handleResult to the
 * callback.
 */
package com.jalsarix.enjiaoyun.net

import android.util.Log
import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.StudyStaskEntity
import com.jalsarix.enjiaoyun.interfaces.Cback

internal class StudyTaskQuery(private val callBack: Cback<StudyStaskEntity>) : Runnable {
        override fun run() {
            try {
                // null is passed for the query map because this request carries no parameters.
                val response= OkHttpKit.connGet("https://api.learning.example/study/task",null)
                val entity: StudyStaskEntity= Gson().fromJson(response.toString(), StudyStaskEntity::class.java)
                Log.v("++++++studyTask",response.toString())
                Api.handleResult(entity,callBack)
            }catch (e:Exception){
                callBack.onErr("400", "数据格式错误")
            }
        }
}
