/*
 * Loads the study record list: a GET with no query, Gson parsing into StudyRecordEntity, then
 * Api.handleResult with callBack.
 */
package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.StudyRecordEntity
import com.jalsarix.enjiaoyun.interfaces.Cback

/**
 * Description:学习记录
 */
internal class GetStudyRecordTask (private val callBack: Cback<StudyRecordEntity>):Runnable{
    /**
     * Blocking GET with no parameters. Exceptions are caught and reported to callBack.
     */
    override fun run() {
        try {
            //请求
            val httpkitResult = OkHttpKit.connGet("https://api.learning-platform.example/study/record",null)
            // Gson skips JSON fields that StudyRecordEntity lacks and throws on malformed text,
            // which the catch turns into the 400 format error.
            val studyRecordEntity:StudyRecordEntity = Gson().fromJson(httpkitResult.toString(),StudyRecordEntity::class.java)
            Api.handleResult(studyRecordEntity,callBack)
        }catch (ignore:Exception){
            callBack.onErr("400", "数据格式错误")
        }
    }
}
