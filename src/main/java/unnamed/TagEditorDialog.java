/*
 * Shows a dialog for viewing and rewriting the tags of one audio file through jaudiotagger.
 * showEditDialog stores the context, activity, path and root view in fields, reads the title,
 * album, artist, comment, year, track, genre and embedded artwork, fills a genre spinner from the
 * shared GenreList, and then attaches the button listeners. Save writes the edited fields and
 * handles the picture according to artworkState, commits the file, and asks the activity, cast to
 * selectTrackFromAlbum, to rescan the file and reload its tracks. Clear-tags strips those fields
 * and the artwork, and cancel only closes the dialog. artworkState is shared by the opening code,
 * the two artwork buttons and save, and decides what save does with the picture.
 */
package unnamed;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zennerix.audiolibrary.selectTrackFromAlbum;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.mp3.MP3File;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;

/**
 * Die Klasse dient zum Bearbeiten die Tags einer Mediadateien.
 */
public final class  TagEditorDialog
{
    /**
     * Der Dialogfenster.
     */
    public Dialog dialog;
    /**
     * Die Ansicht der root.
     */
    private View rootView;
    /**
     * Der Kontext der Applikation.
     */
    private Context context;
    /**
     * Der Pfad der Mediadatei.
     */
    private String filePath;
    /**
     * Der Artworkstate: leer = kein Bild, "inpic" = eingebettetes Bild, sonst Pfad des gewaehlten Bildes.
     */
    public String artworkState;

    /**
     * Die ListActivity
     */
    ListActivity activity;


    /**
     * Request-Code fuer die Bildauswahl.
     */
    public static int imageRequestCode = 99;

    /**
     * Der Albumname.
     */
    String album;
    /**
     * Der Interpretnamen/Artistname.
     */
    String artist;
    /**
     * Der Titlename.
     */
    String title;
    /**
     * Zusaezlicher Informationsfeld.
     */
    String comment;
    /**
     * Das Erscheinungsjahr.
     */
    String year;
    /**
     * Die Titelnummer.
     */
    String track;
    /**
     * Der Musikgenre.
     */
    String genre;

    /**
     * Auswahl des Genres.
     */
    Spinner genreSpinner;
    /**
     * Adapter der Genre-Liste.
     */
    ArrayAdapter genreAdapter;

