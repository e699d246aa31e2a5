package com.example.coverflow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * Gallery whose children are placed and turned by an Arrangement (SemiCircular): each child gets
 * an angle from its distance to the centre, up to 60 degrees.
 */
public class CoverFlow extends Gallery {

	private static final int MAX_ROTATION_ANGLE = 60;
	private final Arrangement mArrangement = new SemiCircular();

	public CoverFlow(Context context) {
		super(context);
		// Without this, getChildStaticTransformation is never called.
		setStaticTransformationsEnabled(true);
	}

	public CoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		int center = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
		int offset = child.getLeft() + child.getWidth() / 2 - center;
		// Proportional to the offset: one child width from the centre gives 60 degrees, half a
		// width 30; right of centre is negative.
		int angle = child.getWidth() == 0 ? 0 : -offset * MAX_ROTATION_ANGLE / child.getWidth();
		angle = Math.max(-MAX_ROTATION_ANGLE, Math.min(MAX_ROTATION_ANGLE, angle));
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		// Children must be ImageViews for this cast.
		mArrangement.transformImageBitmap((ImageView) child, t, angle, offset, this);
		// true tells Gallery to apply t.
		return true;
	}
}
