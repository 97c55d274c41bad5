package com.zenvera.lich.vannien.network

import android.content.Context
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import com.zenvera.lich.vannien.MyAppication
import com.zenvera.lich.vannien.common.Define
import com.zenvera.lich.vannien.common.Prefs
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    var retrofit: Retrofit? = null
    var BASE_NGUONGOC1: String = ""
    var BASE_NGUONGOC2 = ""
    var QC_NGUON_ABI: String = ""
    internal var client: OkHttpClient = OkHttpClient().newBuilder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS).build()

    /**
     * If MyAppication.getInstance() is null, each missing part is joined in as the text "null".
     */
    fun getClient(context: Context): Retrofit {
        // Path of the .txt resource, built from the stored base and the app-provided parts
        QC_NGUON_ABI = Prefs.getValue(context, Prefs.PREF_ABI_NGUON) + MyAppication.getInstance()?.apdung() + Define.TITLE_XUOC + MyAppication.getInstance()?.quangcao() + ".txt"

        // Built only on the first call, so later changes to the stored base or the app-provided
        // parts never reach the base URL, while QC_NGUON_ABI is rebuilt on every call.
        if (retrofit == null) {
            retrofit = Retrofit.Builder()
                    .baseUrl(Prefs.getValue(context, Prefs.PREF_ABI_NGUON) + MyAppication.getInstance()?.iphone() + Define.TITLE_XUOC + MyAppication.getInstance()?.ungdung() + Define.TITLE_XUOC)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(client)
                    .build()

        }
        return retrofit!!
    }

    fun getApiService(context: Context): ApiInterface {
        return getClient(context).create(ApiInterface::class.java)
    }

    // Joins the first three parts in reverse order
    fun swate1(adssda: List<String>): String {
        // Throws IndexOutOfBoundsException with fewer than three parts; extra parts are ignored.
        return adssda[2] + adssda[1] + adssda[0]
    }

    // Joins the four parts in the order 1, 3, 2, 0
    fun saswate2(adssda: List<String>): String {
        // Needs at least four parts, e.g. ["a","b","c","d"] gives "bdca".
        return adssda[1] + adssda[3] + adssda[2] + adssda[0]
    }
}
