// Stand-in for LoadSir (com.kingja.loadsir.core.LoadService): swaps callback pages and the original view inside a container put in the target's place.
package com.kingja.loadsir.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.kingja.loadsir.callback.Callback;

import java.util.HashMap;
import java.util.Map;

/**
 * Showing the page that is already current runs its onDetach and then its onAttach again here,
 * whereas LoadSir's own layout returns early when the same callback is shown twice in a row.
 */
public class LoadService<T> {

    private final FrameLayout loadLayout;
    private final View successView;
    private final Context context;
    private final Callback.OnReloadListener onReloadListener;
    private final LoadSir.Builder builder;
    private final Map<Class<? extends Callback>, Callback> callbacks = new HashMap<>();
    private Class<? extends Callback> currentCallback;

    LoadService(Object target, Callback.OnReloadListener onReloadListener, LoadSir.Builder builder) {
        this.onReloadListener = onReloadListener;
        this.builder = builder;
        if (target instanceof Activity) {
            ViewGroup content = ((Activity) target).findViewById(android.R.id.content);
            successView = content.getChildAt(0);
        } else if (target instanceof View) {
            successView = (View) target;
        } else {
            throw new IllegalArgumentException("The target must be an Activity or a View");
        }
        context = successView.getContext();
        loadLayout = new FrameLayout(context);
        ViewGroup parent = (ViewGroup) successView.getParent();
        if (parent != null) {
            int index = parent.indexOfChild(successView);
            ViewGroup.LayoutParams params = successView.getLayoutParams();
            parent.removeView(successView);
            parent.addView(loadLayout, index, params);
        }
        loadLayout.addView(successView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (builder.defaultCallback != null) showCallback(builder.defaultCallback);
    }

    /**
     * After this, getCurrentCallback returns null. In LoadSir, showSuccess shows its built-in
     * SuccessCallback, so getCurrentCallback then returns SuccessCallback.class.
     */
    public void showSuccess() {
        runOnMain(() -> {
            detachCurrent();
            for (Callback callback : callbacks.values()) callback.getRootView().setVisibility(View.GONE);
            successView.setVisibility(View.VISIBLE);
        });
    }

    public void showCallback(Class<? extends Callback> callbackClass) {
        runOnMain(() -> {
            Callback callback = obtain(callbackClass);
            detachCurrent();
            for (Callback other : callbacks.values()) {
                if (other != callback) other.getRootView().setVisibility(View.GONE);
            }
            View view = callback.getRootView();
            if (view.getParent() == null) loadLayout.addView(view, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            view.setVisibility(View.VISIBLE);
            successView.setVisibility(View.INVISIBLE);
            currentCallback = callbackClass;
            callback.onAttach(context, view);
        });
    }

    public Class<? extends Callback> getCurrentCallback() {
        return currentCallback;
    }

    public FrameLayout getLoadLayout() {
        return loadLayout;
    }

    private void detachCurrent() {
        if (currentCallback != null) {
            callbacks.get(currentCallback).onDetach();
            currentCallback = null;
        }
    }

    private Callback obtain(Class<? extends Callback> callbackClass) {
        Callback callback = callbacks.get(callbackClass);
        if (callback == null) {
            if (!builder.callbacks.contains(callbackClass)) {
                throw new IllegalArgumentException("The callback " + callbackClass.getName()
                        + " is not added: LoadSir.beginBuilder().addCallback(...).commit()");
            }
            try {
                callback = callbackClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Cannot create callback " + callbackClass.getName(), e);
            }
            callback.setCallback(context, onReloadListener);
            callbacks.put(callbackClass, callback);
        }
        return callback;
    }

    private static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run();
        else new Handler(Looper.getMainLooper()).post(runnable);
    }
}
