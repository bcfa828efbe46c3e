/*
 * Builds a 3D rotation for each frame. The animation framework calls applyTransformation with the
 * interpolated time, and the method writes a camera-projected rotation into that frame's matrix.
 * setCenter should run before the animation starts; otherwise centerX and centerY stay 0 and the
 * view turns around its top-left corner.
 */
package com.velsator.mobile.ui.anim;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 3D flip: rotates the view from one angle to another around its centre, around the Y axis
 * (horizontal flip) or the X axis (vertical flip).
 */
public class FlipAnimation extends Animation {
	private final float fromDegrees;
	private final float toDegrees;
	private final boolean vertical;
	private float centerX;
	private float centerY;
	private Camera camera = new Camera();

	public FlipAnimation(float fromDegrees, float toDegrees, boolean vertical) {
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.vertical = vertical;
	}

	/**
	 * Sets the rotation centre (the flipper's centre).
	 */
	public void setCenter(float centerX, float centerY) {
		this.centerX = centerX;
		this.centerY = centerY;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Linear blend of the two angles. For example, from 0 to 180 at interpolatedTime 0.25
		// gives 45 degrees.
		float degrees = fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime);
		Matrix matrix = t.getMatrix();
		// The same Camera is reused every frame, so save and restore keep one frame's rotation
		// from adding onto the last.
		camera.save();
		if (vertical) {
			camera.rotateX(degrees);
		}
		else {
			camera.rotateY(degrees);
		}
		camera.getMatrix(matrix);
		camera.restore();
		// Moving the centre to the origin before the rotation and back after it makes the view
		// turn about its centre.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
