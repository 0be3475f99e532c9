/*
 * Shows the tracks of one album, chosen by the artist and album id passed in the launch intent, in
 * a list with a letter bar for jumping through titles. loadTracks merges the external and internal
 * MediaStore query results into one cursor, binds it through a SimpleCursorAdapter, then builds
 * the letter index and bar from the same cursor order, so bar positions match list positions.
 * Tapping a track opens an options dialog: return the file to the selecting screen, edit its tags,
 * or delete it. Deletion triggers a media rescan and a full reload; a picked cover image comes
 * back through onActivityResult into the open tag editor.
 */
package com.zennerix.audiolibrary;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MergeCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import unnamed.AudioSelection;
import unnamed.ResourceIds;
import unnamed.TagEditorDialog;

public class selectTrackFromAlbum extends ListActivity implements View.OnClickListener
{
	private SimpleCursorAdapter trackAdapter;
	/**
	 * Filled from the launch intent in onCreate; artistName and albumId are the two selection
	 * arguments for every track query.
	 */
	private String artistName, albumName, coverPath, albumId;        //album currently selected
	public long selectedAlbumId;
	/**
	 * Maps an uppercase first letter of a title to the list position of the first title starting
	 * with it; rebuilt on each loadTracks.
	 */
	Map letterIndex;
	String trackPath;
	/**
	 * Set from the tapped row before the options dialog opens, so the dialog's callbacks read the
	 * values of that row.
	 */
	private String trackTitle, trackDuration, trackArtist, trackArtistId;
	private String TAG = "selectTrackFromAlbum";

