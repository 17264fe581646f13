/*
 * Fetches exercises/wrong-question by GET without parameters, parses the response text with Gson
 * into CuoTiLianxiEntity and passes it with callBack to Api.handleResult.
 */
package com.jalsarix.enjiaoyun.net

import com.google.gson.Gson
import com.jalsarix.enjiaoyun.entity.CuoTiLianxiEntity
import com.jalsarix.enjiaoyun.interfaces.Cback

internal class ExercisesWrongTask(private val callBack: Cback<CuoTiLianxiEntity>) : Runnable {
    override fun run() {
        try {
            var obj = OkHttpKit.connGet("https://api.learnapp.example/exercises/wrong-question", null);
            var entity = Gson().fromJson<CuoTiLianxiEntity>(obj.toString(), CuoTiLianxiEntity::class.java)
            Api.handleResult(entity,callBack);
        } catch (t: Exception) {
            // Any exception from the request, the parsing or handleResult lands here.
            callBack.onErr("","")
        }
    }

}
