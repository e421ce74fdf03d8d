/*
 * Builds the credits view and gives it one behavior: a click on the logo reports to
 * Main.mAnalytics, a static field, so no reference to the hosting activity is needed.
 */
package fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvinix.inthesun.Main;
import com.pelvinix.inthesun.R;

/**
 * The credits page; pressing the maker's logo is counted as an analytics event.
 */
public class CreditsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.credits, container, false);
        rootView.findViewById(R.id.creditsLogo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Main.mAnalytics.creditsEvent();
            }
        });
        return rootView;
    }
}
