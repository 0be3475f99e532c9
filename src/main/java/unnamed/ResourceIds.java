package unnamed;

import com.zennerix.coddyconverter.R;

/**
 * Names for the R ids that the music library screens and TagEditorDialog use.
 */
public final class ResourceIds
{
    public static final class LayoutIds
    {
        public static final int activity = R.layout.library_list;
        public static final int artistRow = R.layout.library_artist_row;
        public static final int albumRow = R.layout.library_album_row;
        public static final int letterItem = R.layout.library_letter_item;
        public static final int trackList = R.layout.library_track_list;
        public static final int trackItem = R.layout.library_track_row;
        public static final int tagEditorDialog = R.layout.tag_editor_dialog;
    }

    public static final class ViewIds
    {
        public static final int letterBar = R.id.letterBar;
        public static final int contentLayout = R.id.contentLayout;
        public static final int artistText = R.id.artistText;
        public static final int albumText = R.id.albumText;
        public static final int coverImage = R.id.coverImage;
        public static final int albumCount = R.id.albumCount;
        public static final int trackCount = R.id.trackCount;
        public static final int trackTitle = R.id.trackTitle;
        public static final int trackDuration = R.id.trackDuration;
        public static final int trackArtist = R.id.trackArtist;
        public static final int trackAlbum = R.id.trackAlbum;
        public static final int trackCover = R.id.trackCover;
        public static final int artworkImage = R.id.artworkImage;
        public static final int coverArt = artworkImage;
        public static final int genreSpinner = R.id.genreSpinner;
        public static final int titleEdit = R.id.titleEdit;
        public static final int albumEdit = R.id.albumEdit;
        public static final int artistEdit = R.id.artistEdit;
        public static final int trackEdit = R.id.trackEdit;
        public static final int yearEdit = R.id.yearEdit;
        public static final int saveButton = R.id.saveButton;
        public static final int cancelButton = R.id.cancelButton;
        public static final int clearTagsButton = R.id.clearTagsButton;
        public static final int removeArtworkButton = R.id.removeArtworkButton;
        public static final int chooseArtworkButton = R.id.chooseArtworkButton;
    }

    public static final class DrawableIds
    {
        public static final int defaultCover = R.drawable.nocover;
        public static final int defaultArtwork = R.drawable.nocover;
        public static final int tabSelected = R.drawable.tab_selected;
        public static final int tabUnselected = R.drawable.tab_unselected;
    }

    public static final class StringIds
    {
        public static final int trackOptionsTitle = R.string.track_options_title;
    }

    public static final class ArrayIds
    {
        public static final int trackOptions = R.array.track_options;
    }
}
