/*
 * Holds the string keys that name the message handlers shared between native code and web pages;
 * each constant's value is spelled exactly like its own name, so the constant and the literal are
 * interchangeable.
 */
package com.jalsarix.enjiaoyun.version

/**
 * js与H5通讯的方法key
 */
object JSBridgeHandlerName {

    // 打开学习中心的页面
    const val openStudyCenter = "openStudyCenter"

    const val openPublicPage = "openPublicPage"

    const val openPlatform = "openPlatform"

    // 支付成功后刷新学习页面
    const val payResultRefreshStudy = "payResultRefreshStudy"

    // 打开绑定企业页面
    const val openBindingCompany = "openBindingCompany"

    // 打开课程列表
    const val openCourseList = "openCourseList"

    // 打开登录页面
    const val openLoginPage = "openLoginPage"

    const val openBaiDuAuth = "openBaiDuAuth"

    const val authResult = "authResult"

    const val openCameraOrAlbum = "openCameraOrAlbum"

    const val openCamera = "openCamera"

    const val openBaiduRealPeople = "openBaiduRealPeople"

    const val openAuthIndex = "openAuthIndex"
}
