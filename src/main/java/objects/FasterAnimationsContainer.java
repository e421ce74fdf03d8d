package objects;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows a list of frame resources in an ImageView one after the other, in a loop. Each frame is
 * decoded only when it is shown, so long animations do not hold all their bitmaps at once.
 */
public class FasterAnimationsContainer {

    /**
     * Keyed by view and never cleared, so each view keeps one container and the container keeps
     * the view.
     */
    private static Map<ImageView, FasterAnimationsContainer> sInstances =
            new HashMap<ImageView, FasterAnimationsContainer>();

    private final ImageView mImageView;
    /**
     * Frames change on the main thread, whatever thread calls start.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int[] mFrames = new int[0];
    private int mDuration;
    private int mIndex;
    private boolean mIsRunning;

    /**
     * One container for each view, made on its first call.
     */
    public static FasterAnimationsContainer getInstance(ImageView imageView) {
        FasterAnimationsContainer container = sInstances.get(imageView);
        if (container == null) {
            container = new FasterAnimationsContainer(imageView);
            sInstances.put(imageView, container);
        }
        return container;
    }

    public FasterAnimationsContainer(ImageView imageView) {
        mImageView = imageView;
    }

    /**
     * Replaces the frames; every frame is shown for ms milliseconds.
     */
    public void addAllFrames(int[] resIds, int ms) {
        mFrames = resIds;
        mDuration = ms;
        // Restarts from the first frame. A running animation shows the new frames from its next
        // step.
        mIndex = 0;
    }

    public void start() {
        // Removing the queued step first keeps a second start from running two chains at double
        // speed.
        performStopIfRunning();
        mIsRunning = true;
        mHandler.post(mShowNextFrame);
    }

    public void performStopIfRunning() {
        mIsRunning = false;
        mHandler.removeCallbacks(mShowNextFrame);
    }

    private final Runnable mShowNextFrame = new Runnable() {
        @Override
        public void run() {
            // With no frames the chain ends, and start must be called again after frames are
            // added.
            if (!mIsRunning || mFrames.length == 0) {
                return;
            }
            int resId = mFrames[mIndex];
            // A 0 id is a frame name that did not resolve: its slot shows nothing.
            if (resId == 0) {
                mImageView.setImageDrawable(null);
            } else {
                mImageView.setImageBitmap(BitmapFactory.decodeResource(mImageView.getResources(), resId));
            }
            // Wraps to the first frame, so the loop never ends by itself.
            mIndex = (mIndex + 1) % mFrames.length;
            mHandler.postDelayed(this, mDuration);
        }
    };
}
