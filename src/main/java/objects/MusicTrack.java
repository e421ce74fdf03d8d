package objects;

import android.widget.ImageView;

/**
 * One song of the player page: its icon view, its name and its index in the song list.
 */
public class MusicTrack {

    private ImageView icon;
    private String name;
    /**
     * Position in the song list, the same index the list hands to Main.
     */
    private int index;

    public MusicTrack(ImageView icon, String name, int index) {
        this.icon = icon;
        this.name = name;
        this.index = index;
    }

    public ImageView getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public int getIndex() {
        return index;
    }
}
