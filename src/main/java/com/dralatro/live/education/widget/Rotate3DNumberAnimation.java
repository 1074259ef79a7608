/*
 * A 600 ms animation that turns its view about the vertical axis through the given centre. The
 * Camera it uses is created in initialize, which runs before any frame. Each frame first passes
 * the interpolated time to the optional listener. It then turns that time into an angle, negated
 * when reverse is set, and writes the camera's rotation into the frame's matrix.
 */
package com.dralatro.live.education.widget;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Flips a view half a turn around its vertical axis. Past the midpoint the view is drawn turned
 * back by 180 degrees, so it reads the right way round; listeners swap the content there.
 */
public class Rotate3DNumberAnimation extends Animation {

    public interface InterpolatedTimeListener {
        void interpolatedTime(float interpolatedTime);
    }

    private static final long DURATION = 600L;

    private final float centerX;
    private final float centerY;
    private final boolean reverse;
    private Camera camera;
    private InterpolatedTimeListener interpolatedTimeListener;

    public Rotate3DNumberAnimation(float centerX, float centerY, boolean reverse) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.reverse = reverse;
        setDuration(DURATION);
    }

    public InterpolatedTimeListener getInterpolatedTimeListener() {
        return interpolatedTimeListener;
    }

    public void setInterpolatedTimeListener(InterpolatedTimeListener listener) {
        this.interpolatedTimeListener = listener;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (interpolatedTimeListener != null) {
            interpolatedTimeListener.interpolatedTime(interpolatedTime);
        }
        float degrees = 180f * interpolatedTime;
        // Example: at time 0.25 the angle is 45; at 0.75 it is 135 - 180 = -45. The second half
        // therefore runs from about -90 back to 0 and never shows the mirrored back.
        if (interpolatedTime > 0.5f) {
            degrees -= 180f;
        }
        if (reverse) {
            degrees = -degrees;
        }
        Matrix matrix = t.getMatrix();
        camera.save();
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        // preTranslate moves the pivot to the origin before the rotation, and postTranslate moves
        // it back, so the view turns about (centerX, centerY) rather than its top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
