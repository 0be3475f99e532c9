/*
 * Lists every artist from the external media store, sorted by name without regard to case, with a
 * letter bar for jumping through the list. onCreate first checks the storage state. Only when
 * storage is mounted does it set the layout, query, bind the adapter, build the letter index and
 * bar, and wire row clicks. Tapping an artist opens selectAlbumsFromArtists for that name, and
 * RESULT_OK for request 2 closes this screen.
 */
package com.zennerix.audiolibrary;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AlbumColumns;
import android.provider.MediaStore.Audio.ArtistColumns;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.ResourceIds.LayoutIds;
import unnamed.ResourceIds.ViewIds;

public class selectArtistActivity extends ListActivity implements View.OnClickListener {
    private boolean showAll;
    private SimpleCursorAdapter adapter;
    /**
     * Maps an uppercase first letter to the list position of the first artist that starts with it.
     */
    Map letterIndex;

    /**
     * Appends one clickable TextView per letter in insertion order. It runs once per onCreate,
     * after buildLetterIndex.
     */
    private void buildLetterBar() {
        LinearLayout bar = (LinearLayout) findViewById(ViewIds.letterBar);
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
     * Skips null or empty names and keeps the first position of each uppercase initial. For
     * example, ["Beck", "bjork", "Cake"] gives B→0 and C→2.
     */
    private void buildLetterIndex(String items[]) {
        letterIndex = new LinkedHashMap();
        String firstChar;
        for (int i = 0; i < items.length; i++) {
            if (items[i] == null || items[i].length() <= 0)
                continue;
            firstChar = items[i].substring(0, 1).toUpperCase();
            if (letterIndex.get(firstChar) == null)
                letterIndex.put(firstChar, i);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            TextView item = (TextView) v;
            // The tapped letter's text is looked up in the map and the list scrolls to the stored
            // row. Any failure is shown in an error dialog.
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
        showAll = false;

        // Check SD state
        String state = Environment.getExternalStorageState();

        // A read-only, shared or otherwise unmounted store each shows a toast and skips
        // setContentView, so the query runs only for MEDIA_MOUNTED.
        if (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            Toast.makeText(this, "SD Card is readOnly", Toast.LENGTH_LONG).show();
        } else if (state.equals(Environment.MEDIA_SHARED)) {
            Toast.makeText(this, "SD Card is shared", Toast.LENGTH_LONG).show();
        } else if (!state.equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "No SD Card mounted", Toast.LENGTH_LONG).show();
        } else {
            // Create layout
            setContentView(LayoutIds.activity);

            try {
                int layoutId = LayoutIds.artistRow;
                ArrayList<String> selectionParams = new ArrayList<>();

                // Check to see we should show all artists
                if (showAll)
                    selectionParams.add("%");
                else
                    selectionParams.add("%");

                // Get parameters for query, artists are wildcard searched
                String[] selectionArgs = selectionParams.toArray(new String[selectionParams.size()]);
                // Every branch above adds "%", so this LIKE matches every non-null artist name.
                String selection = "(ARTIST LIKE ?)";
                String[] requires = new String[]{BaseColumns._ID, ArtistColumns.ARTIST_KEY, ArtistColumns.ARTIST, ArtistColumns.NUMBER_OF_TRACKS, ArtistColumns.NUMBER_OF_ALBUMS};
                // Sort artists by case-insensitive artist name
                String sort = ArtistColumns.ARTIST + " COLLATE NOCASE ASC";

                // Query database for artists
                Cursor c = managedQuery(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, requires, selection, selectionArgs, sort);

                // Query in style of adapter
                String[] from = new String[]{ArtistColumns.ARTIST, BaseColumns._ID, ArtistColumns.NUMBER_OF_ALBUMS, ArtistColumns.NUMBER_OF_TRACKS};
                // Set id arrays
                int[] to = new int[]{ViewIds.artistText, ViewIds.coverImage, ViewIds.albumCount, ViewIds.trackCount};

                // Get adapter for listing artists
                adapter = new SimpleCursorAdapter(this, layoutId, c, from, to);
                setListAdapter(adapter);

                Cursor cursor = adapter.getCursor();
                // Names are stored at their cursor positions in sorted order, so the letter index
                // gives positions that setSelection can use. AlbumColumns.ARTIST and
                // ArtistColumns.ARTIST share the column name "artist".
                String artistNames[] = new String[cursor.getCount()];
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
                    artistNames[cursor.getPosition()] = cursor.getString(cursor.getColumnIndex(AlbumColumns.ARTIST));

                buildLetterIndex(artistNames);
                buildLetterBar();

                getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView parent, View view, int position, long id) {
                        // Get the adapter's cursor
                        Cursor cursor = adapter.getCursor();
                        cursor.moveToPosition(position);

                        // Get extracted column index
                        int artistCol = cursor.getColumnIndexOrThrow(AlbumColumns.ARTIST);

                        // Get artist name
                        String mArtist = cursor.getString(artistCol);

                        // Create new intent
                        Intent intent = new Intent(getBaseContext(), selectAlbumsFromArtists.class);
                        // selectAlbumsFromArtists passes this name on to selectAlbumActivity,
                        // which matches it exactly.
                        intent.putExtra("artistname", mArtist);

                        // Start activity for result
                        startActivityForResult(intent, 2);
                    }
                });
            } catch (SecurityException ignore) {
                // A failed query is only logged, and adapter then stays null for the check below.
                Log.e("coddyconverter", ignore.toString());
            } catch (IllegalArgumentException ignore) {
                Log.e("coddyconverter", ignore.toString());
            }

            // The cover view is mapped to _ID; claiming it here stops that value being bound, so
            // the row keeps its layout image. A failed query leaves no adapter to bind.
            if (adapter != null) adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
                public boolean setViewValue(View aView, Cursor aCursor, int aColumnIndex) {
                    boolean result = false;
                    if (aView.getId() == ViewIds.coverImage) {
                        result = true;
                    }
                    return result;
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK from the artist's album screen closes this one. Other results leave the list
        // as it is, without a reload.
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                finish();
            }
        }
    }

}
