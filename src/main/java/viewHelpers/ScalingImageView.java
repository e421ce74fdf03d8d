package viewHelpers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its image whole, as large as it fits, keeping the image's aspect
 * ratio: the view takes the image's proportions within the space it is given.
 */
public class ScalingImageView extends ImageView {

    public ScalingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        // Without a positive intrinsic size there is no aspect ratio, so the normal ImageView
        // measure is used. This also avoids dividing by zero.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        float ratio = (float) drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
        // Fill the width unless the image would then be taller than the space; else fill the height.
        if (height == 0 || width / ratio <= height) {
            height = Math.round(width / ratio);
        } else {
            width = Math.round(height * ratio);
        }
        setMeasuredDimension(width, height);
    }
}
