package com.jalsarix.enjiaoyun.entity

/**
 * The user's orders.
 */
data class OrderIndexEntity(
    val data: List<DataBean>?
) : BaseEntity() {

    /**
     * orderStatus: 0 unpaid, 1 paid, 2 refunding, 3 refunded, 4 refund refused; invoiceStatus: 0 none,
     * 1 applied, 2 issued. iconColor is RRGGBB without '#'.
     */
    data class DataBean(
        val orderId: String,
        val orderNumber: String,
        val postName: String,
        val fee: String,
        val isInvoiceShow: Boolean,
        val invoiceStatus: Int,
        val iconText: String,
        val iconColor: String?,
        val orderStatus: Int,
        val orderTime: String,
        val payTime: String,
        val refundApplyTime: String,
        val refundTime: String
    )
}
