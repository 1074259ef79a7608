/*
 * Turns an image source from parsed HTML into a Drawable for text display. getDrawable builds the
 * full URL and picks pixel bounds. It then runs the getFutureFile task on a fresh single-thread
 * executor and blocks until that returns a cached, or freshly downloaded and compressed, file
 * under external storage. Downloads go through an HTTP proxy only when Constant's static
 * hasLocalServer, localServerIp and localServerPort are all set. BitmapUtil turns the file into a
 * drawable, and failures end in a white placeholder; getFutureTask and getBitmap instead fetch a
 * Bitmap into memory, always through the proxy.
 */
package cn.dorvemex.exerciseanalysis.parser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;

import cn.dorvemex.exerciseanalysis.common.BitmapUtil;
import cn.dorvemex.exerciseanalysis.common.Constant;
import cn.dorvemex.exerciseanalysis.decode.Util;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

class EBagImageGetter implements ParserHtml.ParserImageGetter {

    /**
     * Holds the application context weakly; once it is cleared, getDrawable returns null before
     * doing any work.
     */
    private WeakReference<Context> mWeakContext;

    public EBagImageGetter ( TextView textView ) {
        // Keeps the application context rather than the view's own context, so the getter does not
        // hold on to the view's activity.
        mWeakContext = new WeakReference<Context> ( textView.getContext ().getApplicationContext () );
    }

    public EBagImageGetter ( Context context ) {
        mWeakContext = new WeakReference<Context> ( context.getApplicationContext () );
    }


