package com.valvirix.sactin.Homework.Teacher

import com.valvirix.sactin.Homework.HomeWorkModel
import com.valvirix.sactin.Homework.OnlineClassHomeworksActivity
import com.valvirix.sactin.Homework.OnlineClassHomeworksAdapter

/** A teacher's homework: the rows and selection of an online class's list, clicks going to [listener]. */
class HomeWorkListAdapter(values: ArrayList<HomeWorkModel>, listener: HomeWorkListActivity.OnListClickListener?) :
    OnlineClassHomeworksAdapter(values, listener?.let { l ->
        object : OnlineClassHomeworksActivity.OnListClickListener {
            override fun onListClick(item: HomeWorkModel, position: Int) = l.onListClick(item, position)
            override fun onListLongClick(item: HomeWorkModel, position: Int) = l.onListLongClick(item, position)
        }
    })
