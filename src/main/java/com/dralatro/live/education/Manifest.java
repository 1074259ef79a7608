package com.dralatro.live.education;

/**
 * 声明自定义的权限
 */
public final class Manifest {

    /**
     * 自定义权限
     */
    public static final class permission {

        /**
         * 小米消息接收的权限
         */
        public static final String MIPUSH_RECEIVE = "cn.dorvemex.live.education.air.permission.MIPUSH_RECEIVE";
    }
}