	/**
	 * Created on first use of the tag-editing option and then reused; onActivityResult writes the
	 * picked cover into it.
	 */
	TagEditorDialog coverPicker;
	//Forces Media Scanner to (re)scan a particular file
	public final void scanFile(File file)
	{
		try {
			// Asks the media scanner to look at this one file, so that after a deletion the
			// MediaStore entry for the path can be updated.
			Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			scanIntent.setData(Uri.fromFile(file));
			sendBroadcast(scanIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//load tracks based on selected album name and artist
	public final void loadTracks()
	{
		int resource = ResourceIds.LayoutIds.trackItem;
		List<String> args = new ArrayList<String>();
		args.add(artistName);
	    args.add(albumId);
		
		String[] selectionArgs= args.toArray(new String[args.size()]);
		queryExternal("(ARTIST = ?) AND (ALBUM_ID = ?)", selectionArgs);
		queryInternal("(ARTIST = ?) AND (ALBUM_ID = ?)", selectionArgs);
		// External rows come first, then internal ones, each block sorted by title
		// case-insensitively, so list order is not one single alphabetical run across both
		// sources.
		Cursor[] cursors = {queryExternal("(ARTIST = ?) AND (ALBUM_ID = ?)", selectionArgs), queryInternal("(ARTIST = ?) AND (ALBUM_ID = ?)", selectionArgs)};
		Cursor mergedCursor = new MergeCursor(cursors);

		startManagingCursor(mergedCursor);
		String[] from = new String[] {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ALBUM_ID};
		// Pairs with from by index: title, duration, artist and album go to their text views, and
		// the _ID column lands on the cover view, where the binder below replaces it with artwork.
		int[] to = new int[] {ResourceIds.ViewIds.trackTitle, ResourceIds.ViewIds.trackDuration, ResourceIds.ViewIds.trackArtist, ResourceIds.ViewIds.trackAlbum, ResourceIds.ViewIds.trackCover};
		
		trackAdapter = new SimpleCursorAdapter(this, resource, mergedCursor, from, to);
		setListAdapter(trackAdapter);
		
		trackAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder()
			{
				//Bind track cover photo and duration
				@Override
				public boolean setViewValue(View view, Cursor cursor, int columnIndex)
				{
					// Returning false for any other view lets the adapter do its default text
					// binding; true means this binder has already filled the view.
					boolean set = false;

					if(view.getId() == ResourceIds.ViewIds.trackDuration)
					{
						final TextView tv = (TextView) view;

						// Column 2 is DURATION in both column arrays, so a fixed index works for
						// rows from either source.
						tv.setText(formatDuration(cursor.getInt(2)));
						set = true;
					}
					else if(view.getId() == ResourceIds.ViewIds.trackCover)
					{
						final CircleImageView image = (CircleImageView)view;

						final android.util.DisplayMetrics metrics = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(metrics);

						byte[] data = null;
						try {
							// Reads the file path of the row so the embedded picture can be pulled
							// straight from the audio file.
							String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
							MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
							mediaMetadataRetriever.setDataSource(path);
							data = mediaMetadataRetriever.getEmbeddedPicture();
							mediaMetadataRetriever.release();
						} catch(Exception e) {e.printStackTrace();}


						if (data != null)
						{
							final  byte[] theImage = data;

							try {
								runOnUiThread(new Runnable() {
									public void run()
									{
										Bitmap bm = BitmapFactory.decodeByteArray(theImage, 0, theImage.length);
										// The cover is scaled to 80 density-independent pixels
										// square; at density 2.0 that is 160 by 160 pixels.
										int width = (int)(80 * metrics.density);
										int height = (int)(80 * metrics.density);
										Bitmap scaledBitmap = Bitmap.createScaledBitmap(bm, width, height, true);
										image.setImageDrawable(new android.graphics.drawable.BitmapDrawable(scaledBitmap));
									}
								});
							} catch(Exception e) {e.printStackTrace();}
						}
						else
						{
							//no embedded artwork: fall back to the default cover
							Bitmap bm = BitmapFactory.decodeResource(getResources(), ResourceIds.DrawableIds.defaultCover);
							if(bm != null)
							{
								int width = (int)(80 * metrics.density);
								int height = (int) (80 * metrics.density);
								Bitmap scaledBitmap = Bitmap.createScaledBitmap(bm, width, height, true);
								image.setImageDrawable(new android.graphics.drawable.BitmapDrawable(scaledBitmap));
							}
						}

						set = true;
					}

					return set;
				}
			}
		);


		//Track selected
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView parent, final View v, final int position, final long id)
				{
					try {
						Cursor trackSelected = trackAdapter.getCursor();
						// The list position equals the merged cursor position, so moving there
						// selects the tapped row's data.
						trackSelected.moveToPosition(position);
						trackPath = trackSelected.getString(trackSelected.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
						trackTitle =  trackSelected.getString(trackSelected.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
						// The duration column is read as a string and parsed before formatting; a
						// non-numeric value throws and is swallowed by the outer catch, and no
						// dialog appears.
						trackDuration = formatDuration(Integer.parseInt(trackSelected.getString(trackSelected.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION))));
						trackArtist = trackSelected.getString(trackSelected.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
						trackArtistId = String.valueOf(trackSelected.getInt(trackSelected.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST_ID)));
						selectedAlbumId = Long.valueOf(trackSelected.getInt(trackSelected.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM_ID)));
						AlertDialog.Builder builder = new AlertDialog.Builder(selectTrackFromAlbum.this);
						builder.setTitle(getString(ResourceIds.StringIds.trackOptionsTitle));
						builder.setItems(ResourceIds.ArrayIds.trackOptions, new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									// which is the index in the trackOptions array: 0 hands the
									// file back, 1 edits tags, 2 deletes.
									switch(which)
									{
										case 0:
											{
												try {
													// Stored in shared state first, because it is also
													// the extra sent back to the selecting activity.
													AudioSelection.lastPath = trackPath;

													try {
														if (AudioSelection.selectedAudio != null)
														{

															// When a selecting screen is registered, it gets the
															// path as "fileSelected" with RESULT_OK and is
															// closed, and then the album screen and this one
															// close too.
															selectAudio selectPointer = AudioSelection.selectedAudio;    //hand the chosen file back to the selecting screen
															Intent i = new Intent();
															i.putExtra("fileSelected", AudioSelection.lastPath);
															selectPointer.setResult(RESULT_OK, i);
															selectPointer.finish();
														}
													}catch (Exception ex){ex.printStackTrace();}
													try {
														if (AudioSelection.selectedAlbums != null)
															AudioSelection.selectedAlbums.finish();
													}catch (Exception ex){ex.printStackTrace();}

													finish();
												} catch(Exception e) {e.printStackTrace();}
												finish();
												break;
											}
										case 1:
											{try {
												// Lazily created so the same dialog object receives
												// the cover picked in onActivityResult.
												if(coverPicker == null)
													coverPicker = new TagEditorDialog();
												coverPicker.showEditDialog(selectTrackFromAlbum.this, selectTrackFromAlbum.this, trackPath,findViewById(android.R.id.content));
											} catch(Exception e) {e.printStackTrace();}

											break;
										}case 2:
										{
											deleteTrack(position);
											break;
										}
									}
								}
							});
						builder.create().show();
					} catch(Exception e) {e.printStackTrace();}
				}
			});

		//collecting the titles of all tracks
		Cursor trackCursor = trackAdapter.getCursor();
		// The titles array follows cursor order, so index i in it is also list position i for the
		// letter index.
		String[] titles = new String[trackCursor.getCount()];
		trackCursor.moveToFirst();
		int i=0;
	
		// On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop does
		// not run and the letter index ends up empty.
		while (!trackCursor.isAfterLast())
		{
			titles[i] = trackCursor.getString(trackCursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
			i++;
			trackCursor.moveToNext();
		}
	
		//build letter index and letter bar
		buildLetterIndex(titles);
		buildLetterBar();
	}
	
	//Deleting Track
	final void deleteTrack(int position){
		try {
			Cursor trackSelected = trackAdapter.getCursor();
			trackSelected.moveToPosition(position);
			trackPath = trackSelected.getString(trackSelected.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));


			File file = new File(trackPath);
			// Success needs the file both to exist and to be deleted; if either fails, the warning
			// dialog is shown and the list is left as it was.
			if (file.exists() && file.delete()) {
				scanFile(file);
				// Reloading re-queries both sources and rebuilds the adapter, the letter index and
				// the bar, so the deleted row and any letter now unused disappear.
				loadTracks();
				new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE)
				.setTitleText("success")
				.setContentText("File deleted !")
				.show();
			} else new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
					.setTitleText("Oops...")
					.setContentText("error...")
					.show();
		} catch(Exception e){
			new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
				.setTitleText("Oops...")
				.setContentText("error...")
				.show();
			e.printStackTrace();
		}
	}

	
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		Cursor trackSelected = trackAdapter.getCursor();
		trackSelected.moveToPosition(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
		String trackSelectedTitle = trackSelected.getString(trackSelected.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
	
		menu.setHeaderTitle(trackSelectedTitle);
		// Item ids 3 and 4 are the values onContextItemSelected switches on.
		menu.add(android.view.Menu.NONE, 3, android.view.Menu.NONE, "Edit Tag");
		menu.add(android.view.Menu.NONE, 4, android.view.Menu.NONE, "Delete");
	}

	
    @Override
	public boolean onContextItemSelected(MenuItem item)
	{
		item.getMenuInfo();
		// True marks ids 3 and 4 as handled; any other id goes to the superclass.
		boolean flag = true;

		switch (item.getItemId())
		{
			case 3:
				{
					break;
				}
			case 4:
				{
					// The menu info carries the long-pressed row's list position, which
					// deleteTrack uses on the adapter cursor.
					deleteTrack(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
					break;
				}
			default:
				flag = super.onContextItemSelected(item);
				break;

		}
		return flag;
	}

	//building letter display menu bar
	private void buildLetterBar() {
		try {
			LinearLayout linearLayout = (LinearLayout)findViewById(ResourceIds.ViewIds.letterBar);
			// Old letters are removed first, so a reload after a deletion does not add a second
			// copy of the bar.
			linearLayout.removeAllViews();
			// LinkedHashMap keys come out in insertion order, so letters appear in the order their
			// first title appears in the list.
			java.util.List ls = new ArrayList(letterIndex.keySet());

			for (java.util.Iterator i = ls.iterator(); i.hasNext();  ) {
				String s = (String)i.next();

				TextView tv = (TextView)getLayoutInflater().inflate(ResourceIds.LayoutIds.letterItem, null);
				tv.setText(s);
				tv.setTextColor(Color.WHITE);


				// Every letter shares the activity as its listener, and onClick tells them apart
				// by their text.
				tv.setOnClickListener(this);
				linearLayout.addView(tv);
			}
		} catch(Exception e) { e.printStackTrace();}
	}
	//building letter index to be displayed in a menu
	private void buildLetterIndex(String[] titles)
	{
		String string;
		String letter;
	
		letterIndex = new LinkedHashMap();
	
		for (int i=0; i<titles.length; i++) {
			string = titles[i];
			// Null or empty titles are skipped, so they add no letter.
			if (string != null && string.length() > 0) {
				// Only the first character is used, made uppercase, so "apple" and "Avocado" share
				// the key "A". For titles apple, Banana, avocado the map becomes A to 0 and B to
				// 1.
				letter = string.substring(0, 1).toUpperCase();
				// Only the first title for a letter is recorded, so a tap jumps to the earliest
				// match.
				if (letterIndex.get(letter) == null)
					letterIndex.put(letter, i);
			}
	
		}
	}
	
	 //triggered when choosing a letter from displayed letter menu
	@Override
	public void onClick(View v)
	{
		TextView textView = (TextView)v;
		// The label text is the map key; the cast unboxes the stored position, which setSelection
		// then scrolls to.
		int position = (Integer)letterIndex.get(textView.getText());
		getListView().setSelection(position);
	}
	
	 //duration format
	public static String formatDuration(long millis)
	{
		// Worked example: 3723456 ms gives 1 hour, 62 minus 60 is 2 minutes, 3723 minus 3720 is 3
		// seconds, and 456 divided by 100 is 4 tenths, so the result is "01:02:03.4".
		return String.format("%02d:%02d:%02d.%01d",
			TimeUnit.MILLISECONDS.toHours(millis),//hours
			TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),//minutes
									 //seconds
			TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)),
				millis %1000 / 100);//tenths of a second
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Cleared at start so an earlier selection is not handed back unless a track is chosen on
		// this screen.
		AudioSelection.lastPath ="";

		//album info passed in by the launching activity
		albumName = getIntent().getStringExtra("mAlbum");
		artistName = getIntent().getStringExtra("mArtist");
		coverPath = getIntent().getStringExtra("mCoverPath");
		albumId = getIntent().getStringExtra("mAlbumID");
	
		setContentView(ResourceIds.LayoutIds.trackList);
		findViewById(ResourceIds.ViewIds.contentLayout);

		setTitle(albumName);
	
		try {
			// The two catches cover permission and bad-argument failures from the MediaStore
			// queries; other exceptions still propagate.
			loadTracks();
		} catch (SecurityException e) {
			Log.e("Coddy Audio Converter", e.toString());
		} catch (IllegalArgumentException e) {
			Log.e("Coddy Audio Converter", e.toString());
		}
		
	}
		
	 //columns queried from internal and external media storage
	private static final String[] INTERNAL_COLUMNS = new String[] 
		{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, 
		MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.TITLE,
		MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM,
		MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ARTIST_ID, 
		'"' + MediaStore.Audio.Media.INTERNAL_CONTENT_URI.toString() + '"'};

	/**
	 * Keeps DATA, DURATION, TITLE, ARTIST, ALBUM_ID and ARTIST_ID, which the click handler reads
	 * by name; DURATION sits at index 2 like the internal list.
	 */
	private static final String[] EXTERNAL_COLUMNS = new String[]
		{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
		MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.TITLE,
		MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, 
		MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ARTIST_ID,
		MediaStore.Audio.Media.ALBUM_ID, 
		MediaStore.Audio.Media.ALBUM_KEY,'"' + MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString() + '"'};

	 //query internal storage
	private Cursor queryInternal(String where, String[] args)
	{
		Uri base = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
		String[] columns = INTERNAL_COLUMNS;
		String order = MediaStore.Audio.Media.TITLE + " COLLATE NOCASE ASC";

		// managedQuery ties the cursor to the activity lifecycle; the selection binds artist and
		// album id in that order.
		return managedQuery(base, columns, where, args, order);
	}

	 //query external storage
	private Cursor queryExternal(String where, String[] args)
	{
		Uri base = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		String[] columns = EXTERNAL_COLUMNS;
		String order = MediaStore.Audio.Media.TITLE + " COLLATE NOCASE ASC";

		return managedQuery(base, columns, where, args, order);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only results for the cover-picking request code are handled; a null data intent is
		// ignored.
		if (requestCode == TagEditorDialog.imageRequestCode && data != null)
		{
			try {
				InputStream coverStream = getContentResolver().openInputStream(data.getData());
				Bitmap coverImage = BitmapFactory.decodeStream(coverStream);
				coverStream.close();
				// Scaled to a fixed 426 by 240 pixels without filtering, whatever the source's
				// aspect ratio.
				coverImage = Bitmap.createScaledBitmap(coverImage, 426, 240, false);
				BitmapDrawable coverPictureBackground = new BitmapDrawable(getResources(), coverImage);
				try {
					// Any earlier cover.jpg is deleted first so the new JPEG, at quality 60,
					// replaces it.
					File file = new File(AudioSelection.tmpDir+"cover.jpg");
					if (file.exists())
						file.delete();
					FileOutputStream coverOut = new FileOutputStream(AudioSelection.tmpDir+"cover.jpg");
					coverImage.compress(Bitmap.CompressFormat.JPEG, 60, coverOut);
					coverOut.close();
					// The saved path and the preview are applied only if a tag editor has been
					// opened; otherwise the file is just written.
					if(coverPicker!=null) {
						coverPicker.artworkState= AudioSelection.tmpDir+"cover.jpg";
						ImageView coverImgv = (ImageView) coverPicker.dialog.findViewById(ResourceIds.ViewIds.coverArt);
						coverImgv.setBackground(coverPictureBackground);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

}
