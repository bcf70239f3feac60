/*
 * Animation that hands each frame's interpolated time and Transformation to an
 * IAnimaitonListenter, which does the actual transform work; with a null listener the animation
 * changes nothing.
 */
package vn.os.remotehd.v2.animaiton;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class AnimationZoom extends Animation {
    private IAnimaitonListenter animaitonListenter;

    public AnimationZoom(IAnimaitonListenter animaitonListenter) {
        this.animaitonListenter = animaitonListenter;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (animaitonListenter != null) {
            animaitonListenter.applyTransformation(interpolatedTime, t);
        }
    }

    /**
     * Returning true tells Android's animation framework that the view's bounds may change on each
     * frame.
     */
    @Override
    public boolean willChangeBounds() {
        return true;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }
}
