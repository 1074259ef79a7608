/*
 * Declares a Bitmap store: put adds one, get and getDirty fetch one by size and config, and the
 * size can be read, scaled, cleared or trimmed.
 */
package cn.dorvemex.exerciseanalysis.common;

import android.graphics.Bitmap;

public interface BitmapPool {

    int getMaxSize();

    void setSizeMultiplier(float sizeMultiplier);


    boolean put(Bitmap bitmap);

    Bitmap get(int width, int height, Bitmap.Config config);

    Bitmap getDirty(int width, int height, Bitmap.Config config);

    void clearMemory();

    void trimMemory(int level);
}
