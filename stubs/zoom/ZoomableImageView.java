// Replacement for a photo-zoom widget library (not served here): pinch zoom (1x to 5x) and single-tap callback.
package zoom;

import android.content.Context;
import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

public class ZoomableImageView extends AppCompatImageView {
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector tapDetector;
    private final Matrix matrix = new Matrix();
    private float scale = 1f;
    private OnPhotoTapListener listener;

    public ZoomableImageView(Context context) {
        super(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float newScale = Math.max(1f, Math.min(5f, scale * detector.getScaleFactor()));
                float factor = newScale / scale;
                if (scale == 1f) {
                    // Start from the fitted image's matrix.
                    matrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                scale = newScale;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                if (scale == 1f) {
                    setScaleType(ScaleType.FIT_CENTER);
                } else {
                    setImageMatrix(matrix);
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            }
        });
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (listener != null) {
                    listener.onPhotoTap(ZoomableImageView.this, e.getX() / getWidth(), e.getY() / getHeight());
                }
                return true;
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        tapDetector.onTouchEvent(event);
        // Only pinch and single tap are handled; there is no drag, fling or double-tap zoom as in
        // photo-zoom widgets, so a zoomed image cannot be panned.
        return true;
    }
}
