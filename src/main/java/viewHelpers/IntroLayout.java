/*
 * Shows a one-time set of four swipeable intro images and remembers in TinyDB that they were
 * shown. decideShowIntro is the entry point: on first use it makes the view visible, loads the
 * current image with Glide and attaches swipe handling, then stores hide_intro so later calls hide
 * the view and remove the images instead. Swipes step through the images with a fade-out, image
 * swap and fade-in, and swiping left on the last image removes both image views.
 */
package viewHelpers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelvinix.appumslibrary.R;
import com.bumptech.glide.Glide;

import objects.TinyDB;

public class IntroLayout extends RelativeLayout {

    /**
     * Static, so the position is shared by every IntroLayout and survives the view being recreated
     * within the same process; the first image shown is whichever index it last held.
     */
    private static int imageIndex = 0;
    private TinyDB introPrefs;
    public RelativeLayout mMain_layout;
    private ImageView mIntroImage, mIntroImageBack;
    private int [] imageIntroArray;

    public IntroLayout(Context context) {
        super(context);
        init();
    }

    public IntroLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IntroLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * MARK: - INIT CODE
     */
    private void init() {
        // The layout is inflated into this view itself, so the container and image views become
        // its children and the findViewById calls below find them.
        inflate(getContext(), R.layout.intro_layout, this);
        mMain_layout = (RelativeLayout) findViewById(R.id.intro_container);
        mIntroImage = (ImageView) findViewById(R.id.intro_image);
        mIntroImageBack = (ImageView) findViewById(R.id.intro_image_back);
    }

    private void initIntroductionIntro(){
        imageIntroArray = new int[4];
        imageIntroArray[0] = R.drawable.intro_1;
        imageIntroArray[1] = R.drawable.intro_2;
        imageIntroArray[2] = R.drawable.intro_3;
        imageIntroArray[3] = R.drawable.intro_4;

        Glide.with(getContext()).load(imageIntroArray[imageIndex]).fitCenter().into(mIntroImage);

        // Example with four images: at index 2 a left swipe moves to 3 and another left swipe
        // removes the images, while at index 0 a right swipe jumps to 3.
        mIntroImage.setOnTouchListener(new OnSwipeTouchListener(getContext()) {
            public void onSwipeRight() {

                // Swiping right on the first image moves to the last one.
                if(imageIndex == 0){
                    imageIndex = imageIntroArray.length-1;
                    ImageViewAnimatedChange(getContext(), mIntroImage, imageIntroArray[imageIndex]);
                }else{
                    imageIndex--;
                    ImageViewAnimatedChange(getContext(), mIntroImage, imageIntroArray[imageIndex]);
                }
            }
            public void onSwipeLeft() {
                // swiping left on the last image dismisses the intro
                if(imageIndex == imageIntroArray.length-1){
                    removeIntroImage();
                }else{
                    imageIndex++;
                    ImageViewAnimatedChange(getContext(), mIntroImage, imageIntroArray[imageIndex]);
                }
            }
        });
    }

    /**
     * The new image is loaded only when the fade-out ends, so the swap happens while the view is
     * faded out, and the fade-in then reveals it.
     */
    public void ImageViewAnimatedChange(Context c, final ImageView background, final int id) {
        final Animation anim_out = AnimationUtils.loadAnimation(c, android.R.anim.fade_out);
        final Animation anim_in  = AnimationUtils.loadAnimation(c, android.R.anim.fade_in);
        anim_out.setAnimationListener(new Animation.AnimationListener()
        {
            @Override public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationRepeat(Animation animation) {}
            @Override public void onAnimationEnd(Animation animation)
            {
                Glide.with(getContext()).load(id).fitCenter().into(background);
                anim_in.setAnimationListener(new Animation.AnimationListener() {
                    @Override public void onAnimationStart(Animation animation) {}
                    @Override public void onAnimationRepeat(Animation animation) {}
                    @Override public void onAnimationEnd(Animation animation) {}
                });
                background.startAnimation(anim_in);
            }
        });
        background.startAnimation(anim_out);
    }

    /**
     * Removes both image views from the inner container; the visibility of this IntroLayout itself
     * is not changed here.
     */
    public void removeIntroImage(){
        mMain_layout.removeView(mIntroImageBack);
        mMain_layout.removeView(mIntroImage);
    }

    public void decideShowIntro() {
        // The preferences object is created on the first call and reused afterwards.
        if (introPrefs == null) {
            introPrefs = new TinyDB(getContext());
        }

        if (!introPrefs.getBoolean("hide_intro")){
            setVisibility(VISIBLE);
            initIntroductionIntro();

            // The flag is stored as soon as the intro is shown, not when it is dismissed, so
            // leaving before the last swipe still keeps it from appearing again.
            introPrefs.putBoolean("hide_intro", true);
        }else{
            setVisibility(GONE);
            removeIntroImage();
        }
    }
}
