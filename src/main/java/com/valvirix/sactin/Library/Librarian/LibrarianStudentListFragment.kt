/*
 * Shows one library book's details and lets a librarian search members, then opens the issue
 * screen for the chosen member and that book. onCreateView inflates the layout, binds the views,
 * reads the "book" argument and prepares the search field and list. onActivityCreated fills in the
 * book details and installs the query listener, so it depends on the lateinit fields having been
 * set first. A query that passes the listener's checks clears the current adapter and calls
 * getStudentList, whose response builds a fresh MemberSearchAdapter whose click handler navigates
 * with both "student" and "book" in one bundle.
 */
package com.valvirix.sactin.Library.Librarian

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Api.APIInterface.Model.GetLibraryMembers
import com.valvirix.sactin.R

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LibrarianStudentListFragment : Fragment() {
    var mainLayout: LinearLayout? = null
    lateinit var toolBarLayout: Toolbar
    lateinit var searchView: SearchView
    lateinit var recyclerView: RecyclerView
    /**
     * Stays null until the first successful search response, which is why both query handlers
     * check it before clearing.
     */
    var studentsSearchAdapter: MemberSearchAdapter? = null
    /**
     * Set once from the arguments and later forwarded unchanged to the issue screen by the member
     * click handler.
     */
    lateinit var book_details: LibraryBookModel
    lateinit var textBookTitle: TextView
    lateinit var textViewAuthor: TextView
    lateinit var textViewReturnDate: TextView
    lateinit var imageView: ImageView
    lateinit var message: String
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val root: View =
            inflater.inflate(R.layout.fragment_librarian_student_list, container, false)
        mainLayout = root.findViewById<LinearLayout?>(R.id.mainLayout)
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm!!.hideSoftInputFromWindow(view?.getWindowToken(), 0)
        textBookTitle = root.findViewById(R.id.textBookTitle)
        textViewAuthor = root.findViewById(R.id.textViewAuthor)

        imageView = root.findViewById(com.valvirix.sactin.stthomaskuruppampady.R.id.imageView)
        activity?.title = "Library"


        //Finding Views
        toolBarLayout = root.findViewById(R.id.toolBarLayout)
        toolBarLayout.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                activity?.onBackPressed()
            }
        })
        // Callers must put a LibraryBookModel under "book": requireArguments throws when the
        // fragment has no arguments, and the cast throws when the key is missing.
        book_details = this.requireArguments().getSerializable("book") as LibraryBookModel

        //Setup searchView
        searchView = root.findViewById(R.id.searchView)
        // Expands the SearchView so the query field shows open at once instead of as a collapsed
        // search icon.
        searchView.onActionViewExpanded()

        //Recyclerview details
        recyclerView = root.findViewById(com.valvirix.sactin.stthomaskuruppampady.R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)

        return root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onCreateView, so the lateinit views and book_details are already assigned
        // here.
        toolBarLayout.title = book_details.vchr_book_title
        textBookTitle.text = book_details.vchr_book_title
        textBookTitle.isSelected = true
        textViewAuthor.text = book_details.vchr_book_author
        // The book counts as available only when no copies are issued: a count of 0 gives green
        // "Available", and any other count, such as 3, gives red "Not Available".
        if (book_details.issued_books_count == 0) {
            if (requireView().findViewById<View>(R.id.textViewAvailableBooks) != null) {
                requireView().findViewById<TextView>(R.id.textViewAvailableBooks).text =
                    "Available"
            }
            requireView().findViewById<TextView>(R.id.textViewAvailableBooks).setTextColor(
                resources.getColor(
                    R.color.green
                )
            )
        } else {
            if (requireView().findViewById<View>(R.id.textViewAvailableBooks) != null) {
                requireView().findViewById<TextView>(R.id.textViewAvailableBooks).text =
                    "Not Available"
            }
            requireView().findViewById<TextView>(R.id.textViewAvailableBooks).setTextColor(
                resources.getColor(
                    R.color.red
                )
            )
        }
        // vchr_book_image is appended to BASE_URL as it stands, so it is expected to be a path
        // relative to the API base.
        Glide.with(this).load(APIClient.BASE_URL + (book_details.vchr_book_image))
            .into(imageView)
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // A null query is ignored. Returning true marks the submit as handled by this
            // listener.
            override fun onQueryTextSubmit(query: String?): Boolean {
                if (query != null) {
                    if (studentsSearchAdapter != null) {
                        studentsSearchAdapter!!.clearData()
                    }
                    getStudentList(query)
                }
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                if (newText != null) {
                    // Texts of one or two characters send no request. For example, "ab" is skipped
                    // and "abc" is searched. An empty text, as when the field is cleared, also
                    // sends a request with "".
                    if (newText.length > 2 || newText.length == 0) {
                        if (studentsSearchAdapter != null) {
                            studentsSearchAdapter!!.clearData()
                        }
                        getStudentList(newText)
                    }
                }
                return false
            }
        })

    }

    /**
     * Builds the Retrofit call through APIClient using the activity as context. If the fragment is
     * detached, activity is null, no call is made and the list stays as it was.
     */
    fun getStudentList(newText: String) {
        val api: Call<GetLibraryMembers>? = activity?.let {
            APIClient.instance!!.getClient(it)
                .create(APIInterface::class.java)
                .getLibraryMembers(newText)
        }
        api?.enqueue(object : Callback<GetLibraryMembers> {
            override fun onResponse(
                call: Call<GetLibraryMembers>,
                response: Response<GetLibraryMembers>
            ) {
                // Overlapping searches are not cancelled, so whichever response arrives last sets
                // the adapter. A non-successful response leaves the list cleared.
                if (response.isSuccessful) {
                    val searchBooklistener: MemberSearchAdapter.OnListClickListener =
                        object : MemberSearchAdapter.OnListClickListener {
                            // Passes the tapped member together with the current book, so the
                            // issue screen receives both under "student" and "book".
                            override fun onlistclicked(memberInfo: LibraryMemberModel) {
                                //Passing data to next screens
                                var bundle = Bundle() //Use bundle to pass data
                                bundle.putSerializable("student", memberInfo)
                                bundle.putSerializable(
                                    "book",
                                    book_details
                                )
                                //Navigate to the issue screen
                                findNavController().navigate(
                                    R.id.action_to_issue,
                                    bundle
                                )
                            }
                        }
                    // The adapter is built from the nested data.data list of the response body. A
                    // null body makes the !! throw.
                    studentsSearchAdapter = MemberSearchAdapter(
                        response.body()!!.data.data,
                        searchBooklistener
                    )
                    recyclerView.setAdapter(studentsSearchAdapter)
                }
            }

            override fun onFailure(call: Call<GetLibraryMembers>, t: Throwable) {
                // On a network or parsing failure, the list stays as the handler cleared it before
                // the request.
                call.cancel()
            }
        })
    }


    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            LibrarianStudentListFragment().apply {
                arguments = Bundle().apply {

                }
            }
    }
}
