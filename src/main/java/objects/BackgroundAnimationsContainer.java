/*
 * Adds nothing to FasterAnimationsContainer; it only passes the ImageView to its constructor.
 */
package objects;

import android.widget.ImageView;

public class BackgroundAnimationsContainer extends FasterAnimationsContainer{

	public BackgroundAnimationsContainer(ImageView imageView) {
		super(imageView);
	}

}
