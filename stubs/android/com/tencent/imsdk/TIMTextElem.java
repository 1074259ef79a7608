// Stand-in for Tencent IM SDK v4 (com.tencent.imsdk.TIMTextElem): a text element.
package com.tencent.imsdk;

public class TIMTextElem extends TIMElem {
    private String text;

    public String getText() { return text; }

    public void setText(String text) { this.text = text; }
}
