/*
 * Lists every library book by fetching the API page after page and appending each page to a plain
 * ListView. books and the adapter's strings grow together, so a row's position also indexes its
 * LibraryBookModel. Tapping a row offers three choices, and each one navigates to the destination
 * at the same index in DESTINATIONS, with the book as an argument.
 */
package com.valvirix.sactin.Library.Librarian

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView

import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Api.APIInterface.Model.GetLibraryBooks
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** The librarian's start: the library's books, page after page; a book opens its details, its issue history or the issue. */
class LibraryBooksFragment : Fragment() {
    /**
     * Kept in the same order as the adapter rows; each response adds its page's items to both.
     */
    private val books = ArrayList<LibraryBookModel>()
    lateinit var adapter: ArrayAdapter<String>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val listView = ListView(inflater.context)
        adapter = ArrayAdapter(inflater.context, android.R.layout.simple_list_item_1)
        listView.adapter = adapter
        listView.setOnItemClickListener { _, _, position, _ ->
            val book = books[position]
            // The same book goes in under both "book_details" and "book", so one bundle serves all
            // three destinations.
            val args = bundleOf("book_details" to book, "book" to book)
            AlertDialog.Builder(requireContext()).setTitle(book.vchr_book_title)
                .setItems(arrayOf("Details", "Issue history", "Issue book")) { _, which ->
                    findNavController().navigate(DESTINATIONS[which], args)
                }.show()
        }
        // The fragment can outlive its view on the back stack. The new view's adapter starts
        // empty, so books is cleared as well, which keeps positions aligned before the reload from
        // page 1.
        books.clear()
        getBooks(1)
        return listView
    }

    fun getBooks(page: Int) {
        APIClient.getInstance()!!.getClient(requireContext()).create(APIInterface::class.java).getLibraryBooks(page)
            .enqueue(object : Callback<GetLibraryBooks> {
                override fun onResponse(call: Call<GetLibraryBooks>, response: Response<GetLibraryBooks>) {
                    val context = context ?: return
                    if (response.isSuccessful) {
                        val data = response.body()!!.data
                        books.addAll(data.data)
                        adapter.addAll(data.data.map { it.vchr_book_title + " - " + it.vchr_book_author })
                        // Chains the next request from inside the response: with last_page 3,
                        // pages 1, 2 and 3 load in order, three requests in all.
                        if (data.current_page < data.last_page) getBooks(data.current_page + 1)
                    } else {
                        Toasty.error(context, response.message()).show()
                    }
                }

                override fun onFailure(call: Call<GetLibraryBooks>, t: Throwable) {
                    context?.let { Toasty.error(it, R.string.no_network_message).show() }
                }
            })
    }

    companion object {
        private val DESTINATIONS = intArrayOf(R.id.bookDetailFragment, R.id.memberIssueHistoryFragment, R.id.librarianStudentListFragment)
    }
}
