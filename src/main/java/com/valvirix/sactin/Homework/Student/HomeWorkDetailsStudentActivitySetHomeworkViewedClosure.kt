/*
 * Retrofit callback for the request that marks a homework as viewed; its success, error-status and
 * failure handlers all take no action on the result.
 */
package com.valvirix.sactin.Homework.Student

import com.valvirix.sactin.Api.APIInterface
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HomeWorkDetailsStudentActivitySetHomeworkViewedClosure : Callback<APIInterface.Model.SetHomeworkViewedResult> {
    override fun onResponse(
        call: Call<APIInterface.Model.SetHomeworkViewedResult>,
        response: Response<APIInterface.Model.SetHomeworkViewedResult>
    ) {
        if(response.isSuccessful) {

        }
        else {

        }
    }

    override fun onFailure(
        call: Call<APIInterface.Model.SetHomeworkViewedResult>,
        t: Throwable
    ) {

    }
}
