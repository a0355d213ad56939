package com.valvirix.sactin.eLearn.student

import com.valvirix.sactin.LiveClass.OnlineViewersModel

internal object OnlineClassPlayerNewActivityOnCreateTemplistClosure5x2 : Function1<OnlineViewersModel, String> {
    override fun invoke(p1: OnlineViewersModel): String{
        return p1.user_name
    }
}
