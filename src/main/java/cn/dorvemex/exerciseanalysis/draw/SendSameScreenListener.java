/*
 * Callback that receives each outgoing shared drawing message string from DrawView.
 */
package cn.dorvemex.exerciseanalysis.draw;

public interface SendSameScreenListener {
    void send(String str);
}
