package com.dralatro.live.education.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatro.live.education.R;
import com.kingja.loadsir.callback.Callback;

/**
 * LoadSir page for "nothing here". The text and picture are shared: set them before showing it.
 */
public class EmptyCallback extends Callback {

    /** Text to show; null shows the default. */
    public static String info;
    /** Drawable to show; 0 shows the default. */
    public static int emptyType;

    public static void setInfo(String text) {
        info = text;
    }

    @Override
    protected int onCreateView() {
        return R.layout.layout_callback_empty;
    }

    @Override
    public void onAttach(Context context, View view) {
        super.onAttach(context, view);
        TextView text = view.findViewById(R.id.tv_callback_empty);
        text.setText(info != null ? info : context.getString(R.string.callback_empty));
        ImageView image = view.findViewById(R.id.iv_callback_empty);
        image.setImageResource(emptyType != 0 ? emptyType : R.drawable.ic_callback_empty);
    }
}
