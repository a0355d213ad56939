/*
 * As soon as its view exists, the fragment makes one dashboard request and fills both lists from
 * that single reply, with adapters whose item taps open the dialogs. The notice button makes a
 * fresh request on every press. All three dialogs go through showDialog, which inflates one shared
 * layout, fills its title and message, and lets a passed factory build the close button's listener
 * from the dialog. A failure or an empty reply from either request ends in the same network toast.
 */
package com.valvirix.sactin.Admin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R
import es.dmoral.toasty.Toasty
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** The principal's home: today's attendance of students and teachers, today's birthdays, and the latest notice;
 *  a card, a birthday or the notice opens a dialog that its close button dismisses. */
class PrincipalHomeFragment : Fragment() {

    interface OnListClickListener {
        fun onListClick(item: DashboardModel)
    }

    interface OnBirthdayListClickListener {
        fun onListClick(item: BirthdayModel)
    }

    /**
     * This is a getter, so each read asks the shared APIClient for its session client and builds a
     * new service proxy. Because it uses requireContext, any read throws while the fragment is
     * detached.
     */
    private val api get() = APIClient.getInstance()!!.getClient(requireContext()).create(APIInterface::class.java)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_principal_home, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The button is wired before the dashboard request, so the notice can still be fetched
        // when the dashboard fails to load.
        view.findViewById<View>(R.id.buttonNotice).setOnClickListener { getLatestNotice() }
        api.getDashboard().enqueue(object : Callback<APIInterface.Model.DashboardResult> {
            override fun onResponse(call: Call<APIInterface.Model.DashboardResult>, response: Response<APIInterface.Model.DashboardResult>) {
                // Retrofit gives a null body for a non-2xx reply, so an error status is handled
                // like a lost network, and both lists are left without an adapter.
                val dashboard = response.body() ?: return failed()
                view.findViewById<RecyclerView>(R.id.recyclerViewDashboard).adapter = DasboardAdapter(dashboard.data, object : OnListClickListener {
                    override fun onListClick(item: DashboardModel) = showSMSDialog(item)
                })
                view.findViewById<RecyclerView>(R.id.recyclerViewBirthdays).adapter = BirthdaysAdapter(dashboard.birthdays, object : OnBirthdayListClickListener {
                    override fun onListClick(item: BirthdayModel) = showWishesDialog(item)
                })
            }

            override fun onFailure(call: Call<APIInterface.Model.DashboardResult>, t: Throwable) = failed()
        })
    }

    private fun getLatestNotice() = api.getNoticeBoardLatest().enqueue(object : Callback<APIInterface.Model.NotificationListResult> {
        override fun onResponse(call: Call<APIInterface.Model.NotificationListResult>, response: Response<APIInterface.Model.NotificationListResult>) {
            // A null body or null data gives the error toast, and an empty list gives the plain
            // toast. Otherwise only the first notice is shown, with its date as the message.
            val notices = response.body()?.data ?: return failed()
            notices.firstOrNull()?.let { showNoticeDialog(it.title, it.notice_date) } ?: Toasty.normal(requireContext(), "No notices").show()
        }

        override fun onFailure(call: Call<APIInterface.Model.NotificationListResult>, t: Throwable) = failed()
    })

    /**
     * context is null when a reply arrives after the fragment has been detached; the toast is then
     * skipped instead of throwing.
     */
    private fun failed() {
        context?.let { Toasty.error(it, R.string.no_network_message, Toasty.LENGTH_SHORT, true).show() }
    }

    fun showNoticeDialog(title: String, date: String) = showDialog(title, date, ::PrincipalHomeFragmentShowNoticeDialogClosure)

    /**
     * Example: present 30, absent 5 and total 35 give three lines: Present: 30, Absent: 5 and
     * Total: 35.
     */
    fun showSMSDialog(item: DashboardModel) = showDialog(item.title,
        "Present: ${item.present_total}\nAbsent: ${item.absent_total}\nTotal: ${item.total}", ::PrincipalHomeFragmentShowSMSDialogClosure)

    fun showWishesDialog(item: BirthdayModel) = showDialog("Happy Birthday ${SMSUtils.CapitaliseFirst(item.studname)}",
        "${item.classname} ${item.divname}", ::PrincipalHomeFragmentShowWishesDialogClosure)

    /**
     * The dialog is created before the close listener is made, so the factory receives the real
     * dialog. Inflating with a null parent means the layout's root gets no layout params from a
     * parent.
     */
    private fun showDialog(title: String, message: String, close: (AlertDialog) -> View.OnClickListener) {
        val view = layoutInflater.inflate(R.layout.dialog_principal, null)
        val mAlertDialog = AlertDialog.Builder(requireContext()).setView(view).create()
        view.findViewById<TextView>(R.id.textViewTitle).text = title
        view.findViewById<TextView>(R.id.textViewMessage).text = message
        view.findViewById<View>(R.id.buttonClose).setOnClickListener(close(mAlertDialog))
        mAlertDialog.show()
    }
}
