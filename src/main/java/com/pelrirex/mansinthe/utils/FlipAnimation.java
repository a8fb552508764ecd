/*
 * An Animation that turns a view about the vertical axis through a fixed pivot and pushes it back
 * along z and then forward again, reporting each frame's progress to an optional listener. After
 * the midpoint the angle is shifted by 180, so the view is edge-on at half time and ends facing
 * front at 0 degrees; reverse only chooses the direction of spin.
 */
package com.pelrirex.mansinthe.utils;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FlipAnimation extends Animation {

    public interface OnProgressListener {
        public void onProgress(float interpolatedTime);
    }

    private OnProgressListener listener;
    private Camera camera;
    private final float pivotX;
    private final float pivotY;
    private final boolean reverse;

	public FlipAnimation(float pivotX, float pivotY,int flipDuration, boolean reverse) {
		this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.reverse = reverse;

        // A duration of zero or less falls back to 1000 ms.
        if( flipDuration <= 0){
			setDuration(1000);
		}else{
			setDuration(flipDuration);
		}
	}

	@Override
	public void initialize(int width, int height, int parentWidth,
                           int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// The Camera exists only after this runs, so applyTransformation relies on the Animation
		// framework calling initialize first.
		camera = new Camera();
	}

    public void setOnProgressListener(OnProgressListener listener) {
        this.listener = listener;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        if (listener != null) {
            listener.onProgress(interpolatedTime);
        }
        final float fromDegrees;
        final float toDegrees;

        // Reverse sweeps 0 to 180 and the other branch 360 to 180. After the shift below, t=0.75
        // gives 135, shifted to -45, for reverse, and 225, shifted to 45, otherwise.
        if (reverse) {
            fromDegrees = 0.0f;
            toDegrees = 180.0f;
        } else if (!reverse) {
            fromDegrees = 360.0f;
            toDegrees = 180.0f;
        } else {
            fromDegrees = 0.0f;
            toDegrees = 0.0f;
        }

        //获得从开始角度到结束角度之间的中间角度。随着interpolatedTime的增大，degrees在from和to之间取值
        final float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;

        //是否已过动画时间的一半
        final boolean center = (interpolatedTime > 0.5f);
        //修正角度
        final float fixedDegrees = (center) ? (degrees - 180) : degrees;

        //z的偏移量从0增大到155，再回落到0
        final float z = (0.5f - Math.abs(interpolatedTime - 0.5f)) * 310;
        final Matrix matrix = transformation.getMatrix();

        // save and restore keep this frame's translate and rotate from piling onto the reused
        // Camera in later frames.
        camera.save();
        camera.translate(0, 0, z);               //设置z坐标的偏移量
        camera.rotateY(fixedDegrees);
        camera.getMatrix(matrix);
        camera.restore();

        matrix.preTranslate(-pivotX, -pivotY);    //以预先设置好的XY坐标为变换中心
        matrix.postTranslate(pivotX, pivotY);
    }
}
