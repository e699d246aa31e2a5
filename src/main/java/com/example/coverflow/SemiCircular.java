package com.example.coverflow;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Transformation;
import android.widget.ImageView;

/**
 * Lays the children out along a semicircle centred on the vertical middle of the CoverFlow's
 * content area.
 */
public class SemiCircular implements Arrangement {

    Camera mCamera = new Camera();
int del;
    SemiCircular() {
    }

    @Override
    public void transformImageBitmap(ImageView child, Transformation t, int rotationAngle, int offset, CoverFlow cf) {
        mCamera.save();
        final Matrix imageMatrix = t.getMatrix();
         final int imageHeight = child.getLayoutParams().height;
         final int imageWidth = child.getLayoutParams().width;
         final int absAngle = Math.abs(rotationAngle);
         // This is the vertical centre of the content area, e.g. height 800 with padding 0 gives
         // 400.
         int centerY=(cf.getHeight()-cf.getPaddingTop()-cf.getPaddingBottom())/2+cf.getPaddingTop();
        
        mCamera.translate(0.0f, 0.0f, 100.0f);

        // As the angle of the view gets less, zoom in
        if (absAngle < 60) {
            // At 0 degrees the net depth is 100-120 = -20, so the centre item sits closest. At 59
            // degrees it is 100-31.5 = 68.5.
            float zoomAmount = (float) (-120 + (absAngle * 1.5));
            mCamera.translate(0.0f, 0.0f, zoomAmount);
        }
        
        mCamera.rotateY(rotationAngle);
        mCamera.getMatrix(imageMatrix);
        imageMatrix.preTranslate(0, -(imageHeight/2));
        float abscissa=-offset-imageWidth;  
        // Place the child on a semicircle: vertical offset from the horizontal one, horizontal from the radius
        int radius=centerY-centerY/8;
        // The vertical offset is kept within the radius, so a far child rests at an end of the arc.
        int ordinate=Math.max(-radius, Math.min(radius, (int)Math.floor(2.0*offset/cf.getWidth()*child.getHeight())));
        float temp = (float) Math.sqrt(radius * radius - ordinate * ordinate);
       del=(int)temp;
    	imageMatrix.postTranslate(abscissa+temp-(imageWidth/2), ordinate+(imageHeight/2));
        // Must pair with save() so the camera state does not carry over to the next child.
        mCamera.restore();
    }
}