    /**
     * 获取传入的drawable,这里处理了宽高,返回的时候也要对使用者控制大小，显示的效果
     * 则控制宽高来自于viewWidth
     */
    @Override
    public Drawable getDrawable ( String source, int viewWidth, int viewHeight ) {

        Context context = mWeakContext.get ();
        if (context == null) {
            return null;
        }
        String finalUrl = source;
        // Any source not starting with http, which also lets https through, is treated as a path
        // and gets the fixed host base put in front of it, so /img/a.png becomes that base
        // followed by /img/a.png.
        if (!finalUrl.startsWith ( "http" )) {
            finalUrl = "http://contres.example" + finalUrl;
        }

        Log.d ( "EBagImageGetter", "finalUrl:" + finalUrl );

        // Screen size in pixels, used only when the caller gives no view size.
        WindowManager wm = (WindowManager) context.getSystemService ( Context.WINDOW_SERVICE );
        int screenWidth = wm.getDefaultDisplay ().getWidth ();
        int screenHeight = wm.getDefaultDisplay ().getHeight ();


        final boolean hasLocalServer = Constant.hasLocalServer;

        boolean hasLocalIpAndPort = false;

        // The proxy is used only when the flag is on, the IP is non-empty and the port is
        // non-zero; otherwise the download connects directly.
        if (hasLocalServer && !TextUtils.isEmpty ( Constant.localServerIp ) && Constant.localServerPort != 0) {
            hasLocalIpAndPort = true;
        }

        Log.d ( "EBagImageGetter", "hasLocalServer:" + hasLocalServer + ",localServerIp:" + Constant.localServerIp + ",localServerPort:" + Constant.localServerPort );
        Drawable result = null;
        Bitmap bitmap = null;
        // These start as the raw view size and end up as the drawable's bounds; each branch below
        // overwrites them.
        int maxWidth = viewWidth;
        int maxHeight = viewHeight;

        try {
            // Both dimensions must be non-zero to use the view size; a call with 100 and 0 falls
            // through to the screen-size branch.
            if (viewWidth != 0 && viewHeight != 0) {
                // View sizes are treated as dp and converted with Util.dp2px, and the converted
                // values become both the compression limits and the final bounds, whatever the
                // image's own size.
                maxWidth = Util.dp2px ( context, viewWidth );
                maxHeight = Util.dp2px ( context, viewHeight );
                FutureTask<File> futureTask = getFutureFile ( finalUrl, hasLocalIpAndPort, maxWidth, maxHeight );
                // Each call makes a new executor; shutdown right after execute still lets the
                // queued task run, and the thread ends when the task finishes.
                ExecutorService executor = Executors.newSingleThreadExecutor ();
                executor.execute ( futureTask );
                executor.shutdown ();
                File file;
                // futureTask.get blocks the calling thread until the task returns, which can cover
                // cache setup, two 20-second network timeouts and compression; the second get
                // returns the same stored result without running the task again.
                if (futureTask == null || futureTask.get () == null) {
                    file = null;
                    result = null;
                } else {
                    file = futureTask.get ();
                    // BitmapUtil.hasImage chooses the source: false builds a drawable with
                    // newDrawable and true takes one from getDrawableFromCache; either way the
                    // bitmap is kept for the finally block.
                    if (!BitmapUtil.hasImage ( file.getAbsolutePath () )) {
                        result = BitmapUtil.newDrawable ( file.getAbsolutePath () );
                        if (result != null) {
                            bitmap = ((BitmapDrawable) result).getBitmap ();
                        }
                    } else {
                        result = BitmapUtil.getDrawableFromCache ( file.getAbsolutePath () );
                        if (result != null) {
                            bitmap = ((BitmapDrawable) result).getBitmap ();
                        }
                    }
                }
                //网络图片作为结果返回时的实际宽高

                if (bitmap != null) {
                    // This only logs: this branch keeps the dp-converted view size as the bounds.
                    Log.d ( "EBagImageGetter", "bitmap width:" + bitmap.getWidth () + ", bitmap height:" + bitmap.getHeight () + ",width:" + maxWidth + ",height:" + maxHeight );
                }


            } else {
                //未指定宽高时，以屏幕宽度-200和屏幕高度作为压缩上限
                FutureTask<File> futureTask = getFutureFile ( finalUrl, hasLocalIpAndPort, screenWidth - 200, screenHeight );
                // For a 1080 by 1920 pixel screen, the task above limits compression to 880 by
                // 1920; the executor is handled the same way as in the first branch.
                ExecutorService executor = Executors.newSingleThreadExecutor ();
                executor.execute ( futureTask );
                executor.shutdown ();
                File file;
                if (futureTask == null || futureTask.get () == null) {
                    file = null;
                    result = null;
                } else {
                    file = futureTask.get ();
                    if (!BitmapUtil.hasImage ( file.getAbsolutePath () )) {
                        result = BitmapUtil.newDrawable ( file.getAbsolutePath () );
                        if (result != null) {
                            bitmap = ((BitmapDrawable) result).getBitmap ();
                        }
                    } else {
                        result = BitmapUtil.getDrawableFromCache ( file.getAbsolutePath () );
                        if (result != null) {
                            bitmap = ((BitmapDrawable) result).getBitmap ();
                        }
                    }
                }
                //网络图片作为结果返回时的实际宽高
                if (bitmap != null) {
                    // In this branch the bounds come from the decoded bitmap's width and height
                    // passed through Util.dp2px, so the image, not the view, sets the drawable
                    // size.
                    maxWidth = Util.dp2px ( context, bitmap.getWidth () );
                    maxHeight = Util.dp2px ( context, bitmap.getHeight () );
                }
                Log.d ( "EBagImageGetter", "bitmap width:" + maxWidth + ",height:" + maxHeight );
            }


        } catch (InterruptedException e) {
            // The callable catches exceptions around its download and returns null. An
            // ExecutionException therefore comes mainly from the cache-directory and file checks
            // before its try block, and both it and interruption give a white placeholder.
            e.printStackTrace ();
            Log.e ( "EBagImageGetter", "exception:" + e );
            result = new ColorDrawable ( Color.WHITE );
        } catch (ExecutionException e) {
            e.printStackTrace ();
            Log.e ( "EBagImageGetter", "exception:" + e );
            result = new ColorDrawable ( Color.WHITE );
        } finally {
            // Any decoded bitmap is rewrapped in a new BitmapDrawable, which replaces the drawable
            // BitmapUtil returned and also overrides a placeholder set by a catch.
            if (bitmap != null) {
                result = new BitmapDrawable ( bitmap );
            }
            // With a live context this leaves nothing null to return: a missing file, a failed
            // decode or an exception all become a white ColorDrawable with the same bounds.
            if (result == null) {
                result = new ColorDrawable ( Color.WHITE );
            }
            result.setBounds ( 0, 0, maxWidth, maxHeight );
        }
        result.setBounds ( 0, 0, maxWidth, maxHeight );
        Log.d ( "EBagImageGetter", "drawable:" + result );
        return result;
    }

