// Stand-in for JAnalytics' PurchaseEvent (cn.jiguang.analytics.android.api): one purchase to report.
package cn.jiguang.analytics.android.api

/** Built with chained setters; the values are readable once the event is recorded. */
class PurchaseEvent {
    var goodsId: String? = null
        private set
    var goodsName: String? = null
        private set
    var price = 0.0
        private set
    var success = false
        private set
    var currency: Currency? = null
        private set
    var goodsCount = 0
        private set

    fun setPurchaseGoodsid(goodsId: String?) = apply { this.goodsId = goodsId }

    fun setPurchaseGoodsname(goodsName: String?) = apply { this.goodsName = goodsName }

    fun setPurchasePrice(price: Double) = apply { this.price = price }

    fun setPurchaseSuccess(success: Boolean) = apply { this.success = success }

    fun setPurchaseCurrency(currency: Currency) = apply { this.currency = currency }

    fun setPurchaseGoodsCount(goodsCount: Int) = apply { this.goodsCount = goodsCount }
}
