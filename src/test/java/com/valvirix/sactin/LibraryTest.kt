package com.valvirix.sactin

import android.app.Activity
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.valvirix.sactin.Library.BookListFragment
import com.valvirix.sactin.Library.LibraryActivity
import com.valvirix.sactin.Library.Librarian.IssueBookFragment
import com.valvirix.sactin.Library.Librarian.LibrarianStudentListFragment
import com.valvirix.sactin.Library.Librarian.LibraryBooksFragment
import com.valvirix.sactin.Startup.MainActivity
import com.valvirix.sactin.VisitorRecord.DetailFragment
import com.valvirix.sactin.VisitorRecord.VisitorActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class LibraryTest : BackendTest() {

    /** Taps the hub's entry [title] and starts the screen it asks for, as Android would. */
    private fun <T : Activity> open(main: MainActivity, title: String, screen: Class<T>): T {
        // Finds the adapter position whose item equals title; first throws if the hub lists no
        // such entry, which fails the test. The click goes through the ListView's own listener, so
        // the hub starts its intent as a real tap would.
        val list = main.findViewById<ListView>(R.id.listViewEntries)
        list.performItemClick(null, (0 until list.count).first { list.adapter.getItem(it) == title }, 0)
        // Robolectric records started intents instead of launching them. The recorded intent is
        // checked for the expected class and then built with setup, with that same intent, so
        // extras such as student_id reach the new screen.
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(screen.name, intent.component!!.className)
        return Robolectric.buildActivity(screen, intent).setup().get()
    }

    /**
     * The result of signIn is ignored by let. MainActivity is built only after signIn has run.
     */
    private fun hub(mobile: String) = signIn(mobile, 2).let { Robolectric.buildActivity(MainActivity::class.java).setup().get() }

    /**
     * The visible screen is the primary navigation fragment of the NavHostFragment's child
     * manager; the !! fails the test if navigation has not settled on a fragment.
     */
    private fun shown(library: LibraryActivity): Fragment =
        (library.supportFragmentManager.primaryNavigationFragment as NavHostFragment).childFragmentManager.primaryNavigationFragment!!

    /** In the librarian's book list, taps book [book] and picks [choice] (details, issue history, issue book). */
    private fun choose(library: LibraryActivity, book: Int, choice: Int): Fragment {
        // Waits until the book list is shown and holds both seeded books, since a tap before the
        // items load would hit no row. The tap opens an AlertDialog whose list positions are the
        // options, and choice picks one of them.
        waitFor { shown(library) is LibraryBooksFragment && (shown(library).view as ListView).count == 2 }
        (shown(library).view as ListView).performItemClick(null, book, 0)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, choice, 0)
        // Idling the main looper lets the navigation caused by the option run before the new
        // fragment is read.
        shadowOf(getMainLooper()).idle()
        return shown(library)
    }

    private fun row(list: RecyclerView, position: Int): View {
        // scrollToPosition only requests a layout. Idling the looper runs that layout so a holder
        // is bound for position; without it findViewHolderForAdapterPosition returns null and the
        // !! fails.
        list.scrollToPosition(position)
        shadowOf(getMainLooper()).idle()
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /** Picks Rahul in the member search of [members]; returns the issue screen. */
    private fun pickRahul(library: LibraryActivity, members: LibrarianStudentListFragment): IssueBookFragment {
        // With submit set to false, setQuery changes the text without submitting it. The wait
        // expects exactly one matching member before row 0 is tapped.
        members.searchView.setQuery("rahul", false)
        waitFor { members.recyclerView.adapter?.itemCount == 1 }
        row(members.recyclerView, 0).performClick()
        shadowOf(getMainLooper()).idle()
        return shown(library) as IssueBookFragment
    }

    /** Rahul's seeded issue and eleven more: two pages. */
    private fun twoPagesOfIssues() {
        // Adds ids 101 to 111, all for book 2 and member 11, with the day zero-padded into the
        // issue date (day 1 gives "-01", day 11 gives "-11"). Together with the seeded issue that
        // makes twelve rows: the first page shows ten books plus a loading row, and the second
        // page adds the last two.
        val issues = server.table("library_issues")
        for (day in 1..11) issues.add(JsonObject().apply {
            addProperty("id", 100 + day); addProperty("book_id", 2); addProperty("member_id", 11)
            addProperty("date_book_issue_date", "2024-07-%02d".format(day)); addProperty("date_book_return_date", "2024-08-01")
        })
    }

    @Test
    fun parentPagesThroughTheChildsIssuedBooks() {
        twoPagesOfIssues()
        // Role 3 here is a parent account. The wait for two child tabs means the children have
        // loaded; the Library entry then carries student id 11 in its intent.
        val main = signIn("9000000001", 3).let { Robolectric.buildActivity(MainActivity::class.java).setup().get() }
        waitFor { main.findViewById<TabLayout>(R.id.tabLayoutChildren).tabCount == 2 }
        val library = open(main, "Library", LibraryActivity::class.java)
        assertEquals(11, library.intent.getIntExtra("student_id", 0))

        val list = library.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { list.adapter?.itemCount == 11 } // ten books and the loading row
        val first = row(list, 0)
        assertEquals("Wings of Fire", text(first, R.id.tv_title))
        assertEquals("2024-06-03", text(first, R.id.tv_issue_date))
        assertEquals("2024-06-17", text(first, R.id.tv_return_date))
        // Scrolling far past the end reaches the loading row and asks for the next page. The count
        // becomes 12 because the loading row gives way to the two remaining issues (10 + 2). Row
        // 11 is the day-11 issue added above.
        list.scrollBy(0, 10_000)
        waitFor { list.adapter?.itemCount == 12 }
        assertEquals("2024-07-11", text(row(list, 11), R.id.tv_issue_date))

        // pulling to refresh shows the first page again, not a second copy of the list
        val refresh = library.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(refresh)
            as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The private mListener is read reflectively and called as a swipe would call it. Once
        // refreshing ends, the count must be back to 11 (one page plus the loading row) rather
        // than the earlier 12 with a first page added on top.
        waitFor { !refresh.isRefreshing }
        assertEquals(11, list.adapter!!.itemCount)
    }

    @Test
    fun aFurtherPageThatFailsIsAskedForAgainOnTheNextScroll() {
        twoPagesOfIssues()
        // The parent's library hosts BookListFragment directly in fragment_container. Its
        // isLoading flag is what the offline step waits on.
        val library = start(openFromHub("9000000001", 3, "Library"), LibraryActivity::class.java)
        val books = library.supportFragmentManager.findFragmentById(R.id.fragment_container) as BookListFragment
        val list = library.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { list.adapter?.itemCount == 11 }
        // Inside offline the further page request fails, and isLoading returns to false when it
        // does.
        offline { // the connection drops
            list.scrollBy(0, 10_000)
            waitFor { !books.isLoading }
        }
        // Scrolling away and back must ask for the same page again. Reaching 12 rows shows that
        // the failed page was not counted as loaded.
        list.scrollBy(0, -100)
        list.scrollBy(0, 100)
        waitFor { list.adapter?.itemCount == 12 }
    }

    @Test
    fun librarianSeesABooksDetailsAndIssueHistory() {
        val library = open(hub("9000000002"), "Library", LibraryActivity::class.java)
        // Option 0 of the first book opens its details, and the counts are read as text.
        val details = choose(library, 0, 0).requireView()
        assertEquals("3", text(details, R.id.tv_total))
        assertEquals("2", text(details, R.id.tv_available)) // three copies, one issued
        assertEquals("Arun Tiwari", text(details, R.id.tv_book_transalator))

        // Back returns to the book list so choose can tap again. Option 1 opens the issue history,
        // which holds only the one seeded issue.
        library.onBackPressed()
        val history = choose(library, 0, 1).requireView().findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { history.adapter?.itemCount == 1 }
        assertEquals("2024-06-03", text(row(history, 0), R.id.textViewIssue))
    }

    @Test
    fun librarianIssuesABookToAStudent() {
        val library = open(hub("9000000003"), "Library", LibraryActivity::class.java)
        // Option 2 opens the member list used for issuing, headed by the chosen book's title.
        val members = choose(library, 0, 2) as LibrarianStudentListFragment
        assertEquals("Wings of Fire", text(members.requireView(), R.id.textBookTitle))
        val issue = pickRahul(library, members)
        assertEquals("rahul joseph", text(issue.requireView(), R.id.textViewStudentName))
        // On success the screen goes back to the book list and shows a toast, so the test waits
        // for the book list before it reads the toast.
        issue.requireView().findViewById<EditText>(R.id.editTextReturnDate).setText("2024-07-01")
        issue.requireView().findViewById<View>(R.id.buttonIssue).performClick()
        waitFor { shown(library) is LibraryBooksFragment }
        assertEquals("Book issued", ShadowToast.getTextOfLatestToast())

        // The new issue must show up in three places: available copies drop from 2 to 1, the
        // history grows to two rows with the typed return date in row 1, and the member's issued
        // count reads 2.
        assertEquals("1", text(choose(library, 0, 0).requireView(), R.id.tv_available))
        library.onBackPressed()
        val history = choose(library, 0, 1).requireView().findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { history.adapter?.itemCount == 2 }
        assertEquals("2024-07-01", text(row(history, 1), R.id.textViewReturn))
        library.onBackPressed()
        // The member list is opened and searched again so the count is read after the issue.
        val members2 = choose(library, 0, 2) as LibrarianStudentListFragment
        members2.searchView.setQuery("rahul", false)
        waitFor { members2.recyclerView.adapter?.itemCount == 1 }
        assertEquals("issued books count: 2", text(row(members2.recyclerView, 0), R.id.textViewIssuedBookCount))
    }

    @Test
    fun aBookWithNoCopyLeftIsNotIssued() {
        val library = open(hub("9000000002"), "Library", LibraryActivity::class.java)
        val members = choose(library, 1, 2) as LibrarianStudentListFragment // Malgudi Days: its one copy is out
        assertEquals("Not Available", text(members.requireView(), R.id.textViewAvailableBooks))
        val issue = pickRahul(library, members).requireView()
        val date = issue.findViewById<EditText>(R.id.editTextReturnDate)
        // With the return date empty, tapping Issue puts an error on the date field.
        issue.findViewById<View>(R.id.buttonIssue).performClick()
        assertEquals("Please Enter Return Date", date.error)

        date.setText("2024-07-01")
        issue.findViewById<View>(R.id.buttonIssue).performClick()
        // The server refuses the second tap. The screen stays on IssueBookFragment, and
        // library_issues keeps the 2 rows it held before.
        waitFor { ShadowToast.getTextOfLatestToast() == "No copy of this book is available" }
        assertTrue(shown(library) is IssueBookFragment)
        assertEquals(2, server.table("library_issues").size())
    }

    @Test
    fun principalOpensAVisitorsRecord() {
        val visitors = open(hub("9000000003"), "Visitor Records", VisitorActivity::class.java)
        val list = visitors.findViewById<RecyclerView>(R.id.recyclerView)
        // The visitor list holds two records. Tapping the first one puts a DetailFragment in
        // fragment_container once the looper runs.
        waitFor { list.adapter?.itemCount == 2 }
        val first = row(list, 0)
        assertEquals("Thomas Varghese", text(first, R.id.textview1))
        assertEquals("Admission enquiry", text(first, R.id.textview2))
        first.performClick()
        shadowOf(getMainLooper()).idle()
        // The detail view repeats the row's name and adds the out-time and the mobile.
        val detail = (visitors.supportFragmentManager.findFragmentById(R.id.fragment_container) as DetailFragment).requireView()
        assertEquals("Thomas Varghese", text(detail, R.id.tv_name))
        assertEquals("11:00 AM", text(detail, R.id.tv_outtime))
        assertEquals("9000000101", text(detail, R.id.tv_mobile))
    }
}
