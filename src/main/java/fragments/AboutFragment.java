/*
 * Inflates the about screen and, once its views have been laid out, makes the links in two text
 * views respond to taps. Each onResume registers the fragment as a global layout listener, and the
 * callback removes itself after one run, so the setup runs once per resume.
 */
package fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.pelvinix.inthesun.R;

/**
 * A form fragment representing the "about this" screen.
 */
public class AboutFragment extends Fragment implements ViewTreeObserver.OnGlobalLayoutListener {

    private View mRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Kept in a field because onResume and the layout callback both reach the views through
        // it; attachToRoot is false because the fragment manager adds the view itself.
        mRootView = inflater.inflate(R.layout.about_artists, container, false);
        return mRootView;
    }

    @Override
    public void onResume() {
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        super.onResume();
    }

    @Override
    public void onGlobalLayout() {
        // make the links in these text views clickable
        TextView mailto = (TextView) mRootView.findViewById(R.id.link2);
        mailto.setMovementMethod(LinkMovementMethod.getInstance());
        TextView link = (TextView) mRootView.findViewById(R.id.link3);
        link.setMovementMethod(LinkMovementMethod.getInstance());

        // only needed once, after the first layout
        mRootView.getViewTreeObserver()
                .removeGlobalOnLayoutListener(this);
    }

}
