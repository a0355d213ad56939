/*
 * Maps an OnlineViewersModel to its user_name, as a single shared function object from viewer to
 * String.
 */
package com.valvirix.sactin.eLearn.student

import com.valvirix.sactin.LiveClass.OnlineViewersModel

internal object OnlineClassPlayerNewActivityOnCreateTemplistClosure5x2 : Function1<OnlineViewersModel, String> {
    override fun invoke(viewer: OnlineViewersModel): String{
        return viewer.user_name
    }
}
