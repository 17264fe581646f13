// Stand-in for Aliyun VOD player 3.x's AliyunVidSts (com.aliyun.vodplayer.media): a VOD video id with temporary STS credentials.
package com.aliyun.vodplayer.media

class AliyunVidSts {
    var vid: String? = null
    var acId: String? = null
    var akSceret: String? = null
    var securityToken: String? = null
}
