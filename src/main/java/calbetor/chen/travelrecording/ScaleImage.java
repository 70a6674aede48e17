package calbetor.chen.travelrecording;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows one photo fitted and centred in the view, and scales it with a two-finger pinch.
 */
public class ScaleImage extends ImageView {

    private Bitmap mBitmap;

    public ScaleImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public void build_image() {
        //fit the whole photo into the view, centred
        setScaleType(ScaleType.FIT_CENTER);
        setImageBitmap(mBitmap);

        final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        // Starts from the matrix currently drawn (the fitted one on the first
                        // pinch) and scales it around the fingers; the image stays inside the view.
                        Matrix matrix = new Matrix(getImageMatrix());
                        matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                                detector.getFocusX(), detector.getFocusY());
                        setScaleType(ScaleType.MATRIX);
                        setImageMatrix(matrix);
                        return true;
                    }
                });
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return scaleDetector.onTouchEvent(event);
            }
        });
    }
}
