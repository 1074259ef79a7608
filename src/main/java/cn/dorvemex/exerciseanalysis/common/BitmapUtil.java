/*
 * Two helpers share this class. compress shrinks an image file by a power-of-two sample size to
 * fit the given bounds, re-encodes it at falling quality to fit a byte budget, and overwrites the
 * file in place. The other methods keep a static map from a path to a weakly held BitmapDrawable:
 * newDrawable decodes and records entries, getDrawableFromCache rebuilds an entry whose drawable
 * was collected, and recycleImage and clearImageCache recycle bitmaps that are still reachable.
 */
package cn.dorvemex.exerciseanalysis.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * desc: 图片加载工具类
 */

public class BitmapUtil {

    /**
     * Values are weak, so a drawable with no other references can be collected while its key
     * stays; hasImage still reports true for that key.
     */
    public static Map<String, WeakReference<Drawable>> imageCache = new HashMap<String, WeakReference<Drawable>>();

    public static void compress(final String filePath, float maxWidth, float maxHeight, int maxPhotoSizeKB, Bitmap.CompressFormat compressFmt) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // This first decode reads only outWidth and outHeight without allocating pixels; the flag
        // is cleared before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inJustDecodeBounds = false;
        int w = options.outWidth;
        int h = options.outHeight;
        if (w > maxWidth || h > maxHeight) {
            // Ratio comes from the side that most exceeds its limit. Example: 3000x2000 with maxWidth 800 gives 3.75,
            // log2 about 1.91, ceil 2, inSampleSize 4, which decodes to 750x500.
            float ratio;
            if (w >= h) {
                ratio = w / maxWidth;
            } else {
                ratio = h / maxHeight;
            }
            ratio = Math.max(ratio, w >= h ? h / maxHeight : w / maxWidth);
            // ceil rounds up so the decoded size fits within the bounds; a 1000x3000 image with
            // bounds 800 by 600 gives ratio 5, log2 about 2.32, power 3, inSampleSize 8, and
            // decodes to 125x375.
            int power = (int) Math.ceil(Math.log(ratio) / Math.log(2));
            options.inSampleSize = (int) Math.pow(2, power);
        } else {
            options.inSampleSize = 1;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        if (bitmap == null) {
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(compressFmt, 100, out);
        int quality = 100;
        // Tries qualities 100, 90 and so on down to 0; after the try at 0 quality becomes -10 and
        // the loop ends, so the result can still exceed the budget. PNG ignores quality, so only
        // lossy formats get smaller.
        while (out.toByteArray().length > maxPhotoSizeKB * 1024 && quality >= 0) {
            out.reset();
            bitmap.compress(compressFmt, quality, out);
            quality -= 10;
        }
        OutputStream outputStream = null;
        try {
            // Opening the stream truncates the original file, so the file holds the new bytes only
            // after writeTo completes.
            outputStream = new FileOutputStream(filePath);
            out.writeTo(outputStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                out.flush();
                out.close();
                // Recycles the decoded bitmap once its bytes are written, freeing its pixels.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static Drawable newDrawable(final String url) {
        if (url == null || url.equals("")) {
            return null;
        }
        // This constructor decodes the file at that path; the drawable is cached even when
        // decoding fails, and then its getBitmap returns null.
        BitmapDrawable drawable = new BitmapDrawable(url);
        imageCache.put(url, new WeakReference<>(drawable));
        return drawable;
    }


    public static boolean hasImage(String url) {
        return imageCache.containsKey(url);
    }

    public static Drawable getDrawableFromCache(String url) {
        if (!hasImage(url)) {
            return null;
        }
        WeakReference<Drawable> wr = imageCache.get(url);
        Drawable cached = wr.get();
        // A collected drawable is decoded again and its map entry replaced, so any key present
        // yields a non-null drawable, though its bitmap may be null.
        if (cached == null) {
            cached = newDrawable(url);
        }
        return cached;
    }

    public static void recycleImage(String url) {
        if (url == null || url.equals("")) {
            return;
        }
        // An uncached url does nothing, while a collected entry is decoded anew and then recycled;
        // the map entry stays, holding a recycled bitmap.
        Drawable cached = BitmapUtil.getDrawableFromCache(url);
        if (cached != null) {
            Bitmap bitmap = ((BitmapDrawable) cached).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    public static void clearImageCache() {
        if (imageCache == null || imageCache.isEmpty()) {
            return;
        }
        // Collected drawables are skipped, and clear then drops every entry whether or not its
        // drawable was still alive.
        Iterator iter = imageCache.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            WeakReference<Drawable> wr = (WeakReference<Drawable>) entry.getValue();
            Drawable drawable = wr.get();
            if (drawable != null) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
        imageCache.clear();
    }

}
