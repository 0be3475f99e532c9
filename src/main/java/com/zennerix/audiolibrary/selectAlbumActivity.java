/*
 * Lists albums from the device's external media store, sorted by name without regard to case. It
 * shows either every album or only the albums of the artist passed in the "artistname" extra.
 * onCreate picks the mode and calls loadAlbums, which runs the query and binds a cursor adapter.
 * loadAlbums also installs a binder that scales cover art, wires row clicks, and builds the letter
 * index and then the letter bar; the bar reads the index, and onClick uses the same map to jump.
 * Picking a row sends the album data and a PNG of its cover to selectTacksTab, and the result
 * either closes this screen or reloads the list.
 */
package com.zennerix.audiolibrary;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AlbumColumns;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.ResourceIds.DrawableIds;
import unnamed.ResourceIds.LayoutIds;
import unnamed.ResourceIds.ViewIds;

public class selectAlbumActivity extends ListActivity implements View.OnClickListener {
    /**
     * Artist filter read from the "artistname" extra; the query uses it only when allAlbums is
     * false.
     */
    private String artistName;
    private boolean allAlbums;
    private SimpleCursorAdapter adapter;
    /**
     * Maps an uppercase first letter to the list position of the first album that starts with it;
     * it is replaced on every load.
     */
    Map letterIndex;

    /**
     * Adds one clickable TextView per key of letterIndex, in the map's insertion order, so letters
     * appear in the order they first occur in the sorted list.
     */
    private void buildLetterBar() {
        LinearLayout bar =  findViewById(ViewIds.letterBar);
        // Clear letters from a previous load
        bar.removeAllViews();
        List keys = new ArrayList(letterIndex.keySet());
        for (Iterator i = keys.iterator(); i.hasNext();) {
            TextView v = (TextView) getLayoutInflater().inflate(LayoutIds.letterItem, null);
            String s = (String) i.next();
            v.setText(s);
            v.setTextColor(Color.WHITE);
            v.setOnClickListener(this);
            bar.addView(v);
        }
    }

    /**
     * Walks the names in list order and skips null or empty ones. For example, ["abba", "Adele",
     * "beck"] gives A→0 and B→2, because "Adele" also maps to A, which is already present.
     */
    private void buildLetterIndex(String items[]) {
        letterIndex = new LinkedHashMap();
        String firstChar;
        for (int i = 0; i < items.length; i++) {
            if (items[i] == null || items[i].length() <= 0)
                continue;
            firstChar = items[i].substring(0, 1).toUpperCase();
            // Only the first occurrence is stored, so each letter keeps the lowest position and a
            // tap scrolls to the start of that letter's run.
            if (letterIndex.get(firstChar) == null)
                letterIndex.put(firstChar, i);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            TextView item = (TextView) v;
            // The tapped view's text is the map key; the stored position is unboxed and the list
            // scrolls to that row. Any exception on the way, such as no stored position for the
            // text, is shown in the dialog below.
            getListView().setSelection((Integer) letterIndex.get(item.getText()));
        } catch (Exception e) {
            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
            sweetAlertDialog.setTitleText("Oops...")
                    .setContentText(e.toString())
                    .show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null extras, or a null or empty artist name, leave the screen in all-albums mode.
        allAlbums = true;

        // Get bundle extras
        Bundle extras = getIntent().getExtras();

        // Get extras from bundle
        if (extras != null) {
            this.artistName = extras.getString("artistname");
            if (this.artistName != null && this.artistName.length() > 0)
                allAlbums = false;
        }

        // Set layout
        setContentView(LayoutIds.activity);

        // Load albums
        try {
            // A SecurityException or IllegalArgumentException from the query is only logged, which
            // leaves the screen without a list.
            loadAlbums();
        } catch (SecurityException ignore) {
            Log.e("coddyconverter", ignore.toString());
        } catch (IllegalArgumentException ignore) {
            Log.e("coddyconverter", ignore.toString());
        }
    }

    /**
     * Also runs again from onActivityResult, which builds a new adapter; that is why
     * buildLetterBar clears the old letters first.
     */
    private void loadAlbums() {
        int layoutId = LayoutIds.albumRow;
        String selection;

        ArrayList<String> params = new ArrayList<>();

        // Define all album selection
        if (allAlbums) {
            // LIKE '%' matches every non-null album name, while artist mode needs an exact match
            // on the artist.
            selection = "(ALBUM LIKE ?)";
            params.add("%");
        } else {
            selection = "(ARTIST = ?)";
            params.add(this.artistName);
        }

        // Get parameters for query, albums are wildcard searched and artists are absolute
        String[] selectionargs = params.toArray(new String[params.size()]);

        // Build requirements
        String[] requires = new String[]{BaseColumns._ID, AlbumColumns.ALBUM, AlbumColumns.ARTIST, AlbumColumns.ALBUM_ART, AlbumColumns.NUMBER_OF_SONGS};

        // Sort albums by case-insensitive album name
        String sort = AlbumColumns.ALBUM + " COLLATE NOCASE ASC";

        // Query with parameters
        Cursor c = managedQuery(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, requires, selection, selectionargs, sort);

        // Query in style of adapter
        String[] from = new String[]{AlbumColumns.ARTIST, AlbumColumns.ALBUM, BaseColumns._ID, AlbumColumns.NUMBER_OF_SONGS};

        // Set object ids
        int[] to = new int[]{ViewIds.artistText, ViewIds.albumText, ViewIds.coverImage, ViewIds.trackCount};

        // Create list adapter
        adapter = new SimpleCursorAdapter(this, layoutId, c, from, to);

        // Populate list with albums
        this.setListAdapter(adapter);

        // Handles only the cover view, which the adapter maps to _ID. Returning true keeps the
        // adapter from binding the ID itself, and returning false for other views leaves the
        // default text binding in place.
        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            public boolean setViewValue(View aView, Cursor aCursor, int aColumnIndex) {
                boolean result = false;
                if (aView.getId() == ViewIds.coverImage) {
                    CircleImageView iv = (CircleImageView) aView;
                    // The ALBUM_ART path can be null or point to a missing file; decodeFile then
                    // returns null and the default cover is used.
                    String uri = aCursor.getString(aCursor.getColumnIndex(AlbumColumns.ALBUM_ART));
                    DisplayMetrics metrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    Drawable dw = Drawable.createFromPath(uri);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Asks the decoder to subsample the image, which cuts memory use before the
                    // bitmap is scaled to the final size.
                    options.inSampleSize = 3;
                    Bitmap bInput = BitmapFactory.decodeFile(uri, options);

                    if (bInput != null) {
                        // 80 density-independent pixels become device pixels; at a density of 2.0
                        // this gives a 160×160 bitmap.
                        int width = (int)(80*metrics.density);
                        int height = (int)(80*metrics.density);

                        Bitmap bOutPut = Bitmap.createScaledBitmap(bInput, width, height, true);
                        iv.setImageDrawable(new BitmapDrawable(bOutPut));
                    } else {
                        // The fallback cover is scaled to the same size. If it also fails to
                        // decode, the view is left unchanged.
                        Bitmap bDefaultCover = BitmapFactory.decodeResource(getResources(), DrawableIds.defaultCover);

                        if (bDefaultCover != null) {
                            int width = (int) (80 * metrics.density);
                            int height = (int) (80 * metrics.density);

                            Bitmap bOutPut = Bitmap.createScaledBitmap(bDefaultCover, width, height, true);
                            iv.setImageDrawable(new BitmapDrawable(bOutPut));
                        }
                    }

                    // Returns true even when no image was set, so the _ID value is never bound to
                    // the cover view.
                    result = true;
                }
                return result;
            }
        });

