// Stand-in for the Aliyun player SDK (com.aliyun.player.bean.ErrorInfo): an error code and message.
package com.aliyun.player.bean;

public class ErrorInfo {
    private ErrorCode code;
    private String msg;

    public ErrorCode getCode() { return code; }

    public String getMsg() { return msg; }
}
