/*
 * Issues one library book to one member. The book and member arrive as the Serializable arguments
 * "book" and "student", and the screen shows the book title and student name. A tap on Issue posts
 * both ids with the typed return date. A success pops the navigation stack back to the books list;
 * any other reply, or a network failure, is reported in a toast.
 */
package com.valvirix.sactin.Library.Librarian

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Api.APIInterface.Model.IssueBookResult
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** The destination of action_to_issue: issues the "book" to the "student" picked in LibrarianStudentListFragment. */
class IssueBookFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_issue_book, container, false)
        val book = requireArguments().getSerializable("book") as LibraryBookModel
        val member = requireArguments().getSerializable("student") as LibraryMemberModel
        view.findViewById<TextView>(R.id.textBookTitle).text = book.vchr_book_title
        view.findViewById<TextView>(R.id.textViewStudentName).text = member.vchr_student_name
        val returnDate = view.findViewById<EditText>(R.id.editTextReturnDate)
        view.findViewById<View>(R.id.buttonIssue).setOnClickListener {
            // An empty return date stops here with an inline error, and no request is sent.
            if (returnDate.text.isEmpty()) {
                returnDate.error = "Please Enter Return Date"
                return@setOnClickListener
            }
            APIClient.getInstance()!!.getClient(requireContext()).create(APIInterface::class.java)
                .issueBook(book.id, member.member_id, returnDate.text.toString())
                .enqueue(object : Callback<IssueBookResult> {
                    override fun onResponse(call: Call<IssueBookResult>, response: Response<IssueBookResult>) {
                        // The reply may arrive after the fragment has left its activity; with no
                        // context there is nothing to toast or navigate, so the reply is dropped.
                        val context = context ?: return
                        val result = response.body()
                        if (result != null && result.success) {
                            Toasty.success(context, result.message).show()
                            // Pops back to libraryBooksFragment and keeps it (inclusive false),
                            // which removes the student list and this screen from the stack.
                            findNavController().popBackStack(R.id.libraryBooksFragment, false)
                        } else {
                            // Uses the server's message when there is one; with no parsable body
                            // it falls back to the HTTP status message.
                            Toasty.error(context, result?.message ?: response.message()).show()
                        }
                    }

                    override fun onFailure(call: Call<IssueBookResult>, t: Throwable) {
                        context?.let { Toasty.error(it, R.string.no_network_message).show() }
                    }
                })
        }
        return view
    }
}