        // Get view for listing adapter
        ListView albumsView = getListView();

        albumsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // Get the adapter's cursor
                Cursor cursor = adapter.getCursor();
                // Row positions match cursor rows because the adapter reads straight from this
                // cursor.
                cursor.moveToPosition(position);

                // Get extracted column index
                int histAlbumCol = cursor.getColumnIndexOrThrow(AlbumColumns.ALBUM);
                int histArtistCol = cursor.getColumnIndexOrThrow(AlbumColumns.ARTIST);

                // Get album, artist and id
                String mAlbum = cursor.getString(histAlbumCol);
                String mArtist = cursor.getString(histArtistCol);
                String mAlbumID = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
                String mPath = cursor.getString(cursor.getColumnIndex(AlbumColumns.ALBUM_ART));

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 3;
                // Decodes the cover the same way as the list does, falling back to the default
                // cover when no art is found.
                Bitmap bInput = BitmapFactory.decodeFile(mPath, options);

                // Check for image
                if (bInput == null)
                    bInput = BitmapFactory.decodeResource(getResources(), DrawableIds.defaultCover);

                // Get image
                ByteArrayOutputStream outstr = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 100 has no effect. The byte array goes out
                // as "mPic" next to the file path.
                bInput.compress(Bitmap.CompressFormat.PNG, 100, outstr);
                byte[] cover = outstr.toByteArray();

                // Create intent
                Intent intent = new Intent(getBaseContext(), selectTacksTab.class);
                intent.putExtra("mAlbum", mAlbum);
                intent.putExtra("mArtist", mArtist);
                intent.putExtra("mPic", cover);
                intent.putExtra("mCoverPath", mPath);
                intent.putExtra("mAlbumID", mAlbumID);

                // Start activity for result
                startActivityForResult(intent, 2);
            }
        });

        // Save cursor
        Cursor albumCursor = adapter.getCursor();

        // Convert values to string array
        String[] albumNames = new String[albumCursor.getCount()];

        // Collect album names for the letter index
        for (albumCursor.moveToFirst(); !albumCursor.isAfterLast(); albumCursor.moveToNext()) albumNames[albumCursor.getPosition()] = albumCursor.getString(albumCursor.getColumnIndex("album"));

        // The cursor was walked in sorted order, so indexes in albumNames match the list positions that
        // setSelection uses.
        buildLetterIndex(albumNames);
        buildLetterBar();
    }

    /**
     * RESULT_OK from the tracks screen closes this screen. Any other result for request 2, such as
     * a cancel on back, reloads the albums.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK)
                finish();
            else
                loadAlbums();
        }
    }
}
