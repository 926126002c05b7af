/*
 * Rotates a view about its vertical axis as an Android view animation, sweeping linearly from the
 * start angle to the end angle given at construction. initialize must run before any frame: it
 * creates the Camera and sets the view's centre as the pivot. Each frame, applyTransformation uses
 * the Camera to build a 3D Y-axis rotation, pushes it back in depth and shifts it sideways, then
 * writes the result into the frame's matrix.
 */
package com.selnobex.seagatemedia.ui.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FlipAnimation extends Animation {

    private final float fromDegrees;

    private final float toDegrees;

    public float centerX;

    public float centerY;

    private Camera camera;

    public FlipAnimation(float fromDegrees, float toDegrees) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
    }

    @Override
    public void initialize(int width, int height, int parentWidth,
            int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
        // Integer division happens before the float conversion, so a 101-pixel-wide view gives
        // centerX 50.0 rather than 50.5.
        this.centerX = width / 2;
        this.centerY = height / 2;
    }

    @Override
    protected void applyTransformation(float interpolatedTime,
            Transformation transformation) {

        final float fromDegrees = this.fromDegrees;
        // Linear blend: a sweep from 0 to 180 at interpolatedTime 0.5 gives 90 degrees.
        float degrees = fromDegrees
                + ((toDegrees - fromDegrees) * interpolatedTime);

        final float centerX = this.centerX;
        final float centerY = this.centerY;
        final Camera camera = this.camera;

        final Matrix matrix = transformation.getMatrix();

        float depthZ = centerX;

        // Negated rotation angle in radians
        double theta = -(double) (0.017453292F * degrees);

        // At 0 degrees theta is 0, so scrollX is 0 and depthZ grows to twice centerX, the full
        // width; at 90 degrees scrollX is -centerX and depthZ stays at centerX.
        float scrollX = (float) (depthZ * Math.sin(theta));
        depthZ += (float) (centerX * Math.cos(theta));

        // save and restore keep the translate and rotate from piling up on the shared Camera
        // across frames.
        camera.save();
        camera.translate(0.0f, 0.0f, depthZ);
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();

        matrix.postTranslate(scrollX, 0.0f);
        // Moving the centre to the origin before the rotation and back afterwards makes the view
        // turn about its own centre rather than its top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
