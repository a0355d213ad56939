// Stand-in for the payment gateway's Android SDK (pgsdkv4, billing: not served, not rebuilt). It opens its own screen,
// which answers "null", the gateway's unpaid answer, unless a test's own call (payNextWith) made the next payment.
package com.test.pg.secure.pgsdkv4

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import org.json.JSONObject

object PGConstants {
    const val REQUEST_CODE = 10999
    const val PAYMENT_RESPONSE = "payment_response"
}

/** What a payment is for and who pays, as the app fills it in. */
class PaymentParams {
    var aPiKey: String? = null
    var amount: String? = null
    var email: String? = null
    var name: String? = null
    var phone: String? = null
    var orderId: String? = null
    var currency: String? = null
    var description: String? = null
    var city: String? = null
    var state: String? = null
    var addressLine1: String? = null
    var addressLine2: String? = null
    var zipCode: String? = null
    var country: String? = null
    var returnUrl: String? = null
    var mode: String? = null
    var udf1: String? = null
    var udf2: String? = null
    var udf3: String? = null
    var udf4: String? = null
    var udf5: String? = null
    private val options = HashMap<String, String>()

    fun setEnableAutoRefund(value: String) = options.set("enable_auto_refund", value)

    fun setOfferCode(value: String) = options.set("offer_code", value)

    fun setSplitInfo(value: String) = options.set("split_info", value)
}

/** Opens the gateway's screen for [params]; it answers [activity] in onActivityResult with PGConstants.REQUEST_CODE. */
class PaymentGatewayPaymentInitializer(private val params: PaymentParams, private val activity: Activity?) {

    fun initiatePaymentProcess() {
        // Only the order id and amount reach the screen. In this stub the other fields and options
        // go nowhere, whereas the real SDK sends them to the gateway.
        val intent = Intent(activity, PaymentGatewayActivity::class.java)
            .putExtra("order_id", params.orderId).putExtra("amount", params.amount)
        activity?.startActivityForResult(intent, PGConstants.REQUEST_CODE)
    }

    companion object {
        internal var transaction: String? = null

        /** For tests only: the next payment goes through, with this transaction id. */
        fun payNextWith(transactionId: String) {
            transaction = transactionId
        }
    }
}

/** The gateway's screen: it answers at once. */
class PaymentGatewayActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val transaction = PaymentGatewayPaymentInitializer.transaction
        PaymentGatewayPaymentInitializer.transaction = null
        val response = transaction?.let {
            JSONObject().put("transaction_id", it).put("order_id", intent.getStringExtra("order_id"))
                .put("amount", intent.getStringExtra("amount")).put("response_message", "Transaction successful").toString()
        }
        setResult(RESULT_OK, Intent().putExtra(PGConstants.PAYMENT_RESPONSE, response ?: "null"))
        finish()
    }
}