    /**
     * Zeigt die Bearbeiten-Dialogfenster.
     * @param ctx Kontext
     * @param act ListActivity
     * @param filePath MediadateiPfad
     * @param rootView Ansicht
     */
    public final void showEditDialog(final Context ctx, final ListActivity act, String filePath, final View rootView) {

        // Each call first resets the per-file state: the context, path, activity and root view are
        // replaced, and artworkState goes back to empty so a picture found for an earlier file
        // does not carry over. The listeners read the path and artworkState from the fields at
        // click time, so one instance edits one file at a time.
        try {
            this.context = ctx;
            this.filePath = filePath;
            this.activity = act;
            this.artworkState = "";
            this.rootView = rootView;
            // A new Dialog is built on each call and stored in the public field, and the listeners
            // look up their views through this field when clicked.
            dialog = new Dialog(ctx);
            try {
                // Android requires the no-title feature to be requested before setContentView,
                // which is why this comes first; a failure is only logged and setup continues.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog.setContentView(ResourceIds.LayoutIds.tagEditorDialog);
            try {
                // The current window attributes are copied first, so only width, height and
                // gravity change: the dialog spans the screen width, is as tall as its content and
                // is centred. Any error leaves the default size and is only logged.
                WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
                wmlp.copyFrom(dialog.getWindow().getAttributes());
                wmlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                wmlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                wmlp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                dialog.getWindow().setAttributes(wmlp);
                dialog.setTitle("");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The file is read outside any inner try. An unreadable or unsupported file, or one
            // whose tag is null, throws here, and the outer catch shows an error alert instead of
            // the editor. The seven values are cached in fields so the views can be filled further
            // down and the save handler can overwrite them.
            Tag tag = AudioFileIO.read(new File(this.filePath)).getTag();
            artist = tag.getFirst(FieldKey.ARTIST);
            album = tag.getFirst(FieldKey.ALBUM);
            title = tag.getFirst(FieldKey.TITLE);
            comment = tag.getFirst(FieldKey.COMMENT);
            year = tag.getFirst(FieldKey.YEAR);
            track = tag.getFirst(FieldKey.TRACK);
            genre = tag.getFirst(FieldKey.GENRE);
            try {
                // The embedded picture is decoded into a drawable for the image view, and
                // artworkState becomes inpic only when every step succeeds, which makes save leave
                // the picture alone. If reading the artwork throws, for example because the tag
                // has none, the state stays empty, so a later save deletes the artwork field.
                byte[] rawArt = tag.getFirstArtwork().getBinaryData();
                Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(rawArt));
                BitmapDrawable d = new BitmapDrawable(this.context.getResources(), bitmap);
                ((ImageView) dialog.findViewById(ResourceIds.ViewIds.artworkImage)).setBackground(d);
                artworkState = "inpic";
            } catch (Exception e) {
                e.printStackTrace();
            }


            // The shared genre list is rebuilt on every call, which also drops any unknown genre
            // appended for a previous file. Entry 0 is the empty string, so position 0 means no
            // genre. Counting from it, Rock is at index 18 and SynthPop, the last fixed entry, is
            // at index 147, giving 148 entries.
            GenreList.genres = new ArrayList<String>();
            GenreList.genres.add("");
            GenreList.genres.add("Blues");
            GenreList.genres.add("Classic Rock");
            GenreList.genres.add("Country");
            GenreList.genres.add("Dance");
            GenreList.genres.add("Disco");
            GenreList.genres.add("Funk");
            GenreList.genres.add("Grunge");
            GenreList.genres.add("Hip-Hop");
            GenreList.genres.add("Jazz");
            GenreList.genres.add("Metal");
            GenreList.genres.add("New Age");
            GenreList.genres.add("Oldies");
            GenreList.genres.add("Other");
            GenreList.genres.add("Pop");
            GenreList.genres.add("R & B");
            GenreList.genres.add("Rap");
            GenreList.genres.add("Reggae");
            GenreList.genres.add("Rock");
            GenreList.genres.add("Techno");
            GenreList.genres.add("Industrial");
            GenreList.genres.add("Alternative");
            GenreList.genres.add("Ska");
            GenreList.genres.add("Death Metal");
            GenreList.genres.add("Pranks");
            GenreList.genres.add("Soundtrack");
            GenreList.genres.add("Euro-Techno");
            GenreList.genres.add("Ambient");
            GenreList.genres.add("Trip-Hop");
            GenreList.genres.add("Vocal");
            GenreList.genres.add("Jazz+Funk");
            GenreList.genres.add("Fusion");
            GenreList.genres.add("Trance");
            GenreList.genres.add("Classical");
            GenreList.genres.add("Instrumental");
            GenreList.genres.add("Acid");
            GenreList.genres.add("House");
            GenreList.genres.add("Game");
            GenreList.genres.add("Sound Clip");
            GenreList.genres.add("Gospel");
            GenreList.genres.add("Noise");
            GenreList.genres.add("Alternative Rock");
            GenreList.genres.add("Bass");
            GenreList.genres.add("Punk");
            GenreList.genres.add("Space");
            GenreList.genres.add("Meditative");
            GenreList.genres.add("Instrumental Pop");
            GenreList.genres.add("Instrumental Rock");
            GenreList.genres.add("Ethnic");
            GenreList.genres.add("Gothic");
            GenreList.genres.add("Darkwave");
            GenreList.genres.add("Techno-Industrial");
            GenreList.genres.add("Electronic");
            GenreList.genres.add("Pop-Folk");
            GenreList.genres.add("Eurodance");
            GenreList.genres.add("Dream");
            GenreList.genres.add("Southern Rock");
            GenreList.genres.add("Comedy");
            GenreList.genres.add("Cult");
            GenreList.genres.add("Gangsta");
            GenreList.genres.add("Top 40");
            GenreList.genres.add("Christian Rap");
            GenreList.genres.add("Pop/Funk");
            GenreList.genres.add("Jungle");
            GenreList.genres.add("Native US");
            GenreList.genres.add("Cabaret");
            GenreList.genres.add("New Wave");
            GenreList.genres.add("Psychadelic");
            GenreList.genres.add("Rave");
            GenreList.genres.add("Showtunes");
            GenreList.genres.add("Trailer");
            GenreList.genres.add("Lo-Fi");
            GenreList.genres.add("Tribal");
            GenreList.genres.add("Acid Punk");
            GenreList.genres.add("Acid Jazz");
            GenreList.genres.add("Polka");
            GenreList.genres.add("Retro");
            GenreList.genres.add("Musical");
            GenreList.genres.add("Rock & Roll");
            GenreList.genres.add("Hard Rock");
            GenreList.genres.add("Folk");
            GenreList.genres.add("Folk-Rock");
            GenreList.genres.add("National Folk");
            GenreList.genres.add("Swing");
            GenreList.genres.add("Fast Fusion");
            GenreList.genres.add("Bebob");
            GenreList.genres.add("Latin");
            GenreList.genres.add("Revival");
            GenreList.genres.add("Celtic");
            GenreList.genres.add("Bluegrass");
            GenreList.genres.add("Avantgarde");
            GenreList.genres.add("Gothic Rock");
            GenreList.genres.add("Progressive Rock");
            GenreList.genres.add("Psychedelic Rock");
            GenreList.genres.add("Symphonic Rock");
            GenreList.genres.add("Slow Rock");
            GenreList.genres.add("Big Band");
            GenreList.genres.add("Chorus");
            GenreList.genres.add("Easy Listening");
            GenreList.genres.add("Acoustic");
            GenreList.genres.add("Humour");
            GenreList.genres.add("Speech");
            GenreList.genres.add("Chanson");
            GenreList.genres.add("Opera");
            GenreList.genres.add("Chamber Music");
            GenreList.genres.add("Sonata");
            GenreList.genres.add("Symphony");
            GenreList.genres.add("Booty Bass");
            GenreList.genres.add("Primus");
            GenreList.genres.add("Porn Groove");
            GenreList.genres.add("Satire");
            GenreList.genres.add("Slow Jam");
            GenreList.genres.add("Club");
            GenreList.genres.add("Tango");
            GenreList.genres.add("Samba");
            GenreList.genres.add("Folklore");
            GenreList.genres.add("Ballad");
            GenreList.genres.add("Power Ballad");
            GenreList.genres.add("Rhytmic Soul");
            GenreList.genres.add("Freestyle");
            GenreList.genres.add("Duet");
            GenreList.genres.add("Punk Rock");
            GenreList.genres.add("Drum Solo");
            GenreList.genres.add("Acapella");
            GenreList.genres.add("Euro-House");
            GenreList.genres.add("Dance Hall");
            GenreList.genres.add("Goa");
            GenreList.genres.add("Drum & Bass");
            GenreList.genres.add("Club-House");
            GenreList.genres.add("Hardcore");
            GenreList.genres.add("Terror");
            GenreList.genres.add("Indie");
            GenreList.genres.add("BritPop");
            GenreList.genres.add("Negerpunk");
            GenreList.genres.add("Polsk Punk");
            GenreList.genres.add("Beat");
            GenreList.genres.add("Christian Gangsta");
            GenreList.genres.add("Heavy Metal");
            GenreList.genres.add("Black Metal");
            GenreList.genres.add("Crossover");
            GenreList.genres.add("Contemporary C");
            GenreList.genres.add("Christian Rock");
            GenreList.genres.add("Merengue");
            GenreList.genres.add("Salsa");
            GenreList.genres.add("Thrash Metal");
            GenreList.genres.add("Anime");
            GenreList.genres.add("JPop");
            GenreList.genres.add("SynthPop");
            // The adapter is built on GenreList.genres itself, so an entry appended to that list
            // further down becomes the adapter's last item. The spinner receives the adapter only
            // after the fixed entries are complete.
            this.genreAdapter = new ArrayAdapter(ctx, android.R.layout.simple_spinner_item, GenreList.genres);
            this.genreAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            this.genreSpinner = (Spinner) dialog.findViewById(ResourceIds.ViewIds.genreSpinner);
            this.genreSpinner.setAdapter(this.genreAdapter);

            ((TextView) dialog.findViewById(ResourceIds.ViewIds.cancelButton)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            ((TextView) dialog.findViewById(ResourceIds.ViewIds.saveButton)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The edited texts replace the cached fields at click time. Comment is not
                        // read from any view, and because it is neither deleted nor set below, the
                        // file's comment stays as it was. The genre comes from the spinner, so
                        // position 0 yields an empty string.
                        EditText et = (EditText) dialog.findViewById(ResourceIds.ViewIds.titleEdit);
                        title = et.getText().toString();
                        et = (EditText) dialog.findViewById(ResourceIds.ViewIds.albumEdit);
                        album = et.getText().toString();
                        et = (EditText) dialog.findViewById(ResourceIds.ViewIds.artistEdit);
                        artist = et.getText().toString();
                        et = (EditText) dialog.findViewById(ResourceIds.ViewIds.trackEdit);
                        track = et.getText().toString();
                        et = (EditText) dialog.findViewById(ResourceIds.ViewIds.yearEdit);
                        year = et.getText().toString();
                        genre = genreSpinner.getSelectedItem().toString();

                        try {
                            // The file is read again here instead of reusing the tag from opening,
                            // so the write starts from what is on disk when save is clicked.
                            File f = new File(TagEditorDialog.this.filePath);
                            AudioFile af = AudioFileIO.read(f);
                            Tag tagg = af.getTag();
                            // Each of the six fields is deleted before it is set, so an emptied
                            // box removes that field instead of writing an empty value. Example:
                            // clearing the year box gives year "", the length check fails, and the
                            // tag ends up with no year at all. Genre at spinner position 0
                            // likewise removes the genre.
                            tagg.deleteField(FieldKey.ALBUM);
                            tagg.deleteField(FieldKey.ARTIST);
                            tagg.deleteField(FieldKey.TITLE);
                            tagg.deleteField(FieldKey.TRACK);
                            tagg.deleteField(FieldKey.YEAR);
                            tagg.deleteField(FieldKey.GENRE);

                            if (album != null && album.length() > 0) {
                                tagg.setField(FieldKey.ALBUM, album);
                            }
                            if (artist != null && artist.length() > 0) {
                                tagg.setField(FieldKey.ARTIST, artist);
                            }
                            if (title != null && title.length() > 0) {
                                tagg.setField(FieldKey.TITLE, title);
                            }

                            if (track != null && track.length() > 0) {
                                tagg.setField(FieldKey.TRACK, track);
                            }
                            if (year != null && year.length() > 0) {
                                tagg.setField(FieldKey.YEAR, year);
                            }
                            if (genre != null && genre.length() > 0) {
                                tagg.setField(FieldKey.GENRE, genre);
                            }

                            try {
                                // artworkState selects one of three outcomes: empty deletes the
                                // picture, inpic keeps the embedded one, and any other value is
                                // taken as the path of an image file to embed. An exception
                                // anywhere in this block is only logged, so the text fields are
                                // still committed below.
                                if (artworkState.length() == 0) {
                                    tagg.deleteArtworkField();
                                } else if (artworkState.compareTo("inpic") == 0) {
                                    // eingebettetes Bild bleibt unveraendert
                                } else {
                                    if (artworkState != null)
                                        if (artworkState.length() > 0) {
                                            // The new picture is read from the chosen file before
                                            // the old one is deleted. If that file cannot be read,
                                            // the call throws while the tag still holds its
                                            // current artwork.
                                            Artwork artwork = ArtworkFactory.createArtworkFromFile(new File(artworkState));
                                            tagg.deleteArtworkField();
                                            tagg.setField(artwork);
                                            // Replacing the picture also updates the album art row
                                            // in the MediaStore: the row for the activity's
                                            // selectedAlbumId is deleted, and a new one pointing
                                            // at the chosen image path is inserted. A failure of
                                            // either provider call is only logged and does not
                                            // undo the change already made to the tag.
                                            selectTrackFromAlbum listactivity = (selectTrackFromAlbum) act;
                                            String artPath = artworkState;
                                            // Album-Cover im MediaStore ersetzen
                                            try {
                                                Uri uri = Uri.parse("content://media/external/audio/albumart");
                                                listactivity.getContentResolver()
                                                        .delete(ContentUris.withAppendedId(uri, listactivity.selectedAlbumId), null, null);
                                                ContentValues values = new ContentValues();
                                                values.put("album_id", Long.valueOf(listactivity.selectedAlbumId));
                                                values.put("_data", artPath);
                                                listactivity.getContentResolver().insert(uri, values);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        } else {
                                            tagg.deleteArtworkField();
                                        }
                                    else {
                                        tagg.deleteArtworkField();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // commit writes the changed tag to the file, and only after that is
                            // the activity asked to rescan the file and reload its track list, so
                            // the list shows the new values. act must be a selectTrackFromAlbum;
                            // otherwise the cast throws after the file has been written, and the
                            // error alert reports it.
                            af.commit();
                            selectTrackFromAlbum listactivity = (selectTrackFromAlbum) act;
                            listactivity.scanFile(f);
                            listactivity.loadTracks();
                        } catch (Exception e) {
                            // Any failure while reading, editing or committing is shown as an
                            // error alert with the exception text. The dismiss that follows this
                            // catch still runs, so the editor closes whether or not the write
                            // succeeded.
                            SweetAlertDialog pDialog = new SweetAlertDialog(ctx, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("oops")
                                    .setContentText(e.toString()).show();
                        }

                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            ((TextView) dialog.findViewById(ResourceIds.ViewIds.clearTagsButton)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The cached fields are set to empty strings, but the views are not
                        // refilled. If anything below throws, the dialog stays open with the old
                        // texts in its boxes.
                        title = "";
                        album = "";
                        artist = "";
                        track = "";
                        year = "";
                        genre = "";

                        File f = new File(TagEditorDialog.this.filePath);
                        AudioFile af = AudioFileIO.read(f);
                        try {
                            // For MP3 files, both ID3 versions are removed as whole tags. Each
                            // removal has its own catch, so a failure on one version does not stop
                            // the other. If opening the file as MP3 throws, the catch below logs
                            // it, and the field deletion after it still runs on the object that
                            // first read the file.
                            MP3File mp3file = new MP3File(af.getFile());
                            if (mp3file.hasID3v1Tag()) {
                                try {
                                    mp3file.delete(mp3file.getID3v1Tag());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (mp3file.hasID3v2Tag()) {
                                try {
                                    mp3file.delete(mp3file.getID3v2Tag());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // save writes the tag removal to disk right away, before the commit
                            // further down.
                            mp3file.save();
                            if (af instanceof MP3File) af = mp3file;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // For an MP3 this is the object that stripped the ID3 tags above, so the
                        // commit keeps them removed; any other file keeps the object that read it.
                        // Only the listed fields and the artwork are removed from the tag before commit.
                        Tag tagg = af.getTag();
                        tagg.deleteField(FieldKey.ALBUM);
                        tagg.deleteField(FieldKey.ARTIST);
                        tagg.deleteField(FieldKey.TITLE);
                        tagg.deleteField(FieldKey.TRACK);
                        tagg.deleteField(FieldKey.YEAR);
                        tagg.deleteField(FieldKey.GENRE);
                        tagg.deleteArtworkField();
                        // As in save, the file is committed before the activity rescans it and
                        // reloads its tracks, and the same cast to selectTrackFromAlbum is needed.
                        // Here an exception is only logged, and the dialog stays open because the
                        // dismiss is skipped.
                        af.commit();
                        selectTrackFromAlbum listactivity = (selectTrackFromAlbum) act;
                        listactivity.scanFile(f);
                        listactivity.loadTracks();
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            // The views are filled after the listeners are attached. A failure here is logged and
            // skips the show inside this block, leaving the show at the end of the method to
            // display the dialog.
            try {
                EditText et = (EditText) dialog.findViewById(ResourceIds.ViewIds.titleEdit);
                et.setText(title);

                et = (EditText) dialog.findViewById(ResourceIds.ViewIds.albumEdit);
                et.setText(album);

                et = (EditText) dialog.findViewById(ResourceIds.ViewIds.artistEdit);
                et.setText(artist);

                et = (EditText) dialog.findViewById(ResourceIds.ViewIds.trackEdit);
                et.setText(track);

                et = (EditText) dialog.findViewById(ResourceIds.ViewIds.yearEdit);
                et.setText(year);

                // The cached genre is matched case-sensitively with compareTo. Example: Rock
                // matches at index 18 and is selected. A genre missing from the list is appended
                // to the shared list and selected at the new last index, which is 148 on a freshly
                // built list. An empty or null genre selects nothing, so the spinner stays on
                // position 0, the empty entry.
                boolean found = false;
                if (genre != null) {
                    if (genre.length() > 0) {
                        for (int i = 0; i < this.genreAdapter.getCount(); i++) {
                            if (this.genreAdapter.getItem(i).toString().compareTo(genre) == 0) {
                                this.genreSpinner.setSelection(i);
                                found = true;
                                break;
                            }
                        }
                        if (found == false) {
                            GenreList.genres.add(genre);
                            this.genreSpinner.setSelection(this.genreAdapter.getCount() - 1);
                        }
                    }
                }

                // The dialog appears here once its views are filled. The two artwork listeners are
                // attached after this point, and on the normal path the show at the end of the
                // method also runs.
                dialog.show();

            } catch (Exception e) {
                e.printStackTrace();
            }

            ((TextView) dialog.findViewById(ResourceIds.ViewIds.removeArtworkButton)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Removing changes only the state and the view. The empty state makes the
                        // next save delete the artwork from the tag, and nothing is written if the
                        // dialog is cancelled instead.
                        artworkState = "";
                        ((ImageView) dialog.findViewById(ResourceIds.ViewIds.artworkImage)).setBackground(context.getResources().getDrawable(ResourceIds.DrawableIds.defaultArtwork));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            ((TextView) dialog.findViewById(ResourceIds.ViewIds.chooseArtworkButton)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The state is left as it is, so a cancelled chooser keeps the artwork
                        // that the view still shows.
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        // The chooser is started from the activity, so the picked image is
                        // delivered to that activity's result callback under imageRequestCode, not
                        // to this dialog. Save embeds a new picture only if artworkState holds its
                        // file path by the time save is clicked.
                        activity.startActivityForResult(Intent.createChooser(intent, "SelectImage"), imageRequestCode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // This is the last step of setup on the normal path. The dialog then stays open until
            // one of the button handlers dismisses it.
            dialog.show();
        } catch (Exception e) {
            // Any exception escaping setup ends up here, such as a file that cannot be read or has
            // no tag. The user sees an error alert with the exception text, and if the failure
            // came before the views were filled, the editor is never shown.
            SweetAlertDialog pDialog = new SweetAlertDialog(ctx, SweetAlertDialog.ERROR_TYPE);
            pDialog.setTitleText("error")
                    .setContentText(e.toString()).show();
            e.printStackTrace();
        }
    }
}
