/*
 * A function object that maps an OnlineViewersModel to its user_name, for use wherever an
 * (OnlineViewersModel) -> String is expected.
 */
package com.valvirix.sactin.eLearn.student

import com.valvirix.sactin.LiveClass.OnlineViewersModel

internal object OnlineClassWebrtcPlayerActivityOnCreateTemplistClosure2x1 : (OnlineViewersModel) -> String {
    override fun invoke(viewer: OnlineViewersModel): String {
        return viewer.user_name
    }

}
