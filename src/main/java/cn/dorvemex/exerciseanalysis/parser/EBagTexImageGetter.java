/*
 * Supplies drawables for image tags whose content loads asynchronously. getDrawable immediately
 * returns an empty LevelListDrawable sized from the tag, then fills level 1 with the downloaded
 * bitmap and resizes to it once it arrives. When Constant describes a usable local server, the
 * download goes through it as an HTTP proxy on an RxJava io thread and is delivered on the main
 * thread. Otherwise Picasso loads it into a Target kept alive in a shared static set. Both paths
 * end by invalidating the text view, which is held only weakly.
 */
package cn.dorvemex.exerciseanalysis.parser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import cn.dorvemex.exerciseanalysis.R;
import cn.dorvemex.exerciseanalysis.common.Constant;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

class EBagTexImageGetter implements ParserHtml.ParserImageGetter {

    private WeakReference<TextView> mWeakTextView;
    /**
     * Only the application context is kept, so a pending download does not hold on to an Activity.
     */
    private WeakReference<Context> mWeakContext;

    /**
     * Picasso holds its targets weakly, so pending targets are kept here until they complete.
     */
    private static final Set<Target> sPendingTargets = new HashSet<>();

    public EBagTexImageGetter(TextView textView) {
        mWeakContext = new WeakReference<>(textView.getContext().getApplicationContext());
        mWeakTextView = new WeakReference<>(textView);
    }

    @Override
    public Drawable getDrawable(final String url, int width, int height) {
        final Context context = mWeakContext.get();
        // With no context left, no drawable is produced and nothing is loaded.
        if (context == null) {
            return null;
        } else {
            // A URL not starting with "http" (which also covers "https") is treated as a path and
            // prefixed with a fixed resource host.
            String finalUrl = url.startsWith("http") ? url : "http://res.example" + url;
            Log.d("EBagTexImageGetter", "finalUrl:" + finalUrl);
            final LevelListDrawable drawable = new LevelListDrawable();
            // Zero means the size is unknown. Example: width 0 and height 120 give bounds of 250
            // by 120.
            int finalWidth = width == 0 ? 250 : width;
            int finalHeight = height == 0 ? 250 : height;
            // Until a bitmap arrives, level 0 has no child, so nothing is drawn but this box is
            // still reserved in the text.
            drawable.setBounds(0, 0, finalWidth, finalHeight);
            // All three settings are required. Otherwise the Picasso path is used.
            final boolean canUseLocalServer = Constant.hasLocalServer
                    && !TextUtils.isEmpty(Constant.localServerIp)
                    && Constant.localServerPort != 0;
            if (canUseLocalServer) {
                // Fetch the image through the local server acting as an HTTP proxy
                Observable.create(new ObservableOnSubscribe<Bitmap>() {
                    @Override
                    public void subscribe(ObservableEmitter<Bitmap> emitter) throws Exception {
                        HttpURLConnection conn = null;
                        ByteArrayOutputStream outPut = null;
                        BufferedInputStream in = null;
                        try {
                            URL imgURL = new URL(finalUrl);
                            // Every request in this path goes through the configured local server
                            // as an HTTP proxy instead of connecting directly.
                            conn = (HttpURLConnection) imgURL.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(Constant.localServerIp, Constant.localServerPort)));
                            conn.setDoInput(true);
                            conn.setUseCaches(false);
                            conn.setRequestMethod("GET");
                            // Connecting and reading each give up after 20 seconds, and the
                            // exception then reaches onError.
                            conn.setConnectTimeout(20000);
                            conn.setReadTimeout(20000);
                            Log.d("EBagTexImageGetter", "responseCode:" + conn.getResponseCode());
                            // Only status 200 is decoded. Any other code, redirects included, is
                            // reported through onError with that code.
                            if (conn.getResponseCode() == 200) {
                                InputStream inputStream = conn.getInputStream();
                                in = new BufferedInputStream(inputStream);
                                outPut = new ByteArrayOutputStream();
                                // The whole body is buffered in memory in 1 KB reads before it is
                                // decoded.
                                byte[] buf = new byte[1024];
                                int len = -1;
                                while ((len = in.read(buf)) != -1) {
                                    outPut.write(buf, 0, len);
                                }
                                in.close();
                                byte[] bytes = outPut.toByteArray();
                                Bitmap myBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                                emitter.onNext(myBitmap);
                            } else {
                                emitter.onError(new IllegalStateException("responseCode:" + conn.getResponseCode()));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            emitter.onError(e);
                        } finally {
                            if (conn != null) {
                                conn.disconnect();
                            }
                            if (outPut != null) {
                                try {
                                    outPut.flush();
                                    outPut.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // After an onError the RxJava emitter is already terminated and drops this
                        // onComplete. After a success, it ends the stream.
                        emitter.onComplete();

                    }
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<Bitmap>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onError(Throwable e) {
                                // Failures are only logged, and the drawable stays at its empty
                                // level-0 state.
                                e.printStackTrace();
                                Log.e("EBagTexImageGetter", "exception:" + e);
                            }

                            @Override
                            public void onComplete() {

                            }

                            @Override
                            public void onNext(Bitmap myBitmap) {
                                Drawable wrappedDrawable = new BitmapDrawable(myBitmap);
                                wrappedDrawable.setBounds(0, 0, wrappedDrawable.getIntrinsicWidth(), wrappedDrawable.getIntrinsicHeight());
                                // The bitmap is registered for level 1 only, and setLevel(1) then
                                // selects it. The outer bounds replace the size guessed from the
                                // tag, such as the 250 default, with the bitmap's intrinsic size.
                                drawable.addLevel(1, 1, wrappedDrawable);
                                drawable.setBounds(0, 0, wrappedDrawable.getIntrinsicWidth(), wrappedDrawable.getIntrinsicHeight());
                                drawable.setLevel(1);
                                TextView textView = mWeakTextView.get();
                                if (textView != null) {
                                    // Redraws the view so the now-populated drawable is shown.
                                    textView.invalidate();
                                    textView.refreshDrawableState();
                                }
                            }
                        });
            } else {
                final Target target = new Target() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                // Removing itself first keeps the static set from holding finished
                                // targets.
                                sPendingTargets.remove(this);
                                Log.v("EBagTexImageGetter", "onResourceReady:" + bitmap.toString());
                                Drawable wrappedDrawable = new BitmapDrawable(bitmap);
                                wrappedDrawable.setBounds(0, 0, wrappedDrawable.getIntrinsicWidth(), wrappedDrawable.getIntrinsicHeight());
                                drawable.addLevel(1, 1, wrappedDrawable);
                                drawable.setBounds(0, 0, wrappedDrawable.getIntrinsicWidth(), wrappedDrawable.getIntrinsicHeight());
                                drawable.setLevel(1);
                                TextView textView = mWeakTextView.get();
                                if (textView != null) {
                                    textView.invalidate();
                                    textView.refreshDrawableState();
                                }
                            }

                            @Override
                            public void onBitmapFailed(Drawable errorDrawable) {
                                // A failed load also leaves the set, and the drawable stays empty.
                                sPendingTargets.remove(this);

                            }

                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {

                            }
                        };
                // Added before into() so a strong reference exists for the whole load. The set is
                // static and shared by every instance.
                sPendingTargets.add(target);
                Picasso.with(context)
                        .load(finalUrl)
                        .placeholder(R.mipmap.ic_launcher)
                        .into(target);


            }
            // Returned before either load finishes, so callers get a drawable whose content and
            // bounds change later.
            return drawable;
        }


    }
}
