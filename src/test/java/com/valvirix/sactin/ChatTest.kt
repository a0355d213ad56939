/*
 * Drives the chat screens under Robolectric against the test backend and the Firebase chats node.
 * Each test signs in through hub, which opens MainActivity on its chats tab, and then taps through
 * to new-chat pickers and ChatsActivty screens. Each new screen is built by started from the
 * intent the previous screen fired. Room summaries live under chats/owner/other, where the owner's
 * entry names the other side; assertions compare list rows, the navigation badge and those
 * summaries. frames runs posted main-looper work between steps, and waitFor polls wherever answers
 * arrive asynchronously.
 */
package com.valvirix.sactin

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.valvirix.sactin.Chat.AdvancedFiltersDialogFragment
import com.valvirix.sactin.Chat.ChatRoomModel
import com.valvirix.sactin.Chat.ChatsActivty
import com.valvirix.sactin.Chat.StudentsListTeacherChatActivity
import com.valvirix.sactin.Common.CustomViewPagerAdapter
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Startup.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class ChatTest : BackendTest() {
    /**
     * Declared with a getter, so each use calls getReference again instead of caching one
     * reference in a field.
     */
    private val chats get() = FirebaseDatabase.getInstance().getReference("stthomaskuruppampady12df56/chats")

    /** Signs in and opens the hub's chats tab. */
    private fun hub(mobile: String, role: Int): MainActivity {
        signIn(mobile, role)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Selecting the chats item switches the hub to that tab, and frames then lets the tab's
        // list load before callers read it.
        main.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.navigation_chats
        frames()
        return main
    }

    /** Opens a new chat from the chats tab's button. */
    private fun <T : Activity> newChat(main: MainActivity, fab: Int = R.id.fabAddNewChat): T {
        // started consumes the intent this click fired, so a later call would read whatever screen
        // is started after it.
        main.findViewById<View>(fab).performClick()
        return started(main)
    }

    /**
     * Null when the chats item carries no badge, as when nothing is unseen; otherwise the badge's
     * number.
     */
    private fun badge(main: MainActivity) =
        main.findViewById<BottomNavigationView>(R.id.bottomNavigation).getBadge(R.id.navigation_chats)?.number

    /**
     * Advances the main looper's clock by 100 ms and runs every task that falls due in that span,
     * so posted UI work and listener callbacks take effect.
     */
    private fun frames() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /** Builds the screen that [from] started last, as Android would. */
    @Suppress("UNCHECKED_CAST")
    private fun <T : Activity> started(from: Activity): T {
        // nextStartedActivity removes the intent from the shadow's queue, and the intent must name
        // its target class, or the !! throws.
        val intent = shadowOf(from).nextStartedActivity
        // setup creates, starts, resumes and shows the screen, and the intent is passed along so
        // its extras reach the new screen.
        val screen = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()
        frames()
        return screen
    }

    private fun list(activity: Activity) = activity.findViewById<RecyclerView>(R.id.recyclerView)

    private fun send(chat: ChatsActivty, text: String) {
        chat.findViewById<EditText>(R.id.messageArea).setText(text)
        chat.findViewById<View>(R.id.buttonSend).performClick()
    }

    private fun search(activity: Activity, query: String) {
        // The search item's action view is the SearchView; setQuery with submit false fires only
        // the text-change path, as typing would.
        val menu = activity.findViewById<Toolbar>(R.id.toolbarLayout).menu
        (menu.findItem(R.id.action_search).actionView as SearchView).setQuery(query, false)
    }

    /** [owner]'s summary of the room with [other], as the database holds it. */
    private fun room(owner: Int, other: Int): ChatRoomModel? {
        // Returns whatever onDataChange stored before addValueEventListener returned, so the
        // callers' !! relies on the value being delivered during that call; a later delivery would
        // leave the result null.
        var room: ChatRoomModel? = null
        chats.child("$owner/$other").addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                room = snapshot.getValue(ChatRoomModel::class.java)
            }

            override fun onCancelled(error: DatabaseError) {}
        })
        return room
    }

    @Test
    fun chatsTabListsTheRoomsNewestFirstWithTheirUnseenCounts() {
        // Seeded before signing in so the tab finds both rooms on its first load; updated_at 200
        // for George's room against 100 for Mary's decides the order.
        chats.child("1/2").setValue(ChatRoomModel("Homework?", 1, 2, 2, "Mary Thomas", updated_at = 100L, unseen_count = 2))
        chats.child("1/3").setValue(ChatRoomModel("PTA at 10", 1, 3, 3, "George Mathew", updated_at = 200L, unseen_count = 1))
        val main = hub("9000000001", SMSUtils.PARENT_CODE)
        // Rows read name, last message and unseen count, and the badge sums the counts: 2 + 1 = 3.
        assertEquals(listOf("George Mathew PTA at 10 1", "Mary Thomas Homework? 2"), rows(list(main)))
        assertEquals(3, badge(main))

        // Opening George's room reads its one unseen message, so his row drops the count and the
        // badge falls from 3 to 2.
        list(main).getChildAt(0).performClick()
        assertEquals("George Mathew", started<ChatsActivty>(main).title)
        assertEquals(listOf("George Mathew PTA at 10", "Mary Thomas Homework? 2"), rows(list(main)))
        assertEquals(2, badge(main))
    }

    @Test
    fun teacherAndParentMessageEachOther() {
        val maryHub = hub("9000000002", SMSUtils.TEACHER_CODE)
        // Mary starts with no rooms, so the hub shows its empty state.
        assertEquals(View.VISIBLE, maryHub.findViewById<View>(R.id.textViewNoData).visibility)
        val students = newChat<Activity>(maryHub)
        waitFor { rows(list(students)).size == 3 }
        list(students).getChildAt(0).performClick() // rahul, whose parent is Anna
        val mary = started<ChatsActivty>(students)
        // An empty message sends nothing, and the chat stays empty.
        send(mary, "")
        assertEquals(emptyList<String>(), rows(list(mary)))
        send(mary, "Rahul did well today")
        send(mary, "Please sign his diary")
        assertEquals(listOf("Rahul did well today", "Please sign his diary"), rows(list(mary)))
        // Mary's own row names the parent and shows no count, since she wrote both messages.
        assertEquals(listOf("Joseph Please sign his diary"), rows(list(maryHub)))

        val annaHub = hub("9000000001", SMSUtils.PARENT_CODE)
        // Anna has read neither message, so her row counts 2.
        assertEquals(listOf("Mary Thomas Please sign his diary 2"), rows(list(annaHub)))
        list(annaHub).getChildAt(0).performClick()
        val anna = started<ChatsActivty>(annaHub)
        assertEquals(listOf("Rahul did well today", "Please sign his diary"), rows(list(anna)))
        // Opening the chat clears Anna's count, and with nothing unseen the badge is removed.
        assertEquals(listOf("Mary Thomas Please sign his diary"), rows(list(annaHub)))
        assertNull(badge(annaHub))

        send(anna, "Signed")
        // Anna's reply reaches Mary's open chat screen live and lands last.
        assertEquals("Signed", rows(list(mary)).last())
        // Mary's row counts the reply as unseen, and the badge shows 1.
        assertEquals(listOf("Joseph Signed 1"), rows(list(maryHub)))
        assertEquals(1, badge(maryHub))
    }

    @Test
    fun principalSearchesTheTeachersAndPicksOne() {
        val main = hub("9000000003", SMSUtils.TEACHER_CODE)
        // This first tap only expands the principal's choices; the teacher button is pressed
        // inside newChat.
        main.findViewById<View>(R.id.fabAddNewChat).performClick() // shows the principal's two choices
        val teachers = newChat<Activity>(main, R.id.fabteacher)
        waitFor { rows(list(teachers)) == listOf("Mary Thomas Teacher", "George Mathew Principal") }
        // Typing mar narrows the list to the one row that matches it.
        search(teachers, "mar")
        waitFor { rows(list(teachers)) == listOf("Mary Thomas Teacher") }

        list(teachers).getChildAt(0).performClick()
        send(started(teachers), "Staff meeting at 4")
        // Mary's summary of the room with George (owner 2, other 3) names George and holds the
        // message he sent.
        assertEquals(listOf("George Mathew", "Staff meeting at 4"), room(2, 3)!!.let { listOf(it.user_name, it.lastmessage) })
    }

    @Test
    fun parentPicksATeacherOfTheChosenChild() {
        val picker = newChat<Activity>(hub("9000000001", SMSUtils.PARENT_CODE))
        val tabs = picker.findViewById<TabLayout>(R.id.tablayout)
        // The tabs, one per child, arrive asynchronously; the second one is Riya's.
        waitFor { tabs.tabCount == 2 }
        assertEquals("riya joseph", tabs.getTabAt(1)!!.text)
        tabs.getTabAt(1)!!.select()
        frames()
        // Each page is a fragment from the pager's adapter, and its root view is the teacher list;
        // requireView throws if the page has no view yet, hence the frames after selecting the
        // tab.
        val pages = picker.findViewById<ViewPager>(R.id.viewPager).adapter as CustomViewPagerAdapter
        val riyas = pages.getItem(1).requireView() as RecyclerView
        waitFor { rows(riyas) == listOf("George Mathew Principal") }

        riyas.getChildAt(0).performClick()
        send(started(picker), "Riya was ill")
        // George's summary of the room with Anna (owner 3, other 1) carries the child, class and
        // subject picked, and counts the message as unseen for him.
        val room = room(3, 1)!!
        assertEquals(listOf("Anna Joseph", "riya joseph", "III", "Maths", 1),
            listOf(room.user_name, room.student_name, room.classname, room.subject_name, room.unseen_count))
    }

    @Test
    fun teacherFindsAParentByNameOrByClassAndDivision() {
        val students = newChat<StudentsListTeacherChatActivity>(hub("9000000002", SMSUtils.TEACHER_CODE))
        waitFor { rows(list(students)).size == 3 }
        search(students, "riya")
        // Each row reads name, class, division and parent.
        waitFor { rows(list(students)) == listOf("riya joseph III B Joseph") }
        // An empty query restores all three rows.
        search(students, "")
        waitFor { rows(list(students)).size == 3 }

        shadowOf(students).clickMenuItem(R.id.action_filter)
        frames()
        // The filter item shows AdvancedFiltersDialogFragment, found by its dialog tag.
        val filters = students.supportFragmentManager.findFragmentByTag("dialog") as AdvancedFiltersDialogFragment
        val classes = filters.requireView().findViewById<ListView>(R.id.listViewClasses)
        waitFor { classes.adapter?.count == 2 }
        classes.performItemClick(null, 1, 0) // III
        // Choosing a class alone already filters the list to that class's students.
        waitFor { rows(list(students)) == listOf("riya joseph III B Joseph") }
        val divisions = filters.requireView().findViewById<ListView>(R.id.listViewDivisions)
        waitFor { divisions.adapter?.count == 1 }
        divisions.performItemClick(null, 0, 0) // B
        frames()
        // Picking a division dismisses the dialog.
        assertFalse(filters.isAdded)
        waitFor { rows(list(students)) == listOf("riya joseph III B Joseph") }

        list(students).getChildAt(0).performClick()
        send(started(students), "Riya's marks are in")
        // Anna's summary of the room with Mary (owner 1, other 2) names the student the chat was
        // opened for.
        assertEquals("riya joseph", room(1, 2)!!.student_name)
    }

    @Test
    fun parentsPickerTellsWhenTheServerCannotBeReached() {
        val main = hub("9000000001", SMSUtils.PARENT_CODE)
        // The server stops before the picker opens, so its request fails.
        server.stop()
        val picker = newChat<Activity>(main)
        waitFor { picker.findViewById<View>(R.id.layout_no_network).visibility == View.VISIBLE }
        assertEquals(picker.getString(R.string.no_connection_title), picker.findViewById<TextView>(R.id.textViewErrorTitle).text)
    }

    @Test
    fun principalsTeacherSearchShowsTheLastQuerysTeachersOnly() {
        val main = hub("9000000003", SMSUtils.TEACHER_CODE)
        main.findViewById<View>(R.id.fabAddNewChat).performClick()
        val teachers = newChat<Activity>(main, R.id.fabteacher)
        waitFor { rows(list(teachers)).size == 2 }
        val told = Told(list(teachers).adapter!!)
        // Two queries go out back to back; after replies, the list must hold only Mary's row from
        // the later query, with no trace of the geo result.
        search(teachers, "geo")
        search(teachers, "mar") // typed on before the first reply
        replies()
        assertEquals(listOf("Mary Thomas Teacher"), rows(list(teachers)))
        assertEquals(1, told.rows) // the list was told of the row it shows
    }
}
