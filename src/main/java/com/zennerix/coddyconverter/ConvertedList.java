/*
 * Lists the audio files found in the converter's output folder and lets the user open one for
 * details or delete several or all of them. onCreate builds ConversionRecord objects with
 * loadFiles, sorts them and hands the same list to RecordAdapter, so flags set by the click
 * handlers (checkBoxVisible, selected, deleted) are read by getView on the next redraw. The
 * visibility of the layoutMenuBar bar acts as a mode switch. While it is hidden, clickRemoveAll
 * deletes every matching file; while it is shown, it deletes only the checked records. Returning
 * from the detail screen with request code 5 recreates the activity, so the list is read from disk
 * again.
 */
package com.zennerix.coddyconverter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.zennerix.coddyconverter.infomedia.mediainfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Random;

import unnamed.AudioExtensionFilter;
import unnamed.ConversionRecord;
import unnamed.ConverterState;
import unnamed.Utils;

public class ConvertedList extends AppCompatActivity implements AbsListView.OnScrollListener {

	private ConversionRecord selectedItem;
	/**
	 * Shared by reference with RecordAdapter. loadFiles replaces it with null when the base folder
	 * is not a directory or cannot be listed, which is why the handlers check for null.
	 */
	private ArrayList items = new ArrayList();
	private ListView listView;
	int selectedIndex;
	Bundle savedState;
	private RecordAdapter adapter;
	String selectedPath = "";
	int viewCount=0;
	private final Handler handler = new Handler();

