// Stand-in for smallbuer jsbridge's CallBackFunction (com.smallbuer.jsbridge.core): answers one page call.
package com.smallbuer.jsbridge.core

interface CallBackFunction {
    fun onCallBack(data: String?)
}