    /**
     * Builds, but does not start, a task that downloads the URL into memory and decodes it; it
     * always connects through the proxy from Constant, even when hasLocalServer is off or the
     * address is unset.
     */
    private FutureTask<Bitmap> getFutureTask ( final String finalUrl ) {
        FutureTask<Bitmap> futureTask = new FutureTask<Bitmap> ( new Callable<Bitmap> () {
            @Override
            public Bitmap call () throws Exception {
                HttpURLConnection urlConn = null;
                ByteArrayOutputStream baos = null;
                Bitmap bitmap = null;
                try {
                    URL url = new URL ( finalUrl );
                    Proxy proxy = new Proxy ( Proxy.Type.HTTP,
                            new InetSocketAddress ( Constant.localServerIp, Constant.localServerPort ) );
                    //通过代理打开连接
                    urlConn = (HttpURLConnection) url.openConnection ( proxy );
                    //设置可读
                    urlConn.setDoInput ( true );
                    //设置缓存
                    urlConn.setUseCaches ( false );
                    //设置访问方式
                    urlConn.setRequestMethod ( "GET" );
                    //设置连接超时
                    urlConn.setConnectTimeout ( 20000 );
                    //设置读取超时
                    urlConn.setReadTimeout ( 20000 );
                    // The first getResponseCode call sends the request; later calls return the
                    // stored code.
                    Log.d ( "EBagImageGetter", "responseCode:" + urlConn.getResponseCode () );
                    // Any status other than 200 yields a null bitmap and is only logged.
                    if (urlConn.getResponseCode () == 200) {
                        //读取网络图片 文件流信息 读取的是图片信息的输入类型
                        InputStream is = urlConn.getInputStream ();
                        //采用BufferedInputStream的读取方法，加快读取速度
                        BufferedInputStream bis = new BufferedInputStream ( is );
                        //读取网络图片信息的字节数组值  采用java的输出流信息
                        baos = new ByteArrayOutputStream ();
                        byte[] buffer = new byte[1024];
                        int len = 0;
                        while ((len = bis.read ( buffer )) != -1) {
                            baos.write ( buffer, 0, len );
                        }
                        bis.close ();
                        //将刚才输出的二进制字节值转换为  字节数组byte[]
                        byte[] data = baos.toByteArray ();
                        // decodeByteArray returns null when the bytes are not a decodable image,
                        // and the task then returns null.
                        bitmap = BitmapFactory.decodeByteArray ( data, 0, data.length );
                    } else {
                        Log.e ( "EBagImageGetter", "responseCode:" + urlConn.getResponseCode () );
                    }
                } catch (Exception e) {
                    // Connection and read errors are swallowed, so the task completes normally
                    // with a null bitmap instead of making its get throw.
                    e.printStackTrace ();
                    Log.e ( "EBagImageGetter", "Exception:" + e );
                } finally {
                    if (urlConn != null) {
                        urlConn.disconnect ();
                    }
                    if (baos != null) {
                        try {
                            baos.flush ();
                            baos.close ();
                        } catch (IOException e) {
                            e.printStackTrace ();
                        }
                    }
                }
                return bitmap;
            }
        } );
        return futureTask;
    }

