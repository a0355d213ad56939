package com.valvirix.sactin.Notice

import com.valvirix.sactin.Common.NavigationHostActivity
import com.valvirix.sactin.R

/** The notice board: the notices, one notice, a new notice. */
class NoticeActivity : NavigationHostActivity(R.navigation.notice_navigation)
