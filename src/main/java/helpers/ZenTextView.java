/*
 * A TextView that swaps its typeface for the font file fonts/dinpro.otf from the app assets. Every
 * constructor applies it, so inflated and code-built views look the same.
 */
package helpers;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class ZenTextView extends TextView {

	public ZenTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFont(context);
	}

	public ZenTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFont(context);
	}

	public ZenTextView(Context context) {
		super(context);
		setFont(context);
	}

	private void setFont(Context context) {
		Typeface font = Typeface.createFromAsset(context.getAssets(),
				"fonts/dinpro.otf");
		setTypeface(font);
	}

}