    /**
     * Builds, but does not start, a task that returns a local cache file for the URL, or null on
     * failure. The file name is the URL with every slash removed, so a URL ending in /img/a.png
     * gives a name ending in imga.png.
     */
    private FutureTask<File> getFutureFile ( final String finalUrl, final boolean hasLocalIpAndPort, final int maxWidth, final int maxHeigt ) {
        FutureTask<File> futureTask = new FutureTask<File> ( new Callable<File> () {
            @Override
            public File call () throws Exception {
                HttpURLConnection urlConn = null;
                ByteArrayOutputStream baos = null;
                File file;
                final String cacheFilePath = Environment.getExternalStorageDirectory ().getAbsolutePath () + "/Android/data/cn.dorvemex.live.education/cache/";
                String fileName = finalUrl.replace ( "/", "" );
                File dir = new File ( cacheFilePath );
                // mkdirs runs when the directory is absent; when it already exists as a directory,
                // the call changes nothing.
                if (!dir.exists () || dir.isDirectory ()) {
                    dir.mkdirs ();
                }
                String filePath = cacheFilePath + fileName;
                Log.d ( "EBagImageGetter", "filePath:" + filePath + ",finalUrl:" + finalUrl );

                file = new File ( filePath );

                // A non-empty cached file is returned at once, skipping the network and
                // compression, so it keeps the limits from its first download whatever maxWidth
                // and maxHeigt this call passes. An empty file is deleted and fetched again.
                if (file.exists ()) {
                    if (file.length () > 0) {
                        Log.d ( "EBagImageGetter", "file is exit" );
                        return file;
                    } else {
                        file.delete ();
                    }
                }
                try {
                    URL url = new URL ( finalUrl );
                    // Only this download follows the proxy flag computed in getDrawable.
                    if (hasLocalIpAndPort) {
                        Proxy proxy = new Proxy ( Proxy.Type.HTTP,
                                new InetSocketAddress ( Constant.localServerIp, Constant.localServerPort ) );
                        //通过代理打开连接
                        urlConn = (HttpURLConnection) url.openConnection ( proxy );
                    } else {
                        //直接打开连接
                        urlConn = (HttpURLConnection) url.openConnection ();
                    }
                    //设置可读

                    urlConn.setDoInput ( true );
                    //设置缓存
                    urlConn.setUseCaches ( false );
                    //设置访问方式
                    urlConn.setRequestMethod ( "GET" );
                    //设置连接超时
                    urlConn.setConnectTimeout ( 20000 );
                    //设置读取超时
                    urlConn.setReadTimeout ( 20000 );
                    Log.d ( "EBagImageGetter", "responseCode:" + urlConn.getResponseCode () );
//                   响应码
                    if (urlConn.getResponseCode () == 200) {
                        // An exception after this point can leave an empty file, which the length
                        // check above deletes on the next call.
                        file.createNewFile ();
                        //读取网络图片 文件流信息 读取的是图片信息的输入类型
                        InputStream is = urlConn.getInputStream ();
                        //采用BufferedInputStream的读取方法，加快读取速度
                        BufferedInputStream bis = new BufferedInputStream ( is );
                        //读取网络图片信息的字节数组值  采用java的输出流信息
                        baos = new ByteArrayOutputStream ();
                        byte[] buffer = new byte[1024];
                        int len;
                        while ((len = bis.read ( buffer )) != -1) {
                            baos.write ( buffer, 0, len );
                        }
                        bis.close ();
                        //将读取到的字节写入缓存文件
                        FileOutputStream fos = new FileOutputStream ( file );
                        try {
                            baos.writeTo ( fos );
                        } finally {
                            fos.close ();
                        }
                        // Passes the path, the limits, quality 40 and WEBP to BitmapUtil.compress;
                        // the cache name keeps the URL's own extension.
                        BitmapUtil.compress ( file.getAbsolutePath (), maxWidth, maxHeigt, 40, Bitmap.CompressFormat.WEBP );

                    } else {
                        // A non-200 status returns null without ever creating the file.
                        file = null;
                        Log.e ( "EBagImageGetter", "responseCode:" + urlConn.getResponseCode () );
                    }
                } catch (Exception e) {
                    e.printStackTrace ();
                    Log.e ( "EBagImageGetter", "Exception:" + e );
                    // Any exception also returns null, which getDrawable turns into a white
                    // placeholder.
                    file = null;
                } finally {
                    if (urlConn != null) {
                        urlConn.disconnect ();
                    }
                    if (baos != null) {
                        try {
                            baos.flush ();
                            baos.reset ();
                            baos.close ();
                        } catch (IOException e) {
                            e.printStackTrace ();
                        }
                    }
                }
                return file;
            }
        } );
        return futureTask;
    }

