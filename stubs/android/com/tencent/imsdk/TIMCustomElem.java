// Stand-in for Tencent IM SDK v4 (com.tencent.imsdk.TIMCustomElem): an element of app-defined bytes (the sender's profile JSON in chat messages).
package com.tencent.imsdk;

public class TIMCustomElem extends TIMElem {
    private byte[] data = new byte[0];
    private String desc = "";

    public byte[] getData() { return data; }
    public void setData(byte[] data) { this.data = data; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
}
