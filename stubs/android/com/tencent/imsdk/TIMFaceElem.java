// Stand-in for Tencent IM SDK v4 (com.tencent.imsdk.TIMFaceElem): an emoticon element.
package com.tencent.imsdk;

public class TIMFaceElem extends TIMElem {
    private int index;
    private byte[] data = new byte[0];

    public int getIndex() { return index; }

    public void setIndex(int index) { this.index = index; }

    public byte[] getData() { return data; }

    public void setData(byte[] data) { this.data = data; }
}
