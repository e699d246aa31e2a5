package com.example.coverflow;

import android.view.animation.Transformation;
import android.widget.ImageView;

/**
 * Interface for implementing arrangements.
 */
public interface Arrangement {
	/**
	 * Applies the arrangement's geometry to one child's transformation matrix.
	 */
	public void transformImageBitmap(ImageView child, Transformation t, int rotationAngle, int offset, CoverFlow cf);

}
