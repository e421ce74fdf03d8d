/*
 * Binds LyricsObject items to grid tiles, setting each tile's image from the object's drawable
 * resource id and its text from its name; the lyrics text is not read here.
 */
package helpers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvinix.inthesun.R;

import java.util.ArrayList;

import objects.LyricsObject;

/**
 * The lyrics grid's tiles: each song's image and name.
 */
public class SongGridAdapter extends ArrayAdapter<LyricsObject> {

    private int layoutResource;

    /**
     * The layout id is kept because getView inflates it itself instead of using the superclass's
     * default view.
     */
    public SongGridAdapter(Context context, int layoutResource, ArrayList<LyricsObject> lyrics) {
        super(context, layoutResource, lyrics);
        this.layoutResource = layoutResource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled tile is reused as is; both fields are rewritten below, so nothing of an
        // earlier song remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutResource, parent, false);
        }
        LyricsObject lyricsObject = getItem(position);
        ((ImageView) convertView.findViewById(R.id.songTileImage)).setImageResource(lyricsObject.getImage());
        ((TextView) convertView.findViewById(R.id.songTileName)).setText(lyricsObject.getName());
        return convertView;
    }
}
