/*
 * Presents a login screen that, once the user grants storage, camera and audio permissions,
 * prefills the username and password fields from LoginCache when the cached entry's status is
 * true. Tapping the login button checks that both fields are filled and the network is reachable,
 * then sends the username and a hashed, prefixed password through LoginApi on an IO thread while
 * the view_loading bar is shown. On a success code the credentials and the checkbox state go back
 * to LoginCache, the profile fields are copied into Personal, and IDManager dispatches to "main"
 * before the activity closes. Any other outcome hides the bar and shows a toast.
 */
package com.dralatro.live.education.module.login.controller

import android.Manifest
import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.Toast

import com.dralatro.live.education.IDManager
import com.dralatro.live.education.R
import com.dralatro.live.education.activity.BaseMainActivity
import com.dralatro.live.education.apis.LoginApi
import com.dralatro.live.education.apis.LoginResp
import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.module.ebag.api.ApiUtils
import com.dralatro.live.education.module.login.data.LoginCache
import com.dralatro.live.education.util.AppHelper
import com.dralatro.live.education.util.Helper
import com.dralatro.utils.ToastUtil
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseMainActivity() {

    // These fields are set by checkInput or getLoginCache, and the success handler caches these
    // values rather than re-reading the inputs.
    private var username: String = ""
    private var password: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // Listeners are wired before the permission request because the grant callback may write
        // cached values into et_user and et_pwd.
        init()
        requestPermission()
    }

    @SuppressLint("CheckResult")
    private fun requestPermission(){
        RxPermissions(this)
            .request(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO
            )
            .subscribe(object : Consumer<Boolean>{
                override fun accept(b: Boolean?) {
                    // RxPermissions emits true only when all three permissions are granted, so a
                    // single denial closes the activity.
                    if(b!!){
                        getLoginCache()
                    }else{
                        //权限申请失败
                        finish()
                        ToastUtil.showToast(this@LoginActivity, R.string.lack_necessary_permission)
                    }
                }
            })
    }

    private fun init() {
        btn_login.setOnClickListener {
            val bar = findViewById<View>(R.id.view_loading) as ProgressBar
            // The visible progress bar serves as an in-flight flag, so taps during a pending
            // request are ignored and no duplicate login is sent.
            if (bar.visibility != View.VISIBLE) {
                login()
            }
        }

        login_exit.setOnClickListener { finish() }

        btn_clear_user.setOnClickListener {
            et_user.setText("")
        }

        btn_clear_pwd.setOnClickListener {
            et_pwd.setText("")
        }
    }

    private fun getLoginCache(){
        val loginInfo = LoginCache.getLoginInfo(this)
        // When status is false the inputs keep whatever they already hold.
        if(loginInfo.status) {
            username = loginInfo.username
            password = loginInfo.password
            et_user.setText(username)
            et_pwd.setText(password)
        }
    }

    private fun checkInput(): Boolean {
        username = et_user.text.toString()
        password = et_pwd.text.toString()
        // Only exact emptiness is rejected, so a whitespace-only username or password passes and
        // is sent.
        if ("" == username || "" == password) {
            Toast.makeText(this, "输入请勿为空", Toast.LENGTH_LONG).show()
            return false
        }
        return true
    }

    @SuppressLint("CheckResult")
    private fun login() {
        Log.d("LoginActivity","click")
        if (checkInput()) {
            if (!Helper.isNetworkReachable(this)) {
                ToastUtil.showToast(this, R.string.network_connect_failure)
                return
            }
            // The request carries AppHelper.md5 of the password with a fixed prefix, while
            // LoginCache is later given the unhashed password.
            LoginApi.server
                .login(username, AppHelper.md5("dreampwd$password"))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(object: Consumer<Disposable> {
                    // This runs when subscribe is called from the click handler on the UI thread,
                    // so the bar appears before the IO work starts.
                    override fun accept(disposable: Disposable?) {
                        (findViewById<View>(R.id.view_loading) as ProgressBar).visibility = View.VISIBLE
                    }
                })
                .subscribe(object: Consumer<LoginResp> {
                    override fun accept(resp: LoginResp) {
                        (findViewById<View>(R.id.view_loading) as ProgressBar).visibility = View.GONE
                        Log.d("LoginActivity","response" + resp.toString())
                        if (ApiUtils.success(resp.response_code)){
                            // The checkbox state is handed to LoginCache as-is, and what it
                            // controls is decided there.
                            LoginCache.saveLoginInfo(this@LoginActivity, username, password, findViewById<CheckBox>(R.id.checkbox).isChecked)

                            // Missing profile fields fall back to defaults: uid becomes "0" and
                            // the other fields become empty strings.
                            Personal.uid = resp.uid ?: "0"
                            Personal.name = resp.name ?: ""
                            Personal.class_name = resp.class_name ?: ""
                            Personal.school_name = resp.school_name ?: ""
                            Personal.grade = resp.grade ?: ""

                            IDManager.dispatch(this@LoginActivity, "main")
                            finish()
                        }else{
                            // The server's message is preferred, and the generic failure text is
                            // used only when response_msg is null.
                            if (resp.response_msg != null) {
                                ToastUtil.showToast(this@LoginActivity, resp.response_msg)
                            } else {
                                ToastUtil.showToast(this@LoginActivity, "登录失败")
                            }
                        }
                    }
                }, object: Consumer<Throwable> {
                    // Network or parsing errors also hide the bar, which lets the login button
                    // send again. ApiUtils.responseMsg turns the throwable into the toast text.
                    override fun accept(e: Throwable) {
                        (findViewById<View>(R.id.view_loading) as ProgressBar).visibility = View.GONE
                        ToastUtil.showToast(this@LoginActivity, ApiUtils.responseMsg(e))
                        e.printStackTrace()
                    }
                })
        }
    }

}
