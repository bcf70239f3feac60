/*
 * Callback that fills an animation frame's Transformation from its interpolated time.
 */
package vn.os.remotehd.v2.animaiton;

import android.view.animation.Transformation;

public interface IAnimaitonListenter {
    public void applyTransformation(float interpolatedTime, Transformation t);
}
