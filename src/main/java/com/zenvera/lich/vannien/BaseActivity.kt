/*
 * Supplies a base activity that runs Retrofit/RxJava calls returning raw response bodies and
 * routes each outcome to overridable hooks. makeApiRequest subscribes on the IO scheduler,
 * observes on the main thread, and adds the subscription to mCompositeDisposable, which onCreate
 * creates and onDestroy clears. Each result is split by the isQC flag: success goes through the
 * three-argument getResponse to getResponseQC or the two-argument getResponse, and every failure
 * goes through the four-argument getError to getErrorQC or the three-argument getError. Subclasses
 * override those leaf hooks and startRequest; the base versions only log or do nothing.
 */
package com.zenvera.lich.vannien

import android.content.Context
import android.content.res.AssetManager
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.zenvera.lich.vannien.common.Prefs
import com.zenvera.lich.vannien.common.Utils
import com.zenvera.lich.vannien.network.ApiClient

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

import java.io.IOException
import java.nio.charset.Charset

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Response

open class BaseActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Created in onCreate and cleared in onDestroy; while it is null the safe call skips the add,
     * so no request is subscribed.
     */
    var mCompositeDisposable: CompositeDisposable? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mCompositeDisposable = CompositeDisposable()
    }

    override fun onClick(view: View) {}

    /**
     * Shorthand for a regular request, so results reach the two-argument getResponse and the
     * three-argument getError.
     */
    fun makeApiRequest(apiCall: Observable<Response<ResponseBody>>, showLoading: Boolean) {
        makeApiRequest(apiCall, showLoading, false)
    }

    /**
     * Fires getWeatherAPI with ApiClient.QC_NGUON_ABI and no loading hook; its outcome reaches
     * only getResponseQC or getErrorQC.
     */
    fun makeApiRequestQC() {
        makeApiRequest(ApiClient.getApiService(this).getWeatherAPI(ApiClient.QC_NGUON_ABI), false, true)
    }

    /**
     * Make api request
     * @param apiCall
     * @param showLoading
     */
    fun makeApiRequest(apiCall: Observable<Response<ResponseBody>>, showLoading: Boolean, isQC: Boolean) {
        // startRequest receives the stored PREF_ABI_NGUON address, not the address of apiCall.
        if (showLoading) {
            startRequest(Prefs.getValue(this, Prefs.PREF_ABI_NGUON))
        }
        // When offline nothing is subscribed; the else branch reports code 404 with the
        // connection-failure message.
        if (Utils.checkNetworkConnection(this)) {
            mCompositeDisposable?.add(apiCall
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : DisposableObserver<Response<ResponseBody>>() {
                        override fun onNext(responseBodyResponse: Response<ResponseBody>) {
                            // Read from the raw OkHttp request so the hooks see the URL this call
                            // actually used.
                            val requestUrl = responseBodyResponse.raw().request().url().toString()
                            try {
                                if (responseBodyResponse.isSuccessful) {
                                    if (responseBodyResponse.body() == null) {
                                        getError(requestUrl, this@BaseActivity.getString(R.string.title_load_data_error), responseBodyResponse.code(), isQC)
                                    } else {
                                        // string() consumes the body, so it can be read only once
                                        // here.
                                        val dataResponse = responseBodyResponse.body()?.string()
                                        if (dataResponse == null)
                                            getError(requestUrl, this@BaseActivity.getString(R.string.title_load_data_error), -1, isQC)
                                        else {
                                            try {
                                                // Parsing checks that the body is a JSON object; a
                                                // JSON array or plain text falls into the catch and
                                                // is reported with code -1. The hook receives
                                                // json.toString(), a re-serialised form rather than
                                                // the raw text.
                                                val json = JSONObject(dataResponse)
                                                getResponse(requestUrl, json.toString(), isQC)
                                            } catch (e: Exception) {
                                                e.printStackTrace()
                                                getError(requestUrl, this@BaseActivity.getString(R.string.title_load_data_error), -1, isQC)
                                            }

                                        }
                                    }
                                } else {
                                    // Non-2xx status: the HTTP reason phrase and status code are
                                    // passed on, for example 500 with its message.
                                    getError(requestUrl, responseBodyResponse.message(), responseBodyResponse.code(), isQC)
                                }
                            } catch (e: IOException) {
                                e.printStackTrace()
                                // Reading the body can throw IOException; the real status code is
                                // kept while the message falls back to the generic error text.
                                getError(requestUrl, e.message ?: this@BaseActivity.getString(R.string.title_load_data_error), responseBodyResponse.code(), isQC)
                            }

                        }

                        // Transport failures arrive here with no Response, so the stored
                        // PREF_ABI_NGUON address is reported as the url and code is -1; the shared
                        // ApiClient.retrofit field is reset to null first.
                        override fun onError(e: Throwable) {
                            ApiClient.retrofit = null
                            getError(Prefs.getValue(this@BaseActivity, Prefs.PREF_ABI_NGUON), this@BaseActivity.getString(R.string.title_load_data_error), -1, isQC)
                        }

                        override fun onComplete() {}
                    }))
        } else {
            getError(Prefs.getValue(this, Prefs.PREF_ABI_NGUON), this.getString(R.string.message_connection_fail), 404, isQC)
        }

    }

    /**
     * Non-QC success hook; empty here, so a subclass must override it to use the data.
     */
    @Throws(IOException::class)
    open fun getResponse(url: String, data: String) {

    }


    fun tryToGetQC() {

    }

    /**
     * Solve response from API
     * @param url
     * @param data
     * @throws IOException
     */

    @Throws(IOException::class)
    open fun getResponse(url: String, data: String, isQC: Boolean) {
        // Every success is logged with the concrete activity's class name before dispatch.
        Utils.Log("$localClassName url : $url")
        Utils.Log("$localClassName data : $data")
        if (isQC) {
            getResponseQC(url, data)
        } else getResponse(url, data)
    }

    open fun getResponseQC(url: String, data: String) {
        Utils.Log("$localClassName url qc : $url")
        Utils.Log("$localClassName data qc: $data")
    }

    /**
     * Api request failed : Network error: Http code
     * @param url
     * @param errorMessage
     * @param code
     */
    open fun getError(url: String, errorMessage: String, code: Int, isQC: Boolean) {
        Utils.Log("$localClassName getError code qc: $code")
        Utils.Log("$localClassName getError url qc: $url")
        Utils.Log("$localClassName getError errorMessage qc: $errorMessage")
        // QC failures drop url, message and code, since getErrorQC takes no arguments.
        if (isQC) {
            getErrorQC()
        } else getError(url, errorMessage, code)
    }

    /**
     * Api request failed : Network error: Http code
     * @param url
     * @param errorMessage
     * @param code
     */
    open fun getError(url: String, errorMessage: String, code: Int) {
        Utils.Log("$localClassName getError code : $code")
        Utils.Log("$localClassName getError url : $url")
        Utils.Log("$localClassName getError errorMessage : $errorMessage")
    }

    open fun getErrorQC() {
        Utils.Log("$localClassName getErrorQC")
    }

    /**
     * Start request
     * @param: url
     */
    open fun startRequest(url: String) {

    }

    /**
     * hideVK : ẩn keyboard
     */
    open fun hideVK() {
        // Uses the focused view's window token; when nothing has focus the keyboard is left as it
        // is.
        val view = this.currentFocus
        if (view != null) {
            val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    open fun showToast(msg: String) {
        Toast.makeText(applicationContext, msg, Toast.LENGTH_SHORT).show()
    }


    /**
     * Member extension usable only inside BaseActivity and its subclasses; reads
     * subdirectory/filename from assets in full and decodes it with the platform default charset.
     * A missing asset makes open throw IOException.
     */
    fun AssetManager.fileAsString(subdirectory: String, filename: String) : String
    {
        val data = open("$subdirectory/$filename").use { it.readBytes() }
        return data.toString(Charset.defaultCharset())
    }

    override fun onDestroy() {
        super.onDestroy()
        // clear disposes pending subscriptions so no callback reaches this destroyed activity,
        // while the container itself stays usable.
        if (mCompositeDisposable != null) {
            mCompositeDisposable!!.clear()
        }
    }
}
