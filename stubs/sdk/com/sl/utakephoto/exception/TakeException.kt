// Stand-in for utakephoto's TakeException (com.sl.utakephoto.exception): why taking or picking a photo failed.
package com.sl.utakephoto.exception

class TakeException(message: String, cause: Throwable? = null) : Exception(message, cause)
