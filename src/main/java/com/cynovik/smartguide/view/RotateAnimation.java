/*
 * Works as a card-flip animation: initialize records the view's centre, then on each frame
 * applyTransformation builds a camera rotation about Y at the interpolated angle and shifts it to
 * pivot on that centre.
 */
package com.cynovik.smartguide.view;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view about its vertical centre line in 3D, like a card, in 300 ms. At 90 and 270 degrees
 * the view is edge-on.
 */
public class RotateAnimation extends Animation {

    private final float fromDegrees;
    private final float toDegrees;
    private final Camera camera = new Camera();
    private float centerX;
    private float centerY;

    public RotateAnimation(float fromDegrees, float toDegrees) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        setDuration(300L);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        centerX = width / 2f;
        centerY = height / 2f;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        Matrix matrix = t.getMatrix();
        camera.save();
        // The angle is linear in interpolated time, so going from 0 to 90 at time 0.5 gives 45
        // degrees.
        camera.rotateY(fromDegrees + (toDegrees - fromDegrees) * interpolatedTime);
        camera.getMatrix(matrix);
        camera.restore();
        // These two steps move the centre to the origin before the rotation and back after it, so
        // the view turns about its centre, not its top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
