package com.jalsarix.enjiaoyun.entity

/**
 * Alipay's result string `resultStatus={9000};result={...};memo={...}` split into its parts; a
 * part that is missing stays null. A value may itself hold ';' or braces.
 */
class PayResult(rawResult: String?) {
    var resultStatus: String? = null
        private set
    var result: String? = null
        private set
    var memo: String? = null
        private set

    init {
        if (rawResult != null) {
            for (m in PART.findAll(rawResult)) {
                when (m.groupValues[1]) {
                    "resultStatus" -> resultStatus = m.groupValues[2]
                    "result" -> result = m.groupValues[2]
                    "memo" -> memo = m.groupValues[2]
                }
            }
        }
    }

    override fun toString(): String {
        return "resultStatus={$resultStatus};memo={$memo};result={$result}"
    }

    private companion object {
        val PART = Regex("(resultStatus|result|memo)=\\{(.*?)\\}(?=;(?:resultStatus|result|memo)=\\{|;?\\s*$)",
            RegexOption.DOT_MATCHES_ALL)
    }
}
