// Stand-in for LoadSir (com.kingja.loadsir.callback.Callback): a page (empty, error, loading...) shown in place of the registered view.
package com.kingja.loadsir.callback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public abstract class Callback {

    public interface OnReloadListener {
        void onReload(View v);
    }

    private View rootView;
    private Context context;
    private OnReloadListener onReloadListener;

    public Callback() {
    }

    public Callback setCallback(Context context, OnReloadListener onReloadListener) {
        this.context = context;
        this.onReloadListener = onReloadListener;
        return this;
    }

    /** Layout resource of this page. */
    protected abstract int onCreateView();

    /** Called once after the page's view is inflated. */
    protected void onViewCreate(Context context, View view) {
    }

    /** Return true to consume a tap on the page instead of calling the reload listener. */
    protected boolean onReloadEvent(Context context, View view) {
        return false;
    }

    /** Called each time the page is shown. */
    public void onAttach(Context context, View view) {
    }

    /** Called when the page is replaced by another one. */
    public void onDetach() {
    }

    /** The page's view, inflated on first use. */
    public View getRootView() {
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(onCreateView(), null, false);
            rootView.setOnClickListener(v -> {
                if (onReloadEvent(context, rootView)) return;
                if (onReloadListener != null) onReloadListener.onReload(v);
            });
            onViewCreate(context, rootView);
        }
        return rootView;
    }

    public Context getContext() {
        return context;
    }
}
