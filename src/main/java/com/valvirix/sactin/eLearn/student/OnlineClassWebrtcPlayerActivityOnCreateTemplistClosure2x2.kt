/*
 * A function object that maps an OnlineViewersModel to its classname, for use wherever an
 * (OnlineViewersModel) -> String is expected.
 */
package com.valvirix.sactin.eLearn.student

import com.valvirix.sactin.LiveClass.OnlineViewersModel

internal object OnlineClassWebrtcPlayerActivityOnCreateTemplistClosure2x2 : (OnlineViewersModel) -> String {
    override fun invoke(viewer: OnlineViewersModel): String {
        return viewer.classname
    }

}
