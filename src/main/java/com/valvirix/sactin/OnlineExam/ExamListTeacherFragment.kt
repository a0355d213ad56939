package com.valvirix.sactin.OnlineExam

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** The teacher's online exams as a list to embed (the first page, as OnlineExamsTeacherAdapter shows them); a tap opens the exam. */
class ExamListTeacherFragment : Fragment() {

    interface OnListClickListener {
        fun onListClick(item: OnlineExamModel?)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val adapter = OnlineExamsTeacherAdapter(object : OnListClickListener {
            override fun onListClick(item: OnlineExamModel?) {
                startActivity(Intent(context, AddOnlineExamActivity::class.java).putExtra("exam", item))
            }
        })
        APIClient.getInstance()!!.getClient(inflater.context).create(APIInterface::class.java).getOnlineExamsTeacher(1)
            .enqueue(object : Callback<APIInterface.Model.OnlineExamsPaginatedResult> {
                override fun onResponse(call: Call<APIInterface.Model.OnlineExamsPaginatedResult>,
                                        response: Response<APIInterface.Model.OnlineExamsPaginatedResult>) {
                    response.body()?.data?.let { adapter.addData(it.data) }
                }

                override fun onFailure(call: Call<APIInterface.Model.OnlineExamsPaginatedResult>, t: Throwable) {}
            })
        return RecyclerView(inflater.context).also {
            it.layoutManager = LinearLayoutManager(inflater.context)
            it.adapter = adapter
        }
    }
}
