package com.dralatro.live.education.util;

import com.dralatro.live.education.R;
import com.kingja.loadsir.callback.Callback;

/** LoadSir page shown when loading failed; a tap reloads. */
public class ErrorCallback extends Callback {

    @Override
    protected int onCreateView() {
        return R.layout.layout_callback_error;
    }
}
