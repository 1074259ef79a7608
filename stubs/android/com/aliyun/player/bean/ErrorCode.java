// Stand-in for the Aliyun player SDK (com.aliyun.player.bean.ErrorCode): the error code the app checks.
package com.aliyun.player.bean;

public enum ErrorCode { ERROR_GENERAL_EIO }
