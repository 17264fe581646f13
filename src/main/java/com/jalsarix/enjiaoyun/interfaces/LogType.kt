/*
 * Shared string keys, event codes, request codes and authentication type numbers used across the
 * app.
 */
package com.jalsarix.enjiaoyun.interfaces

object LogType{
    const val refreshHome = "refreshHome"
    const val appIdChoose = "appIdChoose"
    const val refreshMessageCount = "refreshMessageCount"

    /**
     * Event codes are strings, not numbers, and are not declared in numeric order.
     */
    const val videoPlayStart = "3"
    const val videoSec = "2"
    const val videoPlayEnd = "4"
    const val videoTimeUpload = "8"
    const val liveStart = "5"
    const val liveEnd = "6"
    const val examLiveStart = "9"
    const val examLiveEnd = "10"
    const val other = "7"
    const val videoPlayError = "11"
    const val videoDocmentStudy = "12"
    const val enterVideoList = "13"     //进入视频列表
    const val outVideoList = "14"     //离开视频列表

    const val GO_File_VIEW = 1001

    /**
     * Result codes are strings: "-1" for cancel, "0" for not passed and "1" for passed.
     */
    const val baiDuCancel = "-1"
    const val baiDuAuthUnPass = "0"
    const val baiDuAuthPassed = "1"

    const val PHOTO_AUTH_REQUEST_CODE = 100
    const val BAIDU_AUTH_REQUEST_CODE = 1100

    const val realAuth = 0  //百度实名认证
    const val studyAuth = 1 //学习人脸认证
    /**
     * studyAuth and liveAuth are both 1, and examAuth and photoAuth are both 2, so a when over
     * these values treats each pair as one case.
     */
    const val liveAuth = 1  //授课人脸认证
    const val examAuth = 2  //考试人脸认证
    const val photoAuth = 2  //拍照
    const val baiDuAuth = 4
    const val silentPhotoAuth = 3  //静默拍照

    const val pay = "1"

}
