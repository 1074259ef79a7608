/*
 * Turns the IM SDK's callback-based group calls into cold RxJava Observables. Each one wraps a
 * single SDK request inside Observable.create, so the request runs again for every subscription.
 * On success each emits one value and then completes; an SDK error becomes an IMException holding
 * the SDK code and description. Every callback checks whether the emitter is disposed before
 * emitting, so a result that arrives after the subscriber has gone is dropped. isGroupJoin chains
 * the group-id list into a membership test, and getGroupMemberNum filters the member list down to
 * a count.
 */
package com.dralatro.live.education.im

import com.dralatro.live.education.AppConf
import com.tencent.imsdk.TIMCallBack
import com.tencent.imsdk.TIMGroupManager
import com.tencent.imsdk.TIMGroupMemberInfo
import com.tencent.imsdk.TIMValueCallBack
import com.tencent.imsdk.ext.group.TIMGroupBaseInfo
import com.tencent.imsdk.ext.group.TIMGroupManagerExt

import io.reactivex.Observable
import io.reactivex.ObservableEmitter

import timber.log.Timber

object IMGroupManager {

    /**
     * Emits all group ids from the SDK list as one array; a null or empty list gives an empty
     * array, not an error.
     */
    private fun getJoinGroupList(): Observable<Array<String>> {
        Timber.i("getJoinGroupList")
        return Observable.create { emitter: ObservableEmitter<Array<String>> ->
            TIMGroupManagerExt.getInstance().getGroupList(
                object : TIMValueCallBack<List<TIMGroupBaseInfo?>?> {
                    override fun onSuccess(groups: List<TIMGroupBaseInfo?>?) {
                        Timber.i("get group list success.")
                        val list = arrayListOf<String>()
                        if (!groups.isNullOrEmpty()) {
                            for (info in groups) {
                                // Each entry must be non-null because of the `!!`; ids are copied
                                // in SDK order without removing duplicates.
                                list.add(info!!.groupId)
                            }
                        }
                        if (!emitter.isDisposed) {
                            emitter.onNext(list.toTypedArray())
                            emitter.onComplete()
                        }
                    }

                    override fun onError(code: Int, desc: String?) {
                        Timber.e("get group list failed, code: $code errmsg: $desc")
                        if (!emitter.isDisposed) {
                            emitter.onError(IMException(code, desc))
                        }
                    }
                }
            )
        }
    }

    /**
     * Emits true only if groupId exactly equals a listed id, case-sensitively. For example, "a1"
     * against ["b2","a1"] gives true and "A1" gives false. An error from the list fetch reaches
     * the subscriber as that IMException.
     */
    fun isGroupJoin(groupId: String): Observable<Boolean> {
        // The upstream emits a single array, so concatMap yields exactly one Boolean.
        return getJoinGroupList().concatMap { groupList ->
            Observable.create { emitter: ObservableEmitter<Boolean> ->
                var isJoin = false
                for (id in groupList) {
                    if (id == groupId) {
                        isJoin = true
                        break
                    }
                }
                if (!emitter.isDisposed) {
                    emitter.onNext(isJoin)
                    emitter.onComplete()
                }
            }
        }
    }

    /**
     * Applies to join with an empty reason string and emits Unit once on success. On failure the
     * SDK code sits in IMException.code, so callers can compare it with codes such as those in
     * Constant.kt.
     */
    fun joinGroup(groupId: String): Observable<Unit> {
        Timber.i("joinGroup groupId: $groupId")
        return Observable.create { emitter: ObservableEmitter<Unit> ->
            TIMGroupManager.getInstance().applyJoinGroup(
                groupId, "",
                object : TIMCallBack {
                    override fun onSuccess() {
                        Timber.i("join group success.")
                        if (!emitter.isDisposed) {
                            emitter.onNext(Unit)
                            emitter.onComplete()
                        }
                    }

                    override fun onError(code: Int, desc: String?) {
                        Timber.e("join group failed, code: $code errmsg: $desc")
                        if (!emitter.isDisposed) {
                            emitter.onError(IMException(code, desc))
                        }
                    }
                })
        }
    }

    /**
     * Same shape as joinGroup, but calls quitGroup instead.
     */
    fun leaveGroup(groupId: String): Observable<Unit> {
        return Observable.create { emitter: ObservableEmitter<Unit> ->
            TIMGroupManager.getInstance().quitGroup(
                groupId,
                object : TIMCallBack {
                    override fun onSuccess() {
                        Timber.i("leave group success.")
                        if (!emitter.isDisposed) {
                            emitter.onNext(Unit)
                            emitter.onComplete()
                        }
                    }

                    override fun onError(code: Int, desc: String?) {
                        Timber.e("leave group failed, code: $code errmsg: $desc")
                        if (!emitter.isDisposed) {
                            emitter.onError(IMException(code, desc))
                        }
                    }
                })
        }
    }

    /**
     * 获取群组人数
     */
    fun getGroupMemberNum(groupId: String): Observable<Long> {
        Timber.d("getGroupMemberNum")
        // Emits a single count of the members that pass the filter below, not the raw SDK list
        // size that is logged above.
        return Observable.create { emitter: ObservableEmitter<Long> ->
            TIMGroupManagerExt.getInstance().getGroupMembers(
                groupId,
                object : TIMValueCallBack<List<TIMGroupMemberInfo?>?> {
                    override fun onSuccess(infos: List<TIMGroupMemberInfo?>?) {
                        Timber.d("get group member success, ${infos?.size}")
                        // Once the subscriber has disposed, neither a value nor completion is
                        // sent.
                        if (emitter.isDisposed) {
                            return
                        }
                        // A member counts only if its user id parses as an Int, is shorter than 32
                        // characters and differs from AppConf.timAdmin. For example,
                        // ["1001","abc","99999999999"] gives 1: "abc" is not numeric, and the
                        // 11-digit id overflows Int, so toIntOrNull returns null for it.
                        if (!infos.isNullOrEmpty()) {
                            emitter.onNext(infos.filter {
                                val user = it!!.user
                                user.toIntOrNull() != null
                                        && user.length < 32
                                        && user != AppConf.timAdmin
                            }.size.toLong())
                            emitter.onComplete()
                        } else {
                            // A null or empty member list is reported as zero, not as an error.
                            emitter.onNext(0)
                            emitter.onComplete()
                        }
                    }
                    override fun onError(code: Int, desc: String?) {
                        Timber.e("get group member failed, code: $code desc: $desc")
                        if (!emitter.isDisposed) {
                            emitter.onError(IMException(code, desc))
                        }
                    }
                })
        }
    }
}
