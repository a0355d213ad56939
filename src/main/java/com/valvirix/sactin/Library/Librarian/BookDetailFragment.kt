/*
 * Shows the details of one library book. newInstance stores a LibraryBookModel in the fragment's
 * arguments under the "book_details" key. onCreateView inflates the layout and binds all eleven
 * TextViews. onActivityCreated then reads the model back and fills them in. The lifecycle calls
 * onCreateView first, so the views are bound before they are written.
 */
package com.valvirix.sactin.Library.Librarian

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.valvirix.sactin.R

/**
 * Argument key under which newInstance stores the book model.
 */
private const val ARG_PARAM1 = "book_details"

class BookDetailFragment : Fragment() {
    private var param1: String? = null
    lateinit var tvDescription: TextView
    lateinit var tvAccNumber: TextView
    lateinit var tvTotal: TextView
    lateinit var tvAvailable: TextView
    lateinit var tvBookCost: TextView
    lateinit var tvBookVolume: TextView
    lateinit var tvBookTransalator: TextView
    lateinit var tvRackNumber: TextView
    lateinit var tvPages: TextView
    lateinit var tvPublishedYear: TextView
    lateinit var tvBookEdition: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_book_detail, container, false)
        tvDescription = view.findViewById(R.id.tv_description)
        tvAccNumber = view.findViewById(com.valvirix.sactin.stthomaskuruppampady.R.id.tv_acc_number)
        tvTotal = view.findViewById(R.id.tv_total)
        tvAvailable = view.findViewById(com.valvirix.sactin.stthomaskuruppampady.R.id.tv_available)
        tvBookCost = view.findViewById(R.id.tv_book_cost)
        tvBookVolume = view.findViewById(R.id.tv_book_volume)
        tvBookTransalator = view.findViewById(R.id.tv_book_transalator)
        tvRackNumber = view.findViewById(R.id.tv_rack_number)
        tvPages = view.findViewById(R.id.tv_pages)
        tvPublishedYear = view.findViewById(R.id.tv_published_year)
        tvBookEdition = view.findViewById(R.id.tv_book_edition)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The model comes back as a Serializable and is cast to LibraryBookModel, so it relies on
        // the arguments that newInstance set.
        val book_details = arguments?.getSerializable("book_details") as LibraryBookModel
        tvDescription.setText(book_details.text_book_description)
        tvAccNumber.setText(book_details.vchr_book_acc_no)
        // The cost is turned into a string before setText, because setText with an Int argument
        // would look up a string resource instead of showing the number.
        tvBookCost.setText(book_details.float_book_cost_per_unit.toString())
        tvBookVolume.setText(book_details.vchr_book_volume)
        tvBookTransalator.setText(book_details.vchr_book_transalator)
        tvRackNumber.setText(book_details.vchr_book_rack_no)
        tvPages.setText(book_details.int_no_of_pages.toString())
        tvPublishedYear.setText(book_details.vchr_book_published_year)
        tvBookEdition.setText(book_details.vchr_book_edition)
        // Available copies are total quantity minus issued copies, so 10 held with 3 issued shows
        // 7. The result is not clamped, so more issued than held shows a negative number.
        val available = book_details.int_book_qty - book_details.issued_books_count
        tvTotal.setText(book_details.int_book_qty.toString())
        tvAvailable.setText(available.toString())
    }


    /**
     * Build the fragment through this factory. The model goes into the arguments Bundle, which the
     * system keeps and restores when the fragment is recreated.
     */
    companion object {
        @JvmStatic
        fun newInstance(book_details: LibraryBookModel) =
            BookDetailFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("book_details", book_details)
                }
            }
    }
}