	/**
	 * The same filter drives loadFiles and the delete-all branch of clickRemoveAll, but only
	 * loadFiles also skips config.dat, names containing "tmp" and directories.
	 */
	private static final AudioExtensionFilter audioFilter = new AudioExtensionFilter(new String[] { ".mp3", ".aac", ".m4a",".flac",".wav", ".ogg",".vorbis",".mpc",".mp2",".aiff",".wma",".ape" });

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 5 is the one the row click passes to startActivityForResult. The result code is
		// ignored, and recreate reruns onCreate so the list reflects the folder's current
		// contents.
		switch ( requestCode ){
		case 5:
			selectedPath = "";
			recreate();
			break;
		}
	};

	@Override
	public void onBackPressed() {
		// While the selection bar is shown, Back only leaves selection mode, hiding every checkbox
		// and clearing every selection. The screen closes only when Back is pressed with the bar
		// hidden.
		try{
			RelativeLayout deleteBar = (RelativeLayout) findViewById(R.id.layoutMenuBar);
			if (deleteBar.getVisibility() == View.VISIBLE){
				deleteBar.setVisibility(View.GONE);
				for(int i=0;i<items.size();i++ ){
					((ConversionRecord)items.get(i)).checkBoxVisible = false;
					((ConversionRecord)items.get(i)).selected = false;
				}
			}else{
				super.onBackPressed();
			}

		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Clears every selected flag and forces a redraw. Checkbox visibility is left alone, so
	 * selection mode stays on.
	 */
	public void clickUnSelectAll(View v) {
		// vibrate phone
		try {
			// The 10 ms vibration is feedback only, and its failure is caught on its own so the
			// selection change below still runs.
			Vibrator vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(10);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		try{
			if(items!=null){
				for(int i=0;i<items.size();i++ ){
					((ConversionRecord)items.get(i)).selected = false;
				}
				adapter.notifyDataSetChanged();
				listView.invalidateViews();
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Toggles selection mode. Showing the bar makes all checkboxes visible and hiding it hides
	 * them, and both branches clear selected so each new mode starts with nothing checked.
	 */
	public void clickSelect(View v){
		try {
			Vibrator vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(10);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		try{
			RelativeLayout deleteBar = (RelativeLayout) findViewById(R.id.layoutMenuBar);
			if (deleteBar.getVisibility() == View.GONE){
				deleteBar.setVisibility(View.VISIBLE);
				if(items!=null){
					for(int i=0;i<items.size();i++ ){
						((ConversionRecord)items.get(i)).checkBoxVisible = true;
						((ConversionRecord)items.get(i)).selected = false;
					}
				}
			}else{
				deleteBar.setVisibility(View.GONE);
				if(items!=null){
					for(int i=0;i<items.size();i++ ){
						((ConversionRecord)items.get(i)).checkBoxVisible = false;
						((ConversionRecord)items.get(i)).selected = false;
					}
				}
			}

		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Marks all records selected without changing checkbox visibility, so the checks are only seen
	 * while selection mode is on.
	 */
	public void clickSelectAll(View v){
		try {
			Vibrator vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(10);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		try{
			if(items!=null){
				for(int i=0;i<items.size();i++ ){
					((ConversionRecord)items.get(i)).selected = true;
				}
				adapter.notifyDataSetChanged();
				listView.invalidateViews();
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}


	/**
	 * Two separate try blocks are used. A failure during file loading or header styling is only
	 * printed, while a failure while wiring the list, ad area or path label shows a toast and
	 * closes the screen.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			savedState = savedInstanceState;
			items = loadFiles(new File(ConverterState.BASE_DIR));

			setContentView(R.layout.converted_list);
			// Set a Toolbar to replace the ActionBar.
			Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
			try{
				setSupportActionBar(toolbar);
			}catch(Exception ex){
				ex.printStackTrace();
			}

			CollapsingToolbarLayout collapsingToolbarLayout=(CollapsingToolbarLayout)findViewById(R.id.toolbar_layout);
			AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsingToolbarLayout.getLayoutParams();
			// Clearing the scroll flags keeps the collapsing header from collapsing as the list
			// scrolls.
			params.setScrollFlags(0);
			collapsingToolbarLayout.setTitle(" ");

			Random random = new Random();
			// nextInt(3) gives 0, 1 or 2. Values 1 and 2 pick the first two images and 0 falls to
			// the last branch, so each of the three headers has an equal chance.
			int randomNumber = random.nextInt(3);
			if(randomNumber==1) collapsingToolbarLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.mainheader)); //Setting an image
			else if(randomNumber==2) collapsingToolbarLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.headerlibrary1)); //Setting an image
			else collapsingToolbarLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.headerlibrary2));
		}catch(Exception ex){
			ex.printStackTrace();
		}

		try{
			if(items!=null){
				// Uses ConversionRecord's natural ordering. If the records are not Comparable,
				// this throws, and the outer catch closes the screen.
				Collections.sort(items);
				listView = (ListView) findViewById(R.id.mylistRecords);
				adapter = new RecordAdapter(this, items);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView parent,View v,int position, long id) {
						try{
							// The adapter wraps the same list as items, so this is the record
							// drawn in the tapped row.
							selectedItem = (ConversionRecord) listView.getAdapter().getItem(position);
							selectedIndex = position;
							// getView tints the row at this position until the activity is
							// recreated.
							adapter.selectedPosition = selectedIndex;
							adapter.notifyDataSetChanged();
							selectedPath = selectedItem.title;
							Intent myIntent = new Intent(ConvertedList.this, mediainfo.class);
							Bundle bundle = new Bundle();
							// The path is built by plain concatenation, so BASE_DIR has to end
							// with a separator for the file name to form a valid path. getView
							// builds its path the same way.
							bundle.putString("FileToAdd", ConverterState.BASE_DIR +selectedPath);
							myIntent.putExtras(bundle);
							startActivityForResult(myIntent, 5);
						}catch (Exception ex){
							ex.printStackTrace();
						}
					}
				});

			}

			// Pub
			if(ConverterState.isConverting == false){
				// The banner is created only when isConverting is false. It is kept in the adView
				// field so onDestroy can destroy it.
				adView = new AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
				// Find the Ad Container
				LinearLayout adContainer = (LinearLayout) findViewById(R.id.layoutPub);
				adContainer.addView(adView);
				// Add the ad listener
				adView.setAdListener(new AdListener() {
					@Override
					public void onError(Ad ad, AdError error) {
						// Ad error callback
					}
					@Override
					public void onAdLoaded(Ad ad) {
						// Ad loaded callback
					}
					@Override
					public void onAdClicked(Ad ad) {
						// Ad clicked callback
					}
					@Override
					public void onLoggingImpression(Ad ad) {
						// Ad impression logged callback
					}
				});
				// Request an ad
				adView.loadAd();
			}else{
				// For a premium user (isConverting holds optionconvert's premium flag), no ad is requested.
				LinearLayout adContainer = (LinearLayout) findViewById(R.id.layoutPub);
				adContainer.setVisibility(View.GONE);
			}

			TextView textDetailPath = (TextView)findViewById(R.id.textDetailPath);
			// Shows the folder being listed under the header.
			textDetailPath.setText(ConverterState.BASE_DIR);
			
		}catch(Exception ex){
			// String.valueOf keeps a null exception message from throwing inside the handler.
			Log.e("ConvertedList.java", String.valueOf(ex.getMessage()));
			Toast.makeText(this, "Unexpected error", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

	}

	/**
	 * Binds ConversionRecord objects to convert_list_row rows. It holds the activity's own list,
	 * so changes made through either reference show up after notifyDataSetChanged.
	 */
	final class RecordAdapter extends ArrayAdapter {

		private ArrayList items;
		/**
		 * A value of -1 means no row is highlighted, because no position equals it.
		 */
		int selectedPosition = -1;

		public RecordAdapter(Context context, ArrayList items) {
			super(context, R.layout.convert_list_row, items);
			try{
				this.items = items;
			}catch(Exception ex){
				ex.printStackTrace();
			}

		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			viewCount ++;
			View v = convertView;
			try{
				ConversionRecord record;
				// Reuses a recycled row view when the list supplies one, and inflates a new row
				// only when convertView is null.
				if (v == null) {
					LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					v = vi.inflate(R.layout.convert_list_row, null);
				}

				LinearLayout MainLayout = (LinearLayout)v.findViewById(R.id.LLRow);

				// The background is set in both branches because a recycled row may still carry
				// the highlight from another position.
				if (selectedPosition == position)
				{
					MainLayout.setBackgroundColor(0x187E8F96);
				}
				else
				{
					MainLayout.setBackgroundColor(Color.TRANSPARENT);
				}

				record = (ConversionRecord) items.get(position);
				if (record != null) {

					ImageView icon = (ImageView)v.findViewById(R.id.icon);

					String stringDuration = "";
					try{
						// The duration is read on every bind by opening the file. A failed read
						// leaves durationStr empty, which gives 0 ms. release runs outside the
						// inner try, so the retriever is freed even when setDataSource fails.
						MediaMetadataRetriever mmr = new MediaMetadataRetriever();
						String durationStr = "";
						try {
							mmr.setDataSource(ConverterState.BASE_DIR + record.title);
							durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
						} catch (Exception ex) {
							// no duration available for this file
						}
						mmr.release();

						// The metadata is a millisecond count in text form. For example, "185000"
						// parses to 185000 and is then formatted as a clock string by
						// Utils.formatMillisAsClock.
						final int millSecond = (int) (durationStr.length() > 0 ? Long.parseLong(durationStr) : 0);
						stringDuration = Utils.formatMillisAsClock(millSecond);
					}catch(Exception ex){ ex.printStackTrace(); }

					try{
						// Takes the text after the last dot. A name with no dot yields the whole
						// name, because lastIndexOf returns -1 and adding 1 gives 0.
						String ext = record.title.substring(record.title.lastIndexOf(".") + 1, record.title.length());
						// every listed file gets the audio icon
						if (ext.compareToIgnoreCase("mp3") ==0 || ext.compareToIgnoreCase("aac") ==0 || ext.compareToIgnoreCase("m4a") == 0 || ext.compareToIgnoreCase("wma") == 0 || ext.compareToIgnoreCase("ogg") == 0 || ext.compareToIgnoreCase("ac3") == 0 || ext.compareToIgnoreCase("mp2") == 0 || ext.compareToIgnoreCase("flac") == 0) {
							icon.setImageResource(R.drawable.audio);
						} else {
							icon.setImageResource(R.drawable.audio);
						}

						TextView topTextView = (TextView)v.findViewById(R.id.toptext);
						TextView centerTextView = (TextView)v.findViewById(R.id.centerText);
						TextView bottomTextView = (TextView)v.findViewById(R.id.bottomtext);

						CheckBox checkBox = (CheckBox) v.findViewById(R.id.checkBox);
						// The position is stored as a tag so that one click listener can find the
						// record this recycled checkbox currently shows.
						checkBox.setTag(Integer.valueOf(position));

						if(record.checkBoxVisible) checkBox.setVisibility(View.VISIBLE);
						else checkBox.setVisibility(View.GONE);

						// The checked state is set from the record on every bind so a recycled row
						// never keeps another row's check.
						if (record.selected) checkBox.setChecked(true);
						else checkBox.setChecked(false);

						checkBox.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								CheckBox checkBox = (CheckBox) v;
								boolean isChecked = checkBox.isChecked();
								// Writes the new state into the record only. The checkbox already
								// shows that state, so no redraw is needed.
								Integer taggedPosition = (Integer) v.getTag();
								((ConversionRecord) items.get(taggedPosition.intValue())).selected = isChecked;
							}
						});

						if (topTextView != null) topTextView.setText(record.title);
						// The pattern gives year/month/day followed by a 24-hour hour:minute,
						// formatted from the file's last-modified time.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");

						// Bold labels come from HTML parsed by Utils.fromHtml, and the duration
						// and date share one line.
						if (bottomTextView != null)
						bottomTextView.setText(Utils.fromHtml(
								"<b>"+getString(R.string.duration)+"</b> " + stringDuration + " " +
								"<b>"+getString(R.string.date)+"</b> " + sdf.format(record.createdDate)));
						// sizeText was already formatted by Utils.formatFileSize in loadFiles.
						if (centerTextView != null)
						centerTextView.setText(Utils.fromHtml("<b>"+getString(R.string.size)+"</b> " + record.sizeText));
					}catch (Exception ex){
						ex.printStackTrace();
					}

				}
			}catch (Exception ex){
				ex.printStackTrace();
			}
			return v;
		}

	}

	/**
	 * Returns null when dir is not a directory or listFiles fails, and otherwise returns a list
	 * that may be empty. The "tmp" test is case-sensitive and matches anywhere in the name, so
	 * "Tmp" is kept and "mytmp.mp3" is skipped.
	 */
	private static ArrayList loadFiles(File dir) {
		ArrayList retList = null;
		if (dir.isDirectory()) {
			File[] files = dir.listFiles(audioFilter);
			if (files != null) {
				retList = new ArrayList();
				for (int i = 0; i < files.length; i++) {
					if ("config.dat".equals(files[i].getName()) || files[i].getName().contains("tmp") || files[i].isDirectory())
						continue;
					ConversionRecord wrap = new ConversionRecord();
					wrap.title = files[i].getName();
					wrap.createdDate = new Date(files[i].lastModified());
					wrap.sizeText = Utils.formatFileSize(files[i].length());
					retList.add(wrap);
				}
			}
		}
		return retList;
	}

	private AdView adView;

	@Override
	protected void onDestroy() {
		// Clearing an ArrayAdapter built from a list empties that list, which here is items.
		if(adapter!=null)
		adapter.clear();
		System.gc();
		if (adView != null) {
			// Releases the banner's resources before the activity goes away.
			adView.destroy();
		}
		super.onDestroy();
	}


	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * The bar's visibility picks the action. Hidden means every file in BASE_DIR matching
	 * audioFilter is deleted after a confirmation. Shown means only the selected records are
	 * deleted, or an error is shown if none are selected.
	 */
	public void clickRemoveAll(View v) {
		
		try{

			// vibrate phone
			Vibrator vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(10);

			RelativeLayout deleteBar = (RelativeLayout) findViewById(R.id.layoutMenuBar);
			if (deleteBar.getVisibility() == View.GONE){

				new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
						.setTitleText(getString(R.string.areyousure))
						.setContentText(getString(R.string.areyousurewarning))
						.setConfirmText(getString(R.string.yesdeleteall))
						.setCancelText(getString(R.string.cancel))
						.showCancelButton(true)
						.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog dialog) {
								dialog.cancel();
							}
						})
						.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog dialog) {
								try{
									File file = new File(ConverterState.BASE_DIR);
									// If the folder cannot be listed, listFiles returns null and
									// the loop throws. The catch then shows an error and returns
									// before the success message. Only files that were actually
									// deleted are passed to Utils.scanMediaFile.
									for (File c : file.listFiles(audioFilter))
										if (!c.delete()) {
											System.out.println("Failed to delete " + c);
										}else
											Utils.scanMediaFile(ConvertedList.this, c);

									// The whole list is cleared even if some deletes failed.
									items.clear();
									adapter.notifyDataSetChanged();
									listView.invalidateViews();

									ConvertedList.this.selectedPath = "";

								}catch(Exception ex){
									ex.printStackTrace();
									Utils.showErrorDialog(ConvertedList.this, "error...");
									return;
								}

								// The same dialog is switched to the success type instead of a new
								// one being opened. Clearing the confirm listener stops a second
								// tap from running the deletion again.
								dialog.setTitleText(getString(R.string.deleted))
										.setContentText(getString(R.string.deletedconfirmation))
										.setConfirmText(getString(R.string.ok))
										.showCancelButton(false)
										.setConfirmClickListener(null)
										.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
							}
						})
						.show();

			}else{

				// check first if something has been selected
				boolean hasSelectedItems = false;
				// Stops at the first selected record, since one is enough to allow deletion.
				for(int i=0;i<items.size();i++ ){
					if (((ConversionRecord)items.get(i)).selected){
						hasSelectedItems = true;
						break;
					}
				}

				if( hasSelectedItems){
					// alert dialog to show delete
					new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
							.setTitleText(getString(R.string.areyousure))
							.setContentText(getString(R.string.areyousurewarning))
							.setConfirmText(getString(R.string.yesdeleteselected))
							.setCancelText(getString(R.string.cancel))
							.showCancelButton(true)
							.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog dialog) {
									dialog.cancel();
								}
							})
							.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog dialog) {

									for(int i=0;i<items.size();i++ ){
										if (((ConversionRecord)items.get(i)).selected){
											try{
												// The deleted flag is set when the file no longer
												// exists afterwards. A file that was already missing
												// therefore counts as deleted, and a failed delete
												// keeps its record in the list.
												File file = new File(ConverterState.BASE_DIR +((ConversionRecord)items.get(i)).title.toString());
												if (file.exists())
													file.delete();
												((ConversionRecord)items.get(i)).deleted = !file.exists();
												Utils.scanMediaFile(ConvertedList.this, file);
											}catch ( Exception ex){
												ex.printStackTrace();
											}
										}
									}

									// remove the deleted items from the list
									Boolean hasDeleted = true;

									// Removes one deleted record per pass and then restarts from
									// index 0, because a removal shifts later records down one
									// index. The loop ends after a pass that finds none.
									while (hasDeleted) {
										// For example, with flagged records at indices 1 and 3,
										// pass one removes index 1, pass two removes the old index
										// 3 (now at 2), and pass three finds none and ends the
										// loop.
										hasDeleted = false;
										for(int i=0;i<items.size();i++ ){
											if (((ConversionRecord)items.get(i)).deleted){
												items.remove(items.get(i));
												hasDeleted = true;
												break;
											}
										}
									}

									// Leaves selection mode the same way Back does: the bar is
									// hidden and all flags are cleared before the redraw.
									RelativeLayout menuBar = (RelativeLayout) findViewById(R.id.layoutMenuBar);

									menuBar.setVisibility(View.GONE);
									for(int i=0;i<items.size();i++ ){
										((ConversionRecord)items.get(i)).checkBoxVisible = false;
										((ConversionRecord)items.get(i)).selected = false;
									}
									adapter.notifyDataSetChanged();
									listView.invalidateViews();

									dialog.setTitleText(getString(R.string.deleted))
											.setContentText(getString(R.string.deletedconfirmation))
											.setConfirmText(getString(R.string.ok))
											.showCancelButton(false)
											.setConfirmClickListener(null)
											.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
								}
							})
							.show();

				}else{
					// Shown when selection mode is on but no record is checked.
					Utils.showErrorDialog(this, getString(R.string.nothingselected));
				}
			}

		}catch(Exception ex){
			// Covers failures in building the dialogs and in the selection scan. Failures inside
			// the dialog callbacks are handled there.
			Utils.showErrorDialog(this, getString(R.string.general_error));
			ex.printStackTrace();
		}
	}

}
