package com.example.coverflow;

import android.view.animation.Transformation;
import android.widget.ImageView;

/**
 * Interface for implementing arrangements.
 */
public interface Arrangement {
	/**
	 * Applies the arrangement's geometry to one child's transformation matrix. The order of the
	 * two int parameters differs between this declaration and SemiCircular, so callers must pass
	 * them positionally.
	 */
	public void transformImageBitmap(ImageView c, Transformation t, int rotation, int rotationAngle, CoverFlow cf);

}
