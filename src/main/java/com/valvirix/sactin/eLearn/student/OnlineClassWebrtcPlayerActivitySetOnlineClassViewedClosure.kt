/*
 * Serves as a stateless Retrofit callback for the request that returns SetHomeworkViewedResult,
 * and its internal constructor limits creation to this module.
 */
package com.valvirix.sactin.eLearn.student

import com.valvirix.sactin.Api.APIInterface

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OnlineClassWebrtcPlayerActivitySetOnlineClassViewedClosure internal constructor() : Callback<APIInterface.Model.SetHomeworkViewedResult>{
    // The result of marking the class as viewed is ignored
    override fun onFailure(call: Call<APIInterface.Model.SetHomeworkViewedResult>, t: Throwable) {
    }

    /**
     * Retrofit also calls this for HTTP error status codes, and the body is never read here.
     */
    override fun onResponse(
        call: Call<APIInterface.Model.SetHomeworkViewedResult>,
        response: Response<APIInterface.Model.SetHomeworkViewedResult>
    ) {

    }

}
