/*
 * Gives LoadSir the layout to inflate for the loading state.
 */
package com.dralatro.live.education.util;

import android.content.Context;
import android.view.View;

import com.dralatro.live.education.R;
import com.kingja.loadsir.callback.Callback;

/** LoadSir page shown while loading; taps do not reload. */
public class LoadingCallback extends Callback {

    @Override
    protected int onCreateView() {
        return R.layout.layout_callback_loading;
    }

    @Override
    protected boolean onReloadEvent(Context context, View view) {
        // Returning true marks the tap as handled, so LoadSir runs no reload from this page.
        return true;
    }
}
