package objects;

/**
 * One tile of the lyrics grid: the song's image, its name and its lyrics.
 */
public class LyricsObject {

    /**
     * A drawable resource id, passed to setImageResource by SongGridAdapter.
     */
    private int image;
    private String name;
    private String lyrics;

    public LyricsObject(int image, String name, String lyrics) {
        this.image = image;
        this.name = name;
        this.lyrics = lyrics;
    }

    public int getImage() {
        return image;
    }

    public String getName() {
        return name;
    }
}
