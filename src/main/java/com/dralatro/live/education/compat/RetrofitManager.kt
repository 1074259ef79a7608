/*
 * Builds the shared OkHttp client and the Retrofit objects that the API holders use. Construction
 * runs the field initializers and then the init block. The init block chains the header
 * interceptor, which adds fixed headers and an MD5 signature from getAuthPwd and sort, ahead of
 * the cache interceptor. It also sets timeouts and a disk cache, then passes the builder through
 * enableTls12OnPreLollipop. The companion creates one instance when first touched, and each
 * getRetrofit call wraps that same client in a new Retrofit with RxJava2 and Gson support.
 * getNoCacheRetrofit builds a separate client without the cache interceptor.
 */
package com.dralatro.live.education.compat

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log

import com.dralatro.live.education.AppConf
import com.dralatro.live.education.EducationApplication
import com.dralatro.live.education.R
import com.dralatro.live.education.extension.MD5
import com.dralatro.live.education.util.Helper
import com.dralatro.utils.ToastUtil

import java.io.IOException
import java.util.ArrayList
import java.util.concurrent.TimeUnit

import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory

import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.ConnectionSpec
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.TlsVersion

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class RetrofitManager {
    /**
     * Resolved on first access, which happens in the init block when cacheDir is read, so
     * EducationApplication.INSTANCE must already be set when the first RetrofitManager is built.
     */
    val context: Context by lazy {
        EducationApplication.INSTANCE.applicationContext
    }
    private val authUser = "4G"
    private val authPsw = "YOUR_AUTH_PASSWORD"
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes of disk cache.
     */
    private val cacheSize = 10 * 1024 * 1024L//10M
    /**
     * In seconds: 28 * 24 * 60 * 60 = 2,419,200, used as max-stale on responses handled while
     * offline.
     */
    private val cacheMaxStale = 28 * 24 * 60 * 60//28天

    /**
     * Assigned once in the init block; both getRetrofit overloads share this client.
     */
    private val okHttp: OkHttpClient

    constructor() {
    }

    //请求头拦截器
    private var headerInterceptor: Interceptor = object : Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            val requestBuilder = request.newBuilder()


            // header() replaces any value already set under the same name. The signature is
            // computed from the original request, before these headers reach the network.
            requestBuilder.header("AppType", "Android")
            requestBuilder.header("Content-Type", "application/json")
            requestBuilder.header("Accept", "application/json")
            //签名
            requestBuilder.header("Authentication", getAuthPwd(request))
            // A fresh millisecond timestamp on every request; it is not part of the signature,
            // which covers only query and form fields.
            requestBuilder.header("randKey", System.currentTimeMillis().toString())
            requestBuilder.header("Device", Build.MODEL)
            requestBuilder.header("Version-Name", "1.1.0")
            requestBuilder.header("Version-Code", 2529.toString())

            // Reapplies the original method and body, so only the headers differ from the incoming
            // request.
            requestBuilder.method(request.method(), request.body())
            val response = chain.proceed(requestBuilder.build())
            return response
        }
    }

    //缓存拦截
    private var cacheInterceptor: Interceptor = object : Interceptor {         //缓存拦截

        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            var request = chain.request()

            // Offline, the request is rewritten to FORCE_CACHE, so OkHttp answers from the cache.
            // With nothing stored, OkHttp returns a 504, which is not successful and passes
            // through unchanged below.
            if (!Helper.isNetworkReachable(context)) {    //判断网络是否可用
                request = request.newBuilder()
                        .cacheControl(CacheControl.FORCE_CACHE)
                        .build()
            }

            var response = chain.proceed(request)
            // Only successful responses get their Cache-Control rewritten; error responses are
            // returned as received.
            if (response.isSuccessful) { //是否成功
                if (Helper.isNetworkReachable(context)) { //联网时
                    val requestCacheControl = request.cacheControl().toString()
                    // Online with a request Cache-Control such as max-age=60, that value is copied
                    // onto the response. Otherwise the response is rebuilt unchanged.
                    if (!TextUtils.isEmpty(requestCacheControl)) {
                        response = response.newBuilder()
                                .header("Cache-Control", requestCacheControl)  //根据请求头缓存
                                .removeHeader("Pragma") //清除Pragma防止意外发生
                                .build()
                    } else {
                        response = response.newBuilder()
                                .build()
                    }
                } else {
                    // Reached when the network drops between sending and this check; the response
                    // is marked usable from cache for up to cacheMaxStale seconds.
                    response = response.newBuilder()           //断网
                            .header("Cache-Control", "public, only-if-cached, max-stale=$cacheMaxStale")
                            .removeHeader("Pragma")
                            .build()
                }
            }
            return response
        }
    }

    private var networkInterceptor: Interceptor = object : Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            if (!Helper.isNetworkReachable(context)) {    //判断网络是否可用
                if (request.method() == "POST" || request.method() == "PUT") {
                    mHander.post(object : Runnable {
                        override fun run() {
                            ToastUtil.showToast(context, context.resources.getString(R.string.connectivity_tip))
                        }
                    })
                }
            }
            return chain.proceed(request)
        }
    }

    private val mHander = Handler(Looper.getMainLooper())

    /**
     * Runs after the interceptor fields above are initialized, because Kotlin runs initializers
     * and init blocks in declaration order; placed above them, it would add uninitialized
     * interceptors.
     */
    init {
        //设置超时时间
        //创建一个OkHttpClient并设置超时时间
        val httpClient = OkHttpClient.Builder()
        // Interceptors run in the order added, so the cache interceptor and the network already
        // see the signed headers.
        httpClient.addInterceptor(headerInterceptor)     //添加拦截器
        httpClient.addInterceptor(cacheInterceptor)

        httpClient.retryOnConnectionFailure(true)  //连接失败，会自动重试：总的请求时间 = 连接时间 + 读写时间 + 连接时间 + 读写时间
        httpClient.connectTimeout(15, TimeUnit.SECONDS) //连接超时时间，单位秒
        httpClient.writeTimeout(10, TimeUnit.SECONDS)  //写超时时间
        httpClient.readTimeout(10, TimeUnit.SECONDS)//读写超时时间

        httpClient.cache(Cache(context.cacheDir, cacheSize))
        // 兼容低版本
        okHttp = enableTls12OnPreLollipop(httpClient).build()
    }

    /**
     * 获取签名
     *
     * @param request request
     * @return MD5密码
     */
    private fun getAuthPwd(request: Request): String {
        // Joins the URL query with each encoded form field of a POST or PUT FormBody. For example,
        // query b=2 plus form field a=1 gives b=2&a=1, which sort turns into a=1&b=2. authPsw is
        // then appended, and the lowercase MD5 is prefixed with authUser and a colon.
        var params = ""
        if (!TextUtils.isEmpty(request.url().query())) {
            params += request.url().query()//get参数
        }
        // JSON and other non-form bodies add nothing, so such requests are signed on the query
        // alone; with no query either, the hash covers authPsw only.
        if ((request.method() == "POST" || request.method() == "PUT") && request.body() != null && request.body() is FormBody) { //post参数
            if (!TextUtils.isEmpty(params)) {
                params += "&"
            }
            val formBody = request.body() as FormBody
            val size = formBody.size()
            var index = 0
            while (index < size) {
                params = params + formBody.encodedName(index) + "=" + formBody.encodedValue(index)
                // The separator goes between fields only, never after the last one.
                if (index != formBody.size() - 1) {
                    params += "&"
                }
                index++
            }
        }
        params = sort(params)
        params += authPsw
        return authUser + ":" + params.MD5().toLowerCase()
    }

    /**
     * Splits on &, sorts the key=value pairs as whole strings and rejoins them. Duplicates stay,
     * and an empty input is returned as is. Because whole pairs are compared, a=1 sorts before
     * ab=1, since '=' precedes 'b'.
     */
    private fun sort(params: String): String {
        var params = params
        if (!TextUtils.isEmpty(params)) {
            val parameters = params.split("&").sorted()
            params = ""
            var index = 0
            while (index < parameters.size) {
                params += parameters[index]
                if (index != parameters.size - 1) {
                    params += "&"
                }
                index++
            }
        }
        return params
    }

    /**
     * Each call builds a new Retrofit object around the shared okHttp client, with AppConf.server
     * as its base URL.
     */
    fun getRetrofit(): Retrofit {
        val retrofit = Retrofit.Builder()
                .baseUrl(AppConf.server)
                .client(okHttp)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        return retrofit
    }

    /**
     * Same as getRetrofit() but with the caller's base URL; TokenApis and WordFilterApis each call
     * this once when their objects initialize.
     */
    fun getRetrofit(baseUrl: String): Retrofit {
        val retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttp)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        return retrofit
    }

    //没有缓存
    fun getNoCacheRetrofit(baseUrl: String): Retrofit {
        // Builds a separate client on every call with only the header interceptor, so offline
        // requests are not forced to the cache. Timeouts and TLS handling match the shared client.
        val httpClient = OkHttpClient.Builder()
        httpClient.addInterceptor(headerInterceptor)     //添加拦截器

        httpClient.retryOnConnectionFailure(true)  //连接失败，会自动重试：总的请求时间 = 连接时间 + 读写时间 + 连接时间 + 读写时间
        httpClient.connectTimeout(15, TimeUnit.SECONDS) //连接超时时间，单位秒
        httpClient.writeTimeout(10, TimeUnit.SECONDS)  //写超时时间
        httpClient.readTimeout(10, TimeUnit.SECONDS)//读写超时时间

        httpClient.cache(Cache(context.cacheDir, cacheSize))

        val retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(enableTls12OnPreLollipop(httpClient).build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()

        return retrofit
    }


    companion object {

        /**
         * Created once when the companion is first accessed; this is the instance whose okHttp the
         * API objects use.
         */
        val instance: RetrofitManager = get()

        // 每次调用都创建新的实例
        fun get(): RetrofitManager {
            // Each result builds its own OkHttpClient and Cache object in its init block.
            return RetrofitManager()
        }

        /**
         * A TLS Compat can config TLS1.2 on pre-Lollipop devices
         * 兼容4.1-5.0 TLS1.2
         */
        fun enableTls12OnPreLollipop(client: OkHttpClient.Builder): OkHttpClient.Builder {
            // Applies only for API levels 16 through 21 inclusive; on other levels the builder is
            // returned untouched.
            if (Build.VERSION.SDK_INT >= 16 && Build.VERSION.SDK_INT <= 21) {
                try {
                    val sc = SSLContext.getInstance("TLSv1.2")
                    // Null arguments select the default key managers, trust managers and random
                    // source.
                    sc.init(null, null, null)
                    client.sslSocketFactory(Tls12SocketFactory(sc.socketFactory))

                    // Specs are tried in list order: the modern spec limited to TLS 1.2, then
                    // COMPATIBLE_TLS, then CLEARTEXT so http URLs still connect.
                    val cs = ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                            .tlsVersions(TlsVersion.TLS_1_2)
                            .build()

                    val specs = ArrayList<ConnectionSpec>()
                    specs.add(cs)
                    specs.add(ConnectionSpec.COMPATIBLE_TLS)
                    specs.add(ConnectionSpec.CLEARTEXT)

                    client.connectionSpecs(specs)
                } catch (exc: Exception) {
                    // A failure is only logged; any setting applied before it stays on the
                    // builder, which is still returned.
                    Log.e("OkHttpTLSCompat", "Error while setting TLS 1.2", exc)
                }

            }

            return client
        }
    }
}
