/*
 * Fills a grid with ten song tiles, each built from a button drawable, a title string and a lyrics
 * string, and forwards the tapped tile's position to the host activity. The grid is filled in a
 * one-shot global layout callback registered in onResume, so the list and adapter are rebuilt
 * after each resume.
 */
package fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;

import com.pelvinix.inthesun.Main;
import com.pelvinix.inthesun.R;

import helpers.SongGridAdapter;

import java.util.ArrayList;

import objects.LyricsObject;

/**
 * Shows a grid of the songs with their lyrics; tapping a song hands its
 * position to the Main activity.
 */
public class SongLyricsFragment extends Fragment implements ViewTreeObserver.OnGlobalLayoutListener {

    private View mRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.lyrics_list, container, false);
        return mRootView;
    }


    @Override
    public void onResume() {


        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);



        super.onResume();
    }

    @Override
    public void onGlobalLayout() {

        GridView lyricsGrid = (GridView) mRootView.findViewById(R.id.gridView);
        // The capacity of 10 matches the fixed song count. List order sets the grid positions, so
        // button_0 with song1 is position 0 and button_9 with song10 is position 9.
        ArrayList<LyricsObject> lyrics = new ArrayList<>(10);
        lyrics.add(new LyricsObject(R.drawable.button_0, getString(R.string.song1), getString(R.string.song1_Lyrics)));
        lyrics.add(new LyricsObject(R.drawable.button_1, getString(R.string.song2), getString(R.string.song2_Lyrics)));
        lyrics.add(new LyricsObject(R.drawable.button_2, getString(R.string.song3), getString(R.string.song3_Lyrics)));
        lyrics.add(new LyricsObject(R.drawable.button_3, getString(R.string.song4), getString(R.string.song4_Lyrics)));
        lyrics.add(new LyricsObject(R.drawable.button_4, getString(R.string.song5), getString(R.string.song5_Lyrics)));
        lyrics.add(new LyricsObject(R.drawable.button_5, getString(R.string.song6), getString(R.string.song6_Lyrics)));
        lyrics.add(new LyricsObject(R.drawable.button_6, getString(R.string.song7), getString(R.string.song7_Lyrics)));
        lyrics.add(new LyricsObject(R.drawable.button_7, getString(R.string.song8), getString(R.string.song8_Lyrics)));
        lyrics.add(new LyricsObject(R.drawable.button_8, getString(R.string.song9), getString(R.string.song9_Lyrics)));
        lyrics.add(new LyricsObject(R.drawable.button_9, getString(R.string.song10), getString(R.string.song10_Lyrics)));


        // The adapter inflates song_tile for each entry; setAdapter replaces any adapter that an
        // earlier pass set.
        SongGridAdapter songGridAdapter = new SongGridAdapter(getActivity(), R.layout.song_tile, lyrics);
        lyricsGrid.setAdapter(songGridAdapter);
        lyricsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The position is the index into the lyrics list above, 0 to 9; the click needs the
            // host activity to be Main for the cast to succeed.
            @Override
            public
            void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((Main)getActivity()).onClickFromSongList(position);
            }

        });



        // only needed once, after the first layout
        mRootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

    }

}