    /**
     * Returns a cold Observable: nothing is fetched until subscription, and each subscriber starts
     * its own download on the subscribing thread unless a scheduler moves it. Like getFutureTask,
     * it always uses the proxy.
     */
    private Observable<Bitmap> getBitmap ( final String finalUrl ) {
        return Observable.create ( new ObservableOnSubscribe<Bitmap> () {
            @Override
            public void subscribe ( ObservableEmitter<Bitmap> emitter ) throws Exception {
                HttpURLConnection urlConn = null;
                ByteArrayOutputStream baos = null;
                try {
                    URL url = new URL ( finalUrl );
                    Proxy proxy = new Proxy ( Proxy.Type.HTTP,
                            new InetSocketAddress ( Constant.localServerIp, Constant.localServerPort ) );
                    //通过代理打开连接
                    urlConn = (HttpURLConnection) url.openConnection ( proxy );
                    //设置可读
                    urlConn.setDoInput ( true );
                    //设置缓存
                    urlConn.setUseCaches ( false );
                    //设置访问方式
                    urlConn.setRequestMethod ( "GET" );
                    //设置连接超时
                    urlConn.setConnectTimeout ( 20000 );
                    //设置读取超时
                    urlConn.setReadTimeout ( 20000 );
                    Log.d ( "EBagImageGetter", "responseCode:" + urlConn.getResponseCode () );
//                   响应码
                    if (urlConn.getResponseCode () == 200) {
                        //读取网络图片 文件流信息 读取的是图片信息的输入类型
                        InputStream is = urlConn.getInputStream ();
                        //采用BufferedInputStream的读取方法，加快读取速度
                        BufferedInputStream bis = new BufferedInputStream ( is );
                        //读取网络图片信息的字节数组值  采用java的输出流信息
                        baos = new ByteArrayOutputStream ();
                        byte[] buffer = new byte[1024];
                        int len = 0;
                        while ((len = bis.read ( buffer )) != -1) {
                            baos.write ( buffer, 0, len );
                        }
                        bis.close ();
                        //将刚才输出的二进制字节值转换为  字节数组byte[]
                        byte[] data = baos.toByteArray ();
                        // If decodeByteArray returns null, RxJava 2's emitter rejects the null and
                        // signals an error instead of a value.
                        emitter.onNext ( BitmapFactory.decodeByteArray ( data, 0, data.length ) );

                    } else {
                        // A non-200 status becomes an error that carries the code.
                        emitter.onError ( new IllegalStateException ( "responseCode:" + urlConn.getResponseCode () ) );
                    }
                } catch (Exception ex) {
                    ex.printStackTrace ();
                    emitter.onError ( ex );
                } finally {
                    if (urlConn != null) {
                        urlConn.disconnect ();
                    }
                    if (baos != null) {
                        try {
                            baos.flush ();
                            baos.close ();
                        } catch (IOException ex) {
                            ex.printStackTrace ();
                        }
                    }
                }
                // This is called on every path. After onError the emitter is already terminated
                // and RxJava ignores this completion, so subscribers see either one value followed
                // by completion or a single error.
                emitter.onComplete ();
            }
        } );
    }
}
