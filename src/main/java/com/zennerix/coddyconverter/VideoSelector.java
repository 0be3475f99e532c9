/*
 * Lets the user pick a video from the device's external media store and returns its file path to
 * the caller under the "videoPath" extra. onCreate first checks the storage state, and only on
 * MEDIA_MOUNTED builds a SimpleCursorAdapter over queryVideos, whose ViewBinder draws a thumbnail
 * and a duration-and-size line. A row click returns RESULT_OK with the row's DATA path. Back also
 * returns RESULT_OK, with an empty string, so the result code alone does not tell a pick from a
 * cancel. afterTextChanged swaps in a freshly queried cursor.
 */
package com.zennerix.coddyconverter;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Video.Media;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import unnamed.Utils;

public class VideoSelector extends ListActivity implements TextWatcher {

    private static final String[] internalProjection = { Media._ID, Media.DATA,Media.TITLE, Media.ARTIST, Media.ALBUM, Media.MINI_THUMB_MAGIC, Media.DATE_TAKEN, '"' + MediaStore.Audio.Media.INTERNAL_CONTENT_URI.toString() + '"' };
    private static final String[] externalProjection = {  Media._ID, Media.DATA,Media.TITLE, Media.ARTIST, Media.ALBUM, Media.MINI_THUMB_MAGIC, '"' + MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString() + '"' };

    private SimpleCursorAdapter adapter;
    private boolean filterEnabled;
    private TextView search;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        filterEnabled = false;
        String status = Environment.getExternalStorageState();
        // A read-only, shared or unmounted storage state only shows a toast. The activity is then
        // left with no content view and no list.
        if (status.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            Toast.makeText(this, "SD Card is readOnly", Toast.LENGTH_LONG).show();
        } else if (status.equals(Environment.MEDIA_SHARED)) {
            Toast.makeText(this, "SD Card is shared", Toast.LENGTH_LONG).show();
        } else if (!status.equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "No SD Card mounted", Toast.LENGTH_LONG).show();
        } else {
            setContentView(R.layout.media_select);

            try {

            // The from and to arrays pair up by index: TITLE goes to row_title, DURATION to
            // row_duration and DATA to row_icon. The other four columns have no target view and
            // are not bound. The binder below takes over both of the last two views.
            adapter = new SimpleCursorAdapter(this, R.layout.media_select_row,
                    queryVideos(), new String[] {Media.TITLE, Media.DURATION, Media.DATA, Media._ID, Media.DATE_ADDED, Media.SIZE, Media.MINI_THUMB_MAGIC},
                    new int[] { R.id.row_title, R.id.row_duration, R.id.row_icon });

            setListAdapter(adapter);

            getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView parent,View v,int position, long id) {

                    try {
                        Cursor c = adapter.getCursor();
                        // Moves the adapter's own cursor to the tapped row and reads its DATA
                        // column, the file path.
                        c.moveToPosition(position);
                        String path = c.getString(c.getColumnIndex(Media.DATA));
                        Intent i = new Intent();
                        i.putExtra("videoPath", path);
                        setResult(RESULT_OK, i);
                        finish();

                    } catch (Exception e) {
                    Log.e("VideoSelector", "Couldn't start editor");
                    }

                }
            });
            } catch (SecurityException ex) {
                // Either exception is logged and onCreate returns before the view binder and
                // context menu are set up. The content view has already been set at that point.
                Log.e("megabeat", ex.toString());
                return;
            } catch (IllegalArgumentException ex) {
                Log.e("megabeat", ex.toString());
                return;
            }
            // Returning true tells the adapter the view is done. Returning false leaves row_title
            // to the adapter's default text binding.
            adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
                @Override
                public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                    boolean handled = false;
                    if (view.getId() == R.id.row_icon) {
                        ImageView iv = (ImageView) view;

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // A sample size of 3 asks the decoder for roughly a third of the width and
                        // height, which keeps thumbnail memory small.
                        options.inSampleSize = 3;
                        DisplayMetrics metrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(metrics);

                        Long fileId = cursor.getLong(cursor.getColumnIndex("_id"));

                        Bitmap thumbnail  = MediaStore.Video.Thumbnails.getThumbnail(getContentResolver(), fileId, MediaStore.Video.Thumbnails.MICRO_KIND,options);
                        if (thumbnail != null)
                        {
                            // 80 density-independent pixels converted to pixels, so a density of
                            // 2.0 gives a 160 by 160 bitmap. The aspect ratio is not preserved.
                            int size = (int) (metrics.density * 80);
                            Bitmap result = Bitmap.createScaledBitmap(thumbnail, size, size, true);
                            iv.setImageDrawable(new BitmapDrawable(getResources(),result));
                        }else{
                            // Used when the media store has no thumbnail for this video.
                            Bitmap placeholder  = BitmapFactory.decodeResource(getResources(), R.drawable.audio);
                            if (placeholder != null) {
                                int size2 = (int) (metrics.density * 80);
                                Bitmap result2 = Bitmap.createScaledBitmap(placeholder, size2, size2, true);
                                iv.setImageDrawable(new BitmapDrawable(getResources(),result2));
                            }
                        }

                        handled = true;
                    } else if (view.getId() == R.id.row_duration) {
                        int duration = cursor.getInt(cursor.getColumnIndex(Media.DURATION));
                        long filesize = cursor.getLong(cursor.getColumnIndex(Media.SIZE));
                        // Divides bytes by 1024 twice. For example, 5242880 bytes gives 5.00,
                        // shown as "[5.00MB]". String.format follows the default locale, so the
                        // decimal separator may be a comma.
                        double sizeMB =  filesize / 1024.0 / 1024.0;
                        ((TextView) view).setText( Utils.formatMillisAsClock(duration) + " [" + String.format("%.2f", sizeMB) + "MB]" );
                        handled = true;
                    }
                    return handled;
                }
            });

            registerForContextMenu(getListView());

        }
    }

    @Override
    public void onBackPressed() {
        // User pressed back button, send back blank string
        Intent i = new Intent();
        // The caller gets RESULT_OK with an empty path rather than RESULT_CANCELED.
        i.putExtra("videoPath", "");
        setResult(RESULT_OK, i);
        finish();
    }

    @Override
   protected void onActivityResult( int requestCode, int resultCode,Intent data) {
   }

    /**
     * Has no selection clause, so every external video is returned, sorted newest-modified first.
     * managedQuery ties the cursor's lifecycle to this activity.
     */
    private Cursor queryVideos() {
        ArrayList<String> list = new ArrayList<String>();
        if (filterEnabled) {
            list.add("%");
        } else {
            list.add("%");
        }
        String[] projection = { Media._ID,MediaStore.Video.VideoColumns.TITLE, MediaStore.Video.VideoColumns.DURATION, Media.DATA,
                Media.MINI_THUMB_MAGIC, Media.DATE_ADDED, Media.SIZE };
        return managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, Media.DATE_MODIFIED
                + " DESC");
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String searchString = search.getText().toString();
        // Each edit replaces the adapter's cursor with a new queryVideos result, and changeCursor
        // closes the previous cursor.
        adapter.changeCursor(queryVideos());
    }
}
