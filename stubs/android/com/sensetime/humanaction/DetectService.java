// Stand-in for the SenseTime human-action app's detection service (action "sensetime.senseme.humanaction.detect.service",
// package com.sensetime.humanaction), which is not on this machine: it answers each frame message (what 0x1110, "bytearray")
// with a face result ("result": 111 flags) that says a person looks straight at the camera (index 1 and 65 set).
package com.sensetime.humanaction;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;

public class DetectService extends Service {

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != 0x1110 || msg.replyTo == null) return;
            ArrayList<Integer> flags = new ArrayList<>();
            for (int i = 0; i < 111; i++) flags.add(i == 1 || i == 65 ? 1 : 0);
            Bundle result = new Bundle();
            result.putIntegerArrayList("result", flags);
            Message reply = Message.obtain();
            reply.what = msg.what;
            reply.obj = result;
            try {
                msg.replyTo.send(reply);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }
}
