/*
 * Shows a review screen for a list of fees passed in the fragment's arguments, collects payer
 * details and starts a payment gateway checkout for their total. onActivityCreated reads the fee
 * list, setValues fills the summary and prefills contact fields from the first fee, and the pay
 * button hands off to startTransaction. startTransaction validates the form, asks the backend for
 * an order ID through Retrofit and, on success, builds PaymentParams with the total and a
 * per-vendor split from getSpitData. onActivityResult reads the gateway's JSON reply and either
 * navigates to the success screen or pops back. fee_list and total_amount are shared state that
 * must be set before the button is pressed.
 */
package com.valvirix.sactin.Fees

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.R
import com.google.gson.Gson
import com.test.pg.secure.pgsdkv4.PGConstants
import com.test.pg.secure.pgsdkv4.PaymentGatewayPaymentInitializer
import com.test.pg.secure.pgsdkv4.PaymentParams
import es.dmoral.toasty.Toasty
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PayFeesFragment : Fragment() {

    companion object {
        fun newInstance() = PayFeesFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_pay_fees, container, false)
    }

    /**
     * Filled once from the "fees" argument in onActivityCreated and read by every other method, so
     * any earlier access throws because it is lateinit. getSpitData sorts it in place, so later
     * readers see the sorted order.
     */
    lateinit var fee_list: ArrayList<FeesModel>

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val toolbar = this.activity?.findViewById<Toolbar>(com.valvirix.sactin.stthomaskuruppampady.R.id.toolbarLayout)

        toolbar?.title = "Review & Pay"

        // The cast is unchecked and arguments!! throws when the fragment has no arguments; the
        // list must be assigned here because setValues on the next step reads it.
        fee_list = arguments!!.getSerializable("fees") as ArrayList<FeesModel>

        setValues()

        // Disabling the button at once stops repeated taps from sending several order requests;
        // startTransaction enables it again on each validation failure and in both network
        // callbacks.
        requireView().findViewById<Button>(R.id.buttonPay).setOnClickListener {
            requireView().findViewById<Button>(R.id.buttonPay).isEnabled = false

            startTransaction()
        }

    }

    /**
     * Sum of all fee amounts, recomputed by setValues and read later inside the order callback as
     * the amount sent to the gateway.
     */
    var total_amount = 0.0
    fun startTransaction() {

        val email = requireView().findViewById<EditText>(R.id.editTextEmail).text
            .toString().trim()
        val mobile = requireView().findViewById<EditText>(R.id.editTextMobileNumber).text
            .toString().trim()
        val name = requireView().findViewById<EditText>(R.id.editTextName).text
            .toString().trim()
        val address = requireView().findViewById<EditText>(R.id.editTextAddress).text
            .toString().trim()
        val city = requireView().findViewById<EditText>(R.id.editTextCity).text
            .toString().trim()
        val pincode = requireView().findViewById<EditText>(R.id.editTextPincode).text
            .toString().trim()
        val description = "Fee Payment Via Mobile App"
        // Computed before validation, so fee_list is re-sorted even when the form is rejected
        // below.
        val splitData = getSpitData()

        // Fields are checked in the order name, email, mobile, address, city, pincode. Only the
        // first empty one gets an error and focus, then the method returns with the button enabled
        // again so the user can retry.
        if(name.isEmpty()) {
            requireView().findViewById<EditText>(R.id.editTextName).error = "Please Enter Name"
            requireView().findViewById<EditText>(R.id.editTextName).requestFocus()
            requireView().findViewById<Button>(R.id.buttonPay).isEnabled = true
            return
        }else if(email.isEmpty()) {
            requireView().findViewById<EditText>(R.id.editTextEmail).error = "Please Enter Email ID"
            requireView().findViewById<EditText>(R.id.editTextEmail).requestFocus()
            requireView().findViewById<Button>(R.id.buttonPay).isEnabled = true
            return
        }else if(mobile.isEmpty()) {
            requireView().findViewById<EditText>(R.id.editTextMobileNumber).error = "Please Enter Mobile Number"
            requireView().findViewById<EditText>(R.id.editTextMobileNumber).requestFocus()
            requireView().findViewById<Button>(R.id.buttonPay).isEnabled = true
            return
        }else if(address.isEmpty()) {
            requireView().findViewById<EditText>(R.id.editTextAddress).error = "Please Enter Address"
            requireView().findViewById<EditText>(R.id.editTextAddress).requestFocus()
            requireView().findViewById<Button>(R.id.buttonPay).isEnabled = true
            return
        }else if(city.isEmpty()) {
            requireView().findViewById<EditText>(R.id.editTextCity).error = "Please Enter Your City"
            requireView().findViewById<EditText>(R.id.editTextCity).requestFocus()
            requireView().findViewById<Button>(R.id.buttonPay).isEnabled = true
            return
        }else if(pincode.isEmpty()) {
            requireView().findViewById<EditText>(R.id.editTextPincode).error = "Please Enter Pincode"
            requireView().findViewById<EditText>(R.id.editTextPincode).requestFocus()
            requireView().findViewById<Button>(R.id.buttonPay).isEnabled = true
            return
        }else {
            // The spinner stays visible until one of the two callbacks below hides it.
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE

            // When the fragment has no context, client is null and the !! on the next line throws.
            val client = context?.let { APIClient.instance!!.getClient(it) }
            val api = client!!.create(APIInterface::class.java)!!
            // The second argument is sent as an empty string; the orderID returned by this call
            // becomes the gateway orderId.
            api.generateOrderID(name,"")
                .enqueue(object : Callback<APIInterface.Model.GenerateOrderIDResult> {
                    override fun onResponse(
                        call: Call<APIInterface.Model.GenerateOrderIDResult>,
                        response: Response<APIInterface.Model.GenerateOrderIDResult>
                    ) {
                        // The callback can arrive after the fragment's view is destroyed, so it
                        // returns early instead of letting requireView throw.
                        if (view == null) return
                        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                        requireView().findViewById<Button>(R.id.buttonPay).isEnabled = true

                        if (response.isSuccessful) {
                            // A non-success status and an HTTP error both end in the same error
                            // toast; body()!! throws if a successful response has no body.
                            if (response.body()!!.status == "success") {
                                val paymentParams = PaymentParams()
                                paymentParams.aPiKey = ""
                                // Uses the total from setValues, so fees of 1500 and 250 send the
                                // Double 1750.0 as its string form.
                                paymentParams.amount = total_amount.toString()
                                paymentParams.email = email
                                paymentParams.name = name
                                paymentParams.phone = mobile
                                paymentParams.orderId = response.body()!!.orderID
                                paymentParams.currency = "INR"
                                paymentParams.description = description
                                paymentParams.city = city
                                paymentParams.state = "Kerala"
                                paymentParams.addressLine1 = address
                                paymentParams.addressLine2 = ""
                                paymentParams.zipCode = pincode
                                paymentParams.country = "IND"
                                paymentParams.returnUrl = "https://portal.example/payment-return-url"
                                paymentParams.mode = "LIVE"
                                paymentParams.udf1 = ""
                                paymentParams.udf2 = ""
                                paymentParams.udf3 = ""
                                paymentParams.udf4 = ""
                                paymentParams.udf5 = ""
                                paymentParams.setEnableAutoRefund("n")
                                paymentParams.setOfferCode("")
                                // Split info is attached only when at least one fee carried vendor
                                // data; otherwise the payment goes without a split.
                                if (splitData.vendors.size != 0) {
                                    val res1 = Gson().toJson(splitData, Vendors::class.java)
                                    Log.d("splitinfo", res1)
                                    paymentParams.setSplitInfo(res1)
                                }
                                val pgsdk5Sdkinitializer =
                                    PaymentGatewayPaymentInitializer(paymentParams, activity)
                                // The gateway's outcome is handled in onActivityResult, which only
                                // acts on PGConstants.REQUEST_CODE.
                                pgsdk5Sdkinitializer.initiatePaymentProcess()
                            } else {
                                context?.let {
                                    Toasty.error(
                                        it,
                                        "Failed ! Please Try Again Later",
                                        Toast.LENGTH_SHORT,
                                        true
                                    ).show()
                                }
                            }
                        } else {
                            context?.let {
                                Toasty.error(
                                    it,
                                    "Failed ! Please Try Again Later",
                                    Toast.LENGTH_SHORT,
                                    true
                                ).show()
                            }
                        }
                    }

                    // Network or conversion failure: hides the spinner, re-enables the button and
                    // shows the no-network message.
                    override fun onFailure(call: Call<APIInterface.Model.GenerateOrderIDResult>, t: Throwable) {
                        if (view == null) return
                        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility =
                            View.GONE
                        requireView().findViewById<Button>(R.id.buttonPay).isEnabled = true

                        context?.let {
                            Toasty.error(
                                it, R.string.no_network_message,
                                Toast.LENGTH_SHORT, true
                            ).show()
                        }
                    }
                })
        }

    }

    // Sorts the fees by vendor and sums consecutive amounts of the same vendor code
    fun getSpitData(): Vendors {
        // Holds the code of the last entry added, so merging only joins fees that are adjacent
        // after sorting and share a code. For example, codes A 100, A 50, B 200 give [A 150, B
        // 200].
        var vendor_id = ""
        val vendorResultModels = ArrayList<VendorResultModel>()

        if(fee_list.size > 1) {
            fee_list.sortBy {
                it.vendor_id
            }
        }

        fee_list.forEach {
            // Fees without vendor data are skipped, so they count toward total_amount but never
            // appear in the split.
            if(it.vendors != null) {
                val vendor = it.vendors
                if(!vendor_id.equals(vendor.vendor_code)) {

                    val vendorResultModel = VendorResultModel(vendor.vendor_code,it.fee_amount)
                    vendorResultModels.add(vendorResultModel)

                    vendor_id = vendorResultModel.vendor_code

                } else {
                    // Adds into the most recent entry, which is the one whose code equals
                    // vendor_id.
                    val vendorResultModel = vendorResultModels[vendorResultModels.size -1]
                    vendorResultModel.split_amount_fixed += it.fee_amount
                }
            }
        }

        return Vendors(vendorResultModels)
    }

    fun setValues() {

        // Builds one "category : amount" line per fee, separated by newlines with none after the
        // last line.
        var description = StringBuilder()

        // Reset first so that a second call to setValues does not add onto an earlier total.
        total_amount = 0.0
        for (i in fee_list.indices) {
            val feesModel = fee_list[i]

            description.append("${feesModel.fee_category} : ")
            description.append(feesModel.fee_amount)

            if(i != fee_list.size -1) {
                description.append("\n")
            }

            total_amount += feesModel.fee_amount
        }

        // The same total shown here is what startTransaction later sends to the gateway.
        requireView().findViewById<TextView>(R.id.textViewTotalAmount).text = "₹ $total_amount"
        requireView().findViewById<TextView>(R.id.textViewDescription).text = description.toString()

        // Prefill reads only the first fee, so fee_list must be non-empty; city and pincode are
        // left for the user to type.
        requireView().findViewById<EditText>(R.id.editTextAddress).setText(fee_list[0].permanent_address)
        requireView().findViewById<EditText>(R.id.editTextEmail).setText(fee_list[0].email)
        requireView().findViewById<EditText>(R.id.editTextName).setText(fee_list[0].father_name)
        requireView().findViewById<EditText>(R.id.editTextMobileNumber).setText(fee_list[0].father_mobile)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any other request code or a cancelled result is ignored, leaving the user on this screen
        // with the button enabled.
        if (requestCode == PGConstants.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            try {
                val paymentResponse = data!!.getStringExtra(PGConstants.PAYMENT_RESPONSE)
                println("paymentResponse: $paymentResponse")
                // Only the four-character text "null" is treated as a failed transaction; it shows
                // a toast and leaves this screen.
                if (paymentResponse == "null") {
                    println("Transaction Error!")
                    Toast.makeText(context, "Transaction Failed !", Toast.LENGTH_SHORT).show()
                    findNavController().popBackStack()
                } else {
                    // Both keys must be present; a missing one throws JSONException, which is only
                    // printed, so no navigation happens and the user stays here.
                    val jsonObject = JSONObject(paymentResponse)
                    val bundle = Bundle()
                    // The transaction ID and response message go to the success fragment under the
                    // keys "transaction_id" and "message".
                    bundle.putString("transaction_id", jsonObject.getString("transaction_id"))
                    bundle.putString("message", jsonObject.getString("response_message"))
                    findNavController().navigate(R.id.action_payFeesFragment_to_feesSuccessFragment, bundle)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }
    }

}
