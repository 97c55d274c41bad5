package com.zenvera.lich.vannien.network

import io.reactivex.Observable

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Url

interface ApiInterface {

    /**
     * GET of the absolute url given; the base URL is not used.
     */
    @GET
    fun getWeatherAPI(@Url url: String): Observable<Response<ResponseBody>>
}
