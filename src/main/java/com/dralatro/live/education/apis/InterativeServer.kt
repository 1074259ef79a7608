/*
 * Declares the interactive-live requests: reading a live's groups, reading or choosing the user's
 * group, and fetching chat-room access data. Every input is a path segment placed into the URL.
 * uid is an Int for the group calls but a String defaulting to Personal.uid for the chat-room
 * call.
 */
package com.dralatro.live.education.apis

import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.data.ChatRoomInfoBean
import com.dralatro.live.education.data.Groups
import com.dralatro.live.education.data.UserGroup

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * <p>
 *  互动直播接口
 * </p>
 */
interface InterativeServer {
    /**
     * 获取分组
     */
    @GET("v1/live/{lid}/groups")
    fun getGroups(@Path("lid") lid: String): Observable<Groups>

    /**
     * 获取小组,但是信息是用户是否选择了分组, 用该方法
     */
    @GET("v1/live/{lid}/user/{uid}/group")
    fun getUserGroup(@Path("lid") lid: String, @Path("uid") uid: Int): Observable<UserGroup>

    /**
     * Choosing a group sends a POST with all ids in the path and no body, and the answer has the
     * same UserGroup shape that getUserGroup returns.
     */
    @POST("v1/live/{lid}/user/{uid}/group/{gid}")
    fun selectGroup(@Path("lid") lid: String, @Path("uid") uid: Int, @Path("gid") gid: String): Observable<UserGroup>

    /**
     * 获取聊天室的域名及鉴权token
     * @param liveId 直播id
     * @param uid 用户id
     */
    @GET("v1/im/group/live/{lid}/user/{uid}/access")
    fun requestChatRoomInfo(@Path("lid") liveId: String, @Path("uid") uid: String = Personal.uid)
    : Observable<ChatRoomInfoBean>
}
