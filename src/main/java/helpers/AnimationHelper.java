/*
 * Turns numbered raw image resources into frame-by-frame animations on an ImageView. Each animate
 * method resolves resource ids from a name prefix and a frame count, then hands the ids and a
 * per-frame duration in milliseconds to an animation container and starts it. Song animations get
 * their container through FasterAnimationsContainer.getInstance(image), and
 * stopAnimateImageByFrames asks for it the same way before stopping it and drawing the placeholder
 * with Glide. Background animations build a new BackgroundAnimationsContainer on every call.
 */
package helpers;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import objects.BackgroundAnimationsContainer;
import objects.FasterAnimationsContainer;

public class AnimationHelper {
	
		public static void animateImageByFrames(Context context, String frames_prefix, ImageView image, int indexOfSong, int ms, int end, int placeHolder){
			  // The array has one slot per frame, so end is the frame count and must not be
			  // negative. For prefix "eq", song 2 and end 3, the names looked up are "eq2_0",
			  // "eq2_1" and "eq2_2".
			  int[] frame_ids = new int[end];

			  // resolves raw resources named <prefix><song>_<frame>
			  for(int i = 0; i < end; i++){
				  // getIdentifier returns 0 when no raw resource has that name, so a missing frame
				  // leaves a 0 id in the array.
				  int imageResource = context.getResources().getIdentifier(frames_prefix + indexOfSong  + "_" + i, "raw", context.getPackageName());
				  frame_ids[i] = imageResource;	
			  }

			  FasterAnimationsContainer animationsContainer = FasterAnimationsContainer.getInstance(image);
			  animationsContainer.addAllFrames(frame_ids, ms);
			  animationsContainer.start();

		}
		
		public static void stopAnimateImageByFrames(Context context, ImageView image, int placeHolder){

			  FasterAnimationsContainer animationsContainer = FasterAnimationsContainer.getInstance(image);
			  animationsContainer.performStopIfRunning();
		  
			  // Once the animation is stopped, Glide draws the still placeholder; dontAnimate
			  // loads it without a crossfade.
			  Glide.with(context)
			      .load(placeHolder)
			      .dontAnimate()
			      .into(image);

		}
		
		public static void animateBackgroundByFrames(Context context, String frames_prefix, ImageView image, int ms, int end){
			int[] frame_ids = new int[end];

			  // resolves raw resources named <prefix><frame>
			  for(int i = 0; i < end; i++){
				  // Unlike song frames, these names carry no song index. With prefix "bg" and end
				  // 2, the names are "bg0" and "bg1".
				  int imageResource = context.getResources().getIdentifier(frames_prefix + i, "raw", context.getPackageName());
				  frame_ids[i] = imageResource;	        
				  
			  }

			  BackgroundAnimationsContainer backAnimationsContainer = new BackgroundAnimationsContainer(image);
			  backAnimationsContainer.addAllFrames(frame_ids, ms);
			  backAnimationsContainer.start();

		}

	}
