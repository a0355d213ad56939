package com.valvirix.sactin.eLearn.teacher

import com.valvirix.sactin.LiveClass.liveVideoBroadcaster.CreateOnlineClassActivity

/** The teacher's new class: the live classes' screen that creates a class, then goes live with it. */
typealias AddOnlineClassActivity = CreateOnlineClassActivity
