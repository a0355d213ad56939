package com.valvirix.sactin.Homework.Student

import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Homework.HomeWorkDetailsActivity
import com.valvirix.sactin.Homework.HomeWorkModel
import com.valvirix.sactin.R
import retrofit2.Call

/** A homework as a parent sees it (extra student_id: the child): marked viewed by the child, who answers it from here. */
class HomeWorkDetailsStudentActivity : HomeWorkDetailsActivity() {
    override val homework: HomeWorkModel get() = mDetails
    override val menuId = R.menu.menu_homework_student

    override fun markViewed(call: Call<APIInterface.Model.SetHomeworkViewedResult>) =
        call.enqueue(HomeWorkDetailsStudentActivitySetHomeworkViewedClosure())

    companion object {
        lateinit var mDetails: HomeWorkModel
    }
}
