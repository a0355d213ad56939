/*
 * Walks the quiz screens of a parent and of a teacher through Robolectric, with data kept in the
 * tables of the server behind BackendTest. Each student test reaches a quiz through
 * studentQuizzes, then intro, then sitFractions, and each teacher test starts from teacherQuizzes.
 * Screens inside the quiz activities are navigation fragments, so a step is checked by reading the
 * nav controller's current destination. Server tables are changed before a screen loads and read
 * after it acts, and that is how each test checks what was sent. Some tests hold the server's lock
 * so that a user action lands before the reply it triggered.
 */
package com.valvirix.sactin

import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Quiz.QuizActivity
import com.valvirix.sactin.Quiz.QuizListTeacherAdapter
import com.valvirix.sactin.Quiz.QuizTeacherActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class QuizTest : BackendTest() {

    /**
     * Reads a TextView's text by id as a plain String for comparisons.
     */
    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /**
     * Waits until the adapter holds count items, then calls frames() before reading view holders.
     * findViewHolderForAdapterPosition only has holders for rows that are laid out, and the !!
     * throws for any row that is not.
     */
    private fun rows(list: RecyclerView, count: Int): List<View> {
        waitFor { list.adapter?.itemCount == count }
        frames()
        return (0 until count).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    /**
     * The id of the navigation destination that the activity's nav host shows now.
     */
    private fun destination(activity: FragmentActivity) = Navigation.findNavController(activity, R.id.nav_host_fragment).currentDestination!!.id

    /**
     * The rows of the server's quiz_scores table as JSON objects, in table order.
     */
    private fun scores() = server.table("quiz_scores").map { it.asJsonObject }

    /** Rahul's (V A) quizzes from the hub. */
    private fun studentQuizzes(): Pair<QuizActivity, List<View>> {
        val main = hub("9000000001", SMSUtils.PARENT_CODE)
        // The parent's account has two children, and the quizzes belong to the one on the first
        // tab.
        waitFor { main.findViewById<TabLayout>(R.id.tabLayoutChildren).tabCount == 2 }
        val quiz = open(main, "Quiz", QuizActivity::class.java)
        return quiz to rows(quiz.findViewById(R.id.recyclerView), 2)
    }

    /** The intro of Rahul's quiz [title], once its questions are loaded. */
    private fun intro(title: String): QuizActivity {
        val (quiz, rows) = studentQuizzes()
        // first throws if no row has this title, so a renamed quiz fails here.
        rows.first { text(it, R.id.textTitle) == title }.performClick()
        frames()
        waitFor { quiz.findViewById<View>(R.id.button_Start).isEnabled }
        return quiz
    }

    /** Starts "Fractions" (two questions). */
    private fun sitFractions(): QuizActivity {
        val quiz = intro("Fractions")
        quiz.findViewById<View>(R.id.button_Start).performClick()
        // Starting the quiz moves to quizFragment2, where the question cards are.
        waitFor { destination(quiz) == R.id.quizFragment2 }
        frames()
        return quiz
    }

    /** The option [option] on the card of question [position]. */
    private fun option(quiz: QuizActivity, position: Int, option: String): TextView {
        // Each question card in rid1 has its own option list. The card must be laid out, or the !!
        // throws.
        val options = quiz.findViewById<RecyclerView>(R.id.rid1).findViewHolderForAdapterPosition(position)!!
            .itemView.findViewById<RecyclerView>(R.id.recylerViewOptions)
        // Every child of the option list is cast to TextView. first throws NoSuchElementException
        // when no option has this text.
        return (0 until options.childCount).map { options.getChildAt(it) as TextView }.first { it.text == option }
    }

    private fun submit(quiz: QuizActivity) {
        quiz.findViewById<View>(R.id.button_submit).performClick()
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        // Submitting asks for confirmation in a dialog, and its positive button sends the answers.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        frames()
    }

    private fun teacherQuizzes(count: Int): Pair<QuizTeacherActivity, RecyclerView> {
        val quizzes = open(hub("9000000002", SMSUtils.TEACHER_CODE), "Quiz", QuizTeacherActivity::class.java)
        val list = quizzes.findViewById<RecyclerView>(R.id.recyclerViewTeacher)
        // getCount counts quizzes only, while itemCount can also include a trailing loading row.
        // That is why the wait uses getCount.
        waitFor { (list.adapter as QuizListTeacherAdapter).getCount() == count }
        frames()
        return quizzes to list
    }

    /** Ten more of Mary's quizzes: two pages in all. */
    private fun moreQuizzes() {
        // Ids 3 to 12 come after the two quizzes already in the table. That makes 12 in all, and
        // the first page shows ten of them.
        for (n in 3..12) server.table("quizzes").add(JsonObject().apply {
            addProperty("id", n)
            addProperty("fk_int_user_id", 2)
            addProperty("fk_int_teacher_subject_id", 3)
            addProperty("vchr_online_quiz_title", "Quiz $n")
        })
    }

    @Test
    fun parentSeesAChildsQuizzesAndTheScores() {
        // A score of 2 for quiz 1, so the first row shows a score while the second row shows none.
        server.table("quiz_scores").add(JsonObject().apply {
            addProperty("id", 1)
            addProperty("fk_int_online_quiz_id", 1)
            addProperty("fk_int_student_id", 11)
            addProperty("int_online_quiz_scored_mark", 2)
        })
        val (_, rows) = studentQuizzes()
        assertEquals(listOf("Fractions", "Tenses"), rows.map { text(it, R.id.textTitle) })
        assertEquals("Maths", text(rows[0], R.id.textsubject))
        assertEquals("2", text(rows[0], R.id.textviewlist))
        // The score layout is shown only for the quiz with a score row. The quiz without one shows
        // the icon checked on the next line instead.
        assertEquals(listOf(View.VISIBLE, View.GONE), rows.map { it.findViewById<View>(R.id.layoutScore).visibility })
        assertEquals(View.VISIBLE, rows[1].findViewById<View>(R.id.imageViewlist).visibility)
    }

    @Test
    fun aQuizWithoutQuestionsIsNotPublishedAndCannotBeStarted() {
        val quiz = intro("Tenses")
        // The intro fields are inside a fragment, so they are looked up from the window's decor
        // view. A quiz with no questions shows 0 marks and 0 minutes.
        assertEquals(listOf("Tenses", "0 Marks", "0 Mins"), listOf(R.id.texttitle, R.id.textMark, R.id.textTime).map { text(quiz.window.decorView, it) })
        quiz.findViewById<View>(R.id.button_Start).performClick()
        frames()
        assertEquals("Quiz not Published", ShadowToast.getTextOfLatestToast())
        // The start is refused: the screen stays on the intro and no score row is created.
        assertEquals(R.id.quizHomeFragment, destination(quiz))
        assertEquals(0, scores().size)
    }

    @Test
    fun studentTakesTheQuizOneCardAtATimeAndSeesTheResult() {
        val quiz = intro("Fractions")
        // Two questions give 2 marks and 2 minutes.
        assertEquals(listOf("2 Marks", "2 Mins"), listOf(R.id.textMark, R.id.textTime).map { text(quiz.window.decorView, it) })
        quiz.findViewById<View>(R.id.button_Start).performClick()
        waitFor { destination(quiz) == R.id.quizFragment2 }
        frames()
        // Starting the quiz alone creates a score row with status 0.
        assertEquals(listOf(0), scores().map { it["int_online_quiz_score_status"].asInt }) // started
        val submit = quiz.findViewById<View>(R.id.button_submit)
        assertEquals(false, submit.isEnabled)

        option(quiz, 0, "3/4").performClick()
        assertEquals("Correct Answer", ShadowToast.getTextOfLatestToast())
        frames()
        // A second tap on an answered card is only toasted. The chosen option keeps its green
        // background.
        option(quiz, 0, "2/6").performClick()
        assertEquals("Oops !! Already Attempted", ShadowToast.getTextOfLatestToast())
        assertEquals(quiz.getColor(R.color.trans_green1), (option(quiz, 0, "3/4").background as ColorDrawable).color)

        quiz.findViewById<View>(R.id.button_next).performClick()
        frames()
        // After next, position 0 has no view holder, so the answered card is no longer laid out.
        assertNull(quiz.findViewById<RecyclerView>(R.id.rid1).findViewHolderForAdapterPosition(0)) // the answered card has left the stack
        option(quiz, 1, "1/4").performClick()
        assertEquals("Wrong Answer", ShadowToast.getTextOfLatestToast())
        frames()
        assertEquals(quiz.getColor(R.color.trans_red), (option(quiz, 1, "1/4").background as ColorDrawable).color)
        assertEquals(true, submit.isEnabled)

        submit(quiz)
        assertEquals(R.id.quizmarkstFragment, destination(quiz))
        val result = shownScreen(quiz)
        assertEquals(listOf("Marks Obtained: 1", "Correct Answer: 1", "Incorrect Answer: 1"),
            listOf(R.id.textViewMarksObtained, R.id.textViewCorrectAnswer, R.id.textViewIncorrectAnswers).map { text(result, it) })
        // The single score row ends with total 2, scored 1 and status 1.
        assertEquals(listOf(2, 1, 1), scores().single().let { s ->
            listOf("int_online_quiz_total_mark", "int_online_quiz_scored_mark", "int_online_quiz_score_status").map { s[it].asInt } })
        // Lets pending work run out once the result screen is shown.
        settle() // the quiz's clock has stopped with its screen
    }

    @Test
    fun noAnswerOnceTheTimeIsUp() {
        val quiz = sitFractions()
        // Two questions at a minute each give 120 s, and the extra second puts the clock past its
        // limit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121)) // a minute a question
        assertEquals("Time Up!", text(quiz.window.decorView, R.id.countTime))
        option(quiz, 0, "3/4").performClick()
        // The toast text keeps its leading and trailing spaces.
        assertEquals(" Time Up! Submit Your Quiz ", ShadowToast.getTextOfLatestToast())
        submit(quiz)
        // With no answer taken, both questions count as incorrect and the stored mark is 0.
        assertEquals("Incorrect Answer: 2", text(shownScreen(quiz), R.id.textViewIncorrectAnswers))
        assertEquals(0, scores().single()["int_online_quiz_scored_mark"].asInt)
    }

    @Test
    fun teacherListsQuizzesPageByPageAndDeletesOneByLongPress() {
        moreQuizzes()
        val (_, list) = teacherQuizzes(10)
        assertEquals(11, list.adapter!!.itemCount) // and the row that says more is coming
        val newest = list.findViewHolderForAdapterPosition(0)!!.itemView
        // The list is newest first, so quiz 12 comes at the top with its subject label.
        assertEquals(listOf("Quiz 12", "English | III B"), listOf(text(newest, R.id.textTitle), text(newest, R.id.textsubject)))
        // Scrolling far past the end asks for the next page, which brings the count to 12.
        list.scrollBy(0, 10_000)
        waitFor { (list.adapter as QuizListTeacherAdapter).getCount() == 12 }

        list.scrollToPosition(0)
        frames()
        // A long press on the top row (quiz 12) asks for confirmation. The positive button then
        // deletes it.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { list.adapter!!.itemCount == 11 }
        assertEquals("Quiz deleted", ShadowToast.getTextOfLatestToast())
        // Ids 1 to 11 remain, which shows that exactly the long-pressed quiz was removed on the
        // server.
        assertEquals((1..11).toList(), server.table("quizzes").map { it.asJsonObject["id"].asInt })
    }

    @Test
    fun teacherPagesOnAfterAFailedPage() {
        moreQuizzes()
        val (_, list) = teacherQuizzes(10)
        // Holding the server's lock keeps the page request from being answered before every
        // pending call is cancelled.
        synchronized(server) { list.scrollBy(0, 10_000); calls().forEach { it.cancelAll() } } // the connection drops
        replies()
        // Scrolling up and back down again asks for the page that failed.
        list.scrollBy(0, -100)
        list.scrollBy(0, 10_000) // the same page again
        // Paging still reaches all twelve quizzes after the failure.
        waitFor { (list.adapter as QuizListTeacherAdapter).getCount() == 12 }
    }

    @Test
    fun leavingQuizScreensBeforeTheirRepliesArrive() {
        val (quiz, rows) = studentQuizzes()
        // Under the lock, the row is opened and left before its questions arrive. The reply then
        // comes to a screen that is gone.
        synchronized(server) { rows[0].performClick(); frames(); quiz.onBackPressed(); frames() }
        replies() // the quiz's questions
        // The list still works after the late reply.
        rows(quiz.findViewById(R.id.recyclerView), 2)[0].performClick()
        frames()
        waitFor { quiz.findViewById<View>(R.id.button_Start).isEnabled }
        // The same happens with the start request, which is answered after the back press.
        synchronized(server) { quiz.findViewById<View>(R.id.button_Start).performClick(); quiz.onBackPressed(); frames() }
        replies() // the start
        assertEquals(R.id.quizListFragment, destination(quiz))

        val intent = openFromHub("9000000002", SMSUtils.TEACHER_CODE, "Quiz")
        // The teacher's quiz screen is created and destroyed while its list request is still
        // pending. The test passes if the late reply that follows throws nothing.
        synchronized(server) { Robolectric.buildActivity(QuizTeacherActivity::class.java, intent).setup().pause().stop().destroy() }
        replies() // the teacher's quizzes
    }

    @Test
    fun teacherSeesAQuizsQuestionsWithTheCorrectOptionMarkedAndDeletesOne() {
        val (quizzes, list) = teacherQuizzes(2)
        rows(list, 2).first { text(it, R.id.textTitle) == "Fractions" }.performClick()
        frames()
        assertEquals(R.id.quizQuestionViewFragment, destination(quizzes))
        // The question list is the root view of the shown fragment.
        val questions = rows(shownScreen(quizzes) as RecyclerView, 2)
        val options = questions[0].findViewById<TextView>(R.id.textViewOptions).text as Spanned
        // Looks up the single colour span at the option's first character. It throws when the
        // option has no span or more than one.
        fun colour(option: String) = options.getSpans(options.indexOf(option), options.indexOf(option), ForegroundColorSpan::class.java).single().foregroundColor
        // The correct option is drawn dark green and any other option in the medium text colour.
        assertEquals(listOf(quizzes.getColor(R.color.dark_green), quizzes.getColor(R.color.textMedium)), listOf(colour("3/4"), colour("2/6")))

        // Deleting the second question leaves only question id 1 in the server table.
        questions[1].findViewById<View>(R.id.imageViewDelete).performClick()
        waitFor { (shownScreen(quizzes) as RecyclerView).adapter!!.itemCount == 1 }
        assertEquals(listOf(1), server.table("quiz_questions").map { it.asJsonObject["id"].asInt })
    }

    @Test
    fun teacherCreatesAQuizWithItsQuestions() {
        val (quizzes, list) = teacherQuizzes(2)
        quizzes.findViewById<View>(R.id.fabAdd).performClick()
        frames()
        // Three subjects must load into the spinner before the form can be filled.
        waitFor { quizzes.findViewById<android.widget.Spinner>(R.id.spinnerSubject).adapter?.count == 3 }
        quizzes.findViewById<EditText>(R.id.editTextTitle).setText("Decimals")
        quizzes.findViewById<EditText>(R.id.editTextQuestion).setText("0.5 = ?")
        for (option in listOf("1/2", "1/5")) {
            quizzes.findViewById<EditText>(R.id.editTextOption).setText(option)
            quizzes.findViewById<View>(R.id.buttonAddOption).performClick()
        }
        frames()
        // Adding a question with no correct option chosen is refused with a toast.
        quizzes.findViewById<View>(R.id.buttonAddQuestion).performClick()
        assertEquals("Tap the correct option", ShadowToast.getTextOfLatestToast())
        val options = rows(quizzes.findViewById(R.id.recyclerViewOptions), 2)
        // Tapping an option marks it correct, and the label shows it.
        options.first { text(it, R.id.textViewOption) == "1/2" }.performClick()
        assertEquals("Correct: 1/2", text(quizzes.window.decorView, R.id.textViewCorrect))
        quizzes.findViewById<View>(R.id.buttonAddQuestion).performClick()
        assertEquals("1 Questions", text(quizzes.window.decorView, R.id.textViewQuestions))

        quizzes.findViewById<View>(R.id.buttonSave).performClick()
        // Saving returns to the teacher's list, where the new quiz is on top of three rows.
        waitFor { quizzes.findViewById<View>(R.id.recyclerViewTeacher) != null }
        assertEquals("Decimals", text(rows(quizzes.findViewById(R.id.recyclerViewTeacher), 3)[0], R.id.textTitle))
        val question = server.table("quiz_questions").last().asJsonObject
        assertEquals(listOf("0.5 = ?", "1/2"), listOf("text_online_quiz_question", "text_correct_answer_option").map { question[it].asString })
        // The options are stored as a JSON array in a string field, in the order they were added.
        assertEquals(listOf("1/2", "1/5"), Gson().fromJson(question["text_answer_options"].asString, Array<String>::class.java).toList())
        // The spinner was left at its first selection, and the saved quiz refers to subject id 1.
        assertEquals(1, server.table("quizzes").last().asJsonObject["fk_int_teacher_subject_id"].asInt)
    }
}
