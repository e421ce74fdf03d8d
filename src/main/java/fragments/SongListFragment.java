package fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelvinix.inthesun.Main;
import com.pelvinix.inthesun.R;

/**
 * Lists the ten songs by name; tapping a song hands its position to the Main activity.
 */
public class SongListFragment extends Fragment implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * The inflated root, kept so onResume and onGlobalLayout can reach its tree observer.
     */
    private View mRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.song_list, container, false);
        return mRootView;
    }

    @Override
    public void onResume() {
        // Added on every resume and removed after one call, so the adapter is set again after each
        // resume.
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        super.onResume();
    }

    @Override
    public void onGlobalLayout() {
        // Runs after layout, when the list view is in the tree.
        ListView songListView = (ListView) mRootView.findViewById(R.id.songListView);
        // The names are in the same order as the song list, so a row's position is that song's
        // index.
        songListView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.song_list_item,
                getResources().getStringArray(R.array.song_names)));
        // The cast requires the fragment to be hosted by Main.
        songListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((Main) getActivity()).onClickFromSongList(position);
            }
        });

        // only needed once, after the first layout
        mRootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }
}
