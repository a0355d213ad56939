/*
 * A Retrofit callback for the viewed-marking request that ignores both success and failure. The
 * outcome therefore never reaches the UI, and failures are not retried.
 */
package com.valvirix.sactin.eLearn.student

import com.valvirix.sactin.Api.APIInterface
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class OnlineClassPlayerNewActivitySetOnlineClassViewedClosure : Callback<APIInterface.Model.SetHomeworkViewedResult> {
    override fun onFailure(call: Call<APIInterface.Model.SetHomeworkViewedResult>, t: Throwable) {
        //not need to handle
    }

    override fun onResponse(
        call: Call<APIInterface.Model.SetHomeworkViewedResult>,
        response: Response<APIInterface.Model.SetHomeworkViewedResult>
    ) {
        //not need to handle
    }

}
