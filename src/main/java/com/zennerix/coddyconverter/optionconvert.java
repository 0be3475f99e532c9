/*
 * Lets the user pick audio output settings for one media file or for a batch of files, then passes
 * them on for conversion. onCreate reads the intent extras, starts billing, sets up the header and
 * file details, and then calls setUpViews, which fills the codec, sample-rate, channel, bitrate
 * and genre spinners from a FormatCatalog and wires their listeners. Choosing a saved preset
 * reloads those spinners from an XML file under ConverterState.PRESET_DIR, and clickSavePreset
 * writes that file with the same tags. goConvert packs the choices into a ConversionFormat: in
 * batch mode it returns it as the activity result, and otherwise it queues a ConversionEntry on
 * ConverterState.listAdapter. The billing callbacks set ConverterState.isConverting, and the
 * bitrate spinners read that flag to decide whether the highest settings are allowed.
 */
package com.zennerix.coddyconverter;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zennerix.coddyconverter.directorypicker.DirectoryPicker;
import com.zennerix.coddyconverter.trimvideo.trimdealer;
import com.zennerix.coddyconverter.util.IabBroadcastReceiver;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;
import com.yarolegovich.lovelydialog.LovelyTextInputDialog;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlSerializer;

import unnamed.BillingHelper;
import unnamed.BillingInventory;
import unnamed.BillingPurchase;
import unnamed.BillingResult;
import unnamed.ConversionEntry;
import unnamed.ConversionFormat;
import unnamed.ConverterState;
import unnamed.FormatCatalog;
import unnamed.IConverterService;
import unnamed.MediaFileInfo;
import unnamed.ServiceBinder;
import unnamed.Utils;
import unnamed.XmlDomParser;

/**
 * The activity also acts as the billing broadcast listener, so a purchases-changed broadcast leads
 * to a fresh inventory query through onBroadcastReceived.
 */
public class optionconvert extends AppCompatActivity implements IabBroadcastReceiver.IabBroadcastListener {
    /**
     * The spinners are built on this catalog's lists. setUpViews replaces every list each time it
     * runs, and the frequency, channel, bitrate and VBR adapters wrap those lists directly rather
     * than copies.
     */
    FormatCatalog audioOptions;
    Spinner presetSpinner;
    Spinner codecSpinner;
    Spinner frequencySpinner;
    Spinner channelSpinner;
    Spinner bitrateSpinner;
    Spinner bitrateVbrSpinner;
    Spinner genreSpinner;
    ArrayAdapter presetAdapter;
    ArrayAdapter codecAdapter;
    ArrayAdapter frequencyAdapter;
    ArrayAdapter channelAdapter;
    ArrayAdapter bitrateAdapter;
    ArrayAdapter bitrateVbrAdapter;
    ArrayAdapter genreAdapter;
    /**
     * Comes from the FileToAdd extra. In single mode it is checked for size, probed for details
     * and cover, handed to the trimmer and stored in each ConversionFormat.
     */
    String inputPath;
    /**
     * Built the first time the trim switch is turned on and reused after that. It stays null if
     * the switch is never turned on, and goConvert checks for that.
     */
    trimdealer trimmer;

    BillingHelper billingHelper;
    IabBroadcastReceiver billingReceiver;

    /**
     * True only when the batchmode extra equals 1. It hides trimming and the cover, locks the
     * title field, and makes goConvert return a result instead of queueing an entry.
     */
    boolean batchMode = false;
    ArrayList batchList;
    String batchPath;
    /**
     * Comes from the FileType extra. Value 1 shows the video details line, and the value is copied
     * into ConversionFormat.mediaType.
     */
    int fileType;
    /**
     * 0 while the CBR button is checked and 1 for the other button. It is saved in presets as
     * audio_mode and passed on as ConversionFormat.audioMode.
     */
    int audioMode = 0;
    /**
     * 1 while the metadata switch is on and 0 otherwise. goConvert passes it on as tagMode.
     */
    int metadataEnabled = 0;
    /**
     * Tracks the premium purchase. The bitrate gating reads ConverterState.isConverting, which the
     * billing callbacks set together with this field.
     */
    boolean premium = false;
    /**
     * After onDestroy has disposed and nulled billingHelper, any result is ignored. A successful
     * purchase of the premium SKU thanks the user and sets both premium flags, which lifts the
     * bitrate limits for the open spinners at once.
     */
    BillingHelper.OnPurchaseFinishedListener purchaseListener = new BillingHelper.OnPurchaseFinishedListener() {
        @Override
        public final void onIabPurchaseFinished(BillingResult result, BillingPurchase purchase) {
            Log.d("Coddy Audio Converter", "Purchase finished: " + result + ", purchase: " + purchase);
            if (billingHelper != null) {
                if (result.isFailure()) {
                    logError("Error purchasing: " + result);
                } else {
                    Log.d("Coddy Audio Converter", "Purchase successful.");
                    if (purchase.sku.equals("premium")) {
                        Utils.showSuccessDialog(optionconvert.this, getString(R.string.main_thanks_msg));
                        optionconvert.this.premium = true;
                        ConverterState.isConverting = true;
                    }
                }
            }
        }
    };
    /**
     * Runs after billing setup and after each purchase broadcast. A premium purchase in the
     * inventory turns both flags on, and its absence turns both off, so the high bitrates stay
     * locked until this query reports the purchase.
     */
    BillingHelper.OnInventoryListener inventoryListener = new BillingHelper.OnInventoryListener() {
        @Override
        public final void onQueryInventoryFinished(BillingResult result, BillingInventory inventory) {
            Log.d("Coddy Audio Converter", "Query inventory finished.");
            if (billingHelper != null) {
                if (result.isFailure()) {
                    logError("Failed to query inventory: " + result);
                } else {
                    Log.d("Coddy Audio Converter", "Query inventory was successful.");
                    BillingPurchase premiumPurchase = inventory.getPurchase("premium");
                    optionconvert.this.premium = premiumPurchase != null;
                    ConverterState.isConverting = optionconvert.this.premium;
                    Log.d("Coddy Audio Converter", "User is " + (optionconvert.this.premium ? "PREMIUM" : "NOT PREMIUM"));
                }
            }
        }
    };
    /**
     * Shows a plain message dialog with a single OK button and logs the message; it reports
     * failures in the purchase flow.
     */
    final void showAlert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setNeutralButton("OK", null);
        Log.d("Coddy Audio Converter", "Alert: " + message);
        builder.create().show();
    }
    /**
     * Static so the anonymous billing listeners can call it; errors are only logged, never shown
     * to the user.
     */
    static void logError(String message) {
        Log.e("Coddy Audio Converter", "**** Coddy Audio Converter Error: " + message);
    }
    /**
     * IabBroadcastReceiver calls this when purchases change outside this screen. If another
     * billing request is still running, the query is skipped and only logged.
     */
    @Override
    public void onBroadcastReceived() {
        Log.d("IAB", "Received broadcast notification. Querying inventory.");
        try {
            billingHelper.queryInventoryAsync(inventoryListener);
        } catch (BillingHelper.AsyncOperationInProgressException ex) {
            logError("Error querying inventory. Another async operation in progress.");
        }
    }

    // Offers the premium upgrade when a high quality setting is chosen
    private void showPremiumDialog() {
        // The dialog cannot be dismissed except through its buttons. The buy button starts the
        // purchase flow for the premium SKU with purchaseListener as its callback and reports
        // failures through showAlert; the decline button only closes the dialog.
        new LovelyStandardDialog(this, R.style.EditTextTintTheme)
                .setTopColorRes(R.color.premiumback)
                .setTitle(getString(R.string.premium_highquality_text))
                .setMessage(getString(R.string.premium_highquality_text2))
                .setIcon(R.drawable.premium_header)
                .setPositiveButton(getString(R.string.buy_now), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            billingHelper.launchPurchaseFlow(optionconvert.this, "premium", purchaseListener, "");
                        } catch (BillingHelper.AsyncOperationInProgressException ex) {
                            showAlert("Error launching purchase flow. Another async operation in progress.");
                        } catch (Exception e) {
                            showAlert("Error with inApp Purchase");
                        }
                    }
                })
                .setButtonsColorRes(R.color.picturebackground)
                .setCancelable(false)
                .setNegativeButton(getString(R.string.no_thanks), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                })
                .show();
    }

    /**
     * onStart stores the token that ServiceBinder.bind returns, and onStop hands it back to
     * unbind.
     */
    private ServiceBinder.BindToken serviceBinding;
    /**
     * The default shared preferences; onActivityResult saves the chosen output folder in them
     * under FOLDER_APP.
     */
    SharedPreferences prefs;
    /**
     * Path of the cover image to embed in single mode, with empty meaning no cover. The background
     * extraction or a picked image saved as cover.jpg sets it, and the clear and change actions
     * reset it.
     */
    private String coverPath;

    /**
     * Binds the converter service each time the screen becomes visible. If binding yields no
     * token, the screen closes right away.
     */
    protected void onStart() {
        super.onStart();

        this.serviceBinding = ServiceBinder.bind(this, this.serviceConnection);

        if (this.serviceBinding == null) {
            finish();
        }
    }

    /**
     * Releases the binding made in onStart before the superclass stops the activity.
     */
    protected void onStop() {
        ServiceBinder.unbind(this.serviceBinding);
        super.onStop();
    }

    /**
     * Disposing the billing helper and setting it to null turns any late purchase or inventory
     * callback into a no-op, because each checks it for null. The receiver exists only if billing
     * setup succeeded. A teardown error is printed so that super.onDestroy still runs.
     */
    protected void onDestroy() {

        try {
            if (this.billingHelper != null) {
                this.billingHelper.dispose();
                this.billingHelper = null;
            }
            if (billingReceiver != null) unregisterReceiver(billingReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    public void onResume() {
        super.onResume();
    }

    public void onPause() {
        super.onPause();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * On connect, stores the interface in both ConverterState fields so other screens can reach
     * it, then asks the service to resume conversion. On disconnect only converterService is
     * cleared, so pendingService keeps the last interface.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        public final void onServiceConnected(ComponentName className, IBinder service) {
            ConverterState.pendingService = ConverterState.converterService = IConverterService.Stub.asInterface(service);
            Log.v("ServiceConnection", "On Service connected !!");
            try {
                if (ConverterState.converterService != null) {
                    ConverterState.converterService.resumeConversion();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public final void onServiceDisconnected(ComponentName className) {
            ConverterState.converterService = null;
        }
    };
    /**
     * Request code for the image chooser; onActivityResult matches it.
     */
    private int coverRequestCode = 99;

    /**
     * Opens DirectoryPicker in folder mode. Its answer comes back to onActivityResult under
     * request code 124, with the path in the chosenDir extra.
     */
    public void clickPick(View v) {
        Intent intent = new Intent(this, DirectoryPicker.class);
        Bundle b = new Bundle();
        b.putInt("pickDirectory", 1);
        intent.putExtras(b);
        startActivityForResult(intent, 124);
    }

    static private int DEFAULT_LIMIT = 15;

    /**
     * Holds the probed details of inputPath in single mode and is null in batch mode. setUpViews
     * checks it before prefilling metadata, and goConvert reads it only outside batch mode.
     */
    metaVideoRetriever mediaRetriever;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.option_convert2);

        try {
            String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
            Log.d("Format FActory", "Creating IAB helper.");
            // Billing setup runs asynchronously. Only after it succeeds does the code register the
            // purchases-updated receiver and make the first inventory query, so premium stays
            // false until that query returns.
            this.billingHelper = new BillingHelper(this, base64EncodedPublicKey);
            this.billingHelper.startSetup(new BillingHelper.OnSetupFinishedListener() {
                @Override
                public final void onIabSetupFinished(BillingResult result) {
                    Log.d("Coddy Audio Converter", "Setup IAB finished.");
                    if (!result.isSuccess()) {
                        Log.d("Coddy Audio Converter", "Problem setting up In-app Billing: " + result);
                    } else if (billingHelper != null) {
                        billingReceiver = new IabBroadcastReceiver(optionconvert.this);
                        IntentFilter localIntentFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                        registerReceiver(billingReceiver, localIntentFilter);
                        Log.d("Coddy Audio Converter", "IAB Setup successful. Querying inventory.");
                        try {
                            billingHelper.queryInventoryAsync(inventoryListener);
                        } catch (BillingHelper.AsyncOperationInProgressException ex) {
                            Log.d("Coddy Audio Converter", "IAB Error querying inventory. Another async operation in progress.");
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The rest of the setup sits in one try block, so a missing view or missing extras only
        // prints a stack trace and setUpViews still runs afterwards.
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

            try {
                setSupportActionBar(toolbar);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The floating button starts the same goConvert path as the convert action.
            FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
            fab.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    goConvert(view);
                }
            });

            final CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
            collapsingToolbar.setTitle(" ");
            // nextInt(3) returns 0, 1 or 2. Value 1 shows mainheader, 2 shows headerlibrary1, and
            // 0 falls through to headerlibrary2.
            int num = new Random().nextInt(3);
            if (num == 1) {
                collapsingToolbar.setBackground(getResources().getDrawable(R.drawable.mainheader));
            } else if (num == 2) {
                collapsingToolbar.setBackground(getResources().getDrawable(R.drawable.headerlibrary1));
            } else {
                collapsingToolbar.setBackground(getResources().getDrawable(R.drawable.headerlibrary2));
            }
            final AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
            appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                int scrollRange = -1;
                boolean collapsed = false;

                @Override
                public final void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                    // The offset runs from 0 when expanded down to minus the scroll range when
                    // collapsed. With a range of 300, an offset of -300 gives a sum of 0, so the
                    // app title appears. The range is read once, on the first callback, and the
                    // blank title is put back only after a collapse, so repeated scroll callbacks
                    // do not keep setting it.
                    if (this.scrollRange == -1) {
                        this.scrollRange = appBarLayout.getTotalScrollRange();
                    }
                    if (this.scrollRange + offset == 0) {
                        collapsingToolbar.setTitle("Coddy Audio Converter");
                        this.collapsed = true;
                    } else if (this.collapsed) {
                        collapsingToolbar.setTitle(" ");
                        this.collapsed = false;
                    }
                }
            });
            // Created here but filled only in setUpViews, which runs after this try block.
            audioOptions = new FormatCatalog();

            Bundle b = getIntent().getExtras();
            fileType = b.getInt("FileType");
            inputPath = b.getString("FileToAdd");

            if (b.getInt("batchmode") == 1) {
                batchMode = true;
            } else {
                batchMode = false;
            }
            ((TextView) findViewById(R.id.editTextoutput)).setText(ConverterState.BASE_DIR);
            // Batch mode shows the batch folder and a count instead of per-file details, for
            // example 12 paths give "12 " followed by the found-files text. It also hides the
            // duration, trimming and cover parts, because goConvert sends neither trim times nor a
            // cover for batches.
            if (batchMode) {
                mediaRetriever = null;
                batchPath = b.getString("batchPath");
                batchList = b.getStringArrayList("batchList");

                TextView filename = ((TextView) findViewById(R.id.textFileName));
                filename.setText(batchPath);
                filename.setShadowLayer(2, 1, 1, getResources().getColor(R.drawable.timecode_shadow));
                int size = batchList.size();

                ((TextView) findViewById(R.id.textDetailVideo)).setText(String.valueOf(size) + " " + getString(R.string.nb_audio_found));
                findViewById(R.id.textTitlePreset);
                findViewById(R.id.textTitleAudioDetail);
                ((TextView) findViewById(R.id.textDetailDuration)).setVisibility(View.GONE);
                ((LinearLayout) findViewById(R.id.timePart)).setVisibility(View.GONE);
                ((LinearLayout) findViewById(R.id.editMetadataPicture)).setVisibility(View.GONE);
                coverPath = "";
            } else {
                // A file counts as usable only if it exists and is longer than 10 bytes. A missing
                // or empty file instead gets a warning dialog, and confirming it closes the
                // screen.
                boolean nonEmpty = false;
                File f = new File(inputPath);
                if (f.exists()) {
                    if (f.length() > 10) {
                        nonEmpty = true;
                    }
                }

                if (nonEmpty) {
                    if (inputPath.length() > 0) {
                        // Probes the file on the UI thread. Its duration string later seeds the
                        // trimmer, and its fields fill the detail lines and the metadata prefill
                        // in setUpViews.
                        mediaRetriever = new metaVideoRetriever();
                        mediaRetriever.retrieveVideoInfo(inputPath);

                        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.layoutMainView);
                        int setHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
                        ViewGroup.LayoutParams params = mainLayout.getLayoutParams();
                        params.height = setHeight;
                        mainLayout.setLayoutParams(params);

                        // The switch is unchecked before its listener is attached, so no callback
                        // fires here. The first check builds the trimmer with the probed duration
                        // converted to milliseconds. Unchecking can only follow a check, so the
                        // trimmer exists when it hides the panel and pauses playback, and a later
                        // check reuses the same trimmer.
                        Switch s = (Switch) findViewById(R.id.switchTrimmer);
                        s.setChecked(false);
                        s.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                LinearLayout subLayout = (LinearLayout) findViewById(R.id.timesubPart);
                                if (isChecked) {
                                    subLayout.setVisibility(View.VISIBLE);
                                    if (trimmer == null) {
                                        trimmer = new trimdealer();
                                        trimmer.initialize(optionconvert.this, inputPath, Utils.parseTimeToMillis(mediaRetriever.duration), findViewById(android.R.id.content), fileType);
                                    }
                                } else {
                                    subLayout.setVisibility(View.GONE);
                                    trimmer.pausePlayback();
                                }
                            }
                        });
                        TextView filename = ((TextView) findViewById(R.id.textFileName));
                        filename.setText(Utils.getFileName(inputPath));
                        filename.setShadowLayer(2, 1, 1, getResources().getColor(R.drawable.timecode_shadow));

                        // The video line is shown only for fileType 1; the audio and duration
                        // lines are shown for every single file.
                        if (fileType == 1) {
                            ((TextView) findViewById(R.id.textDetailVideo)).setText(getString(R.string.video) + " " + mediaRetriever.videoInfo);
                        } else {
                            ((TextView) findViewById(R.id.textDetailVideo)).setVisibility(View.GONE);
                        }
                        ((TextView) findViewById(R.id.textDetailAudio)).setText(getString(R.string.audio) + " " + mediaRetriever.audioInfo);
                        ((TextView) findViewById(R.id.textDetailDuration)).setText(getString(R.string.duration) + " " + mediaRetriever.duration);
                        findViewById(R.id.textTitlePreset);
                        findViewById(R.id.textTitleAudioDetail);
                        coverPath = "";
                        // Cover extraction runs off the main thread; the picture and coverPath are
                        // set on the UI thread, only when a non-empty picture path comes back, and
                        // errors leave it as "".
                        Thread t = new Thread() {
                            public void run() {
                                try {
                                    final String picPath = ConversionEntry.extractCover(inputPath);
                                    if (picPath.length() > 0) {
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                ((ImageView) findViewById(R.id.metadataPicture)).setBackground(Drawable.createFromPath(picPath));
                                                coverPath = picPath;
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        t.start();
                    }
                } else {
                    new SweetAlertDialog(optionconvert.this, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText(getString(R.string.app_name))
                            .setContentText(getString(R.string.error_empty_file))
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    finish();
                                    sDialog.cancel();
                                }
                            })
                            .show();
                }
            }
            // onActivityResult uses these preferences to remember the folder picked through
            // DirectoryPicker.
            prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        setUpViews();
    }

    /**
     * Drops any cover for this conversion and shows the nocover picture instead.
     */
    public void clickClearMetadataPicture(View view) {
        try {
            coverPath = "";
            ((ImageView) findViewById(R.id.metadataPicture)).setBackground(getResources().getDrawable(R.drawable.nocover));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears coverPath before the chooser opens, so it stays empty unless a pick completes in
     * onActivityResult under coverRequestCode.
     */
    public void clickChangeMetadataPicture(View view) {
        try {
            coverPath = "";
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), coverRequestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles three request codes. 10001 goes straight to the billing helper, 124 brings back a
     * folder from DirectoryPicker, and coverRequestCode brings back a picked image. The folder and
     * image branches act only on RESULT_OK.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10001) {
            this.billingHelper.handleActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 124 && resultCode == RESULT_OK) {
            try {
                String returnDir = (String) data.getExtras().get("chosenDir");
                // Output folders are kept with a trailing slash, so for example "/sdcard/Music"
                // becomes "/sdcard/Music/".
                if (returnDir.substring(returnDir.length() - 1, returnDir.length()).compareTo("/") != 0) {
                    returnDir = returnDir + "/";
                }
                TextView outputText = (TextView) findViewById(R.id.editTextoutput);
                File newdir = new File(returnDir);
                // A path that is not an existing directory is ignored, and the previous folder
                // stays in effect.
                if (!newdir.isDirectory()) {
                    return;
                }
                if (returnDir.substring(returnDir.length() - 1, returnDir.length()).compareTo("/") != 0) {
                    returnDir = returnDir + "/";
                }
                outputText.setText(returnDir);
                ConverterState.BASE_DIR = returnDir;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            try {
                // The folder is also saved under FOLDER_APP. A failure here is ignored, because
                // BASE_DIR and the text field were already updated.
                SharedPreferences.Editor edit = this.prefs.edit();
                edit.putString("FOLDER_APP", ConverterState.BASE_DIR);
                edit.commit();
            } catch (Exception e) {
            }
        } else if (requestCode == coverRequestCode && resultCode == RESULT_OK && data != null) {
            try {
                // Decodes the whole picked image and shows it, then re-encodes it as JPEG at
                // quality 100 to cover.jpg in TMP_DIR. coverPath points there only after that
                // write finishes without error.
                InputStream in = getContentResolver().openInputStream(data.getData());
                Bitmap bm = BitmapFactory.decodeStream(in);
                in.close();
                ((ImageView) findViewById(R.id.metadataPicture)).setBackground(new BitmapDrawable(getResources(), bm));
                try {
                    FileOutputStream fOut = new FileOutputStream(ConverterState.TMP_DIR + "cover.jpg");
                    bm.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                    fOut.close();

                    coverPath = ConverterState.TMP_DIR + "cover.jpg";
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void clickCancel(View v) {
        finish();
    }

    /**
     * Fills the catalog, builds every spinner adapter and wires all switch and spinner listeners.
     * onCreate calls it once, even when its own setup threw.
     */
    private void setUpViews() {
        int i = 0;
        audioOptions.context = this;
        // Every list is replaced before loadOutputFiles, so calling this method again rebuilds the
        // catalog rather than adding to the lists from an earlier call.
        audioOptions.presets = new ArrayList<>();
        audioOptions.presets.clear();
        audioOptions.containers = new ArrayList<>();
        audioOptions.audioFormats = new ArrayList<>();
        audioOptions.videoCodecs = new ArrayList<>();
        audioOptions.frameRates = new ArrayList<>();
        audioOptions.extraOptions = new ArrayList<>();
        audioOptions.sampleRates = new ArrayList<>();
        audioOptions.channelModes = new ArrayList<>();
        audioOptions.bitrates = new ArrayList<>();
        audioOptions.qualityRanges = new ArrayList<>();
        audioOptions.outputs = new ArrayList<>();
        audioOptions.outputs.clear();
        // Both file types start on the built-in "Audio Output" entry at index 0. The preset
        // listener treats that entry as catalog defaults rather than as a file.
        audioOptions.loadOutputFiles();
        if (fileType == 1) {
            audioOptions.presets.add("Audio Output");
            audioOptions.index = 0;
        } else if (fileType == 2) {
            audioOptions.presets.add("Audio Output");
            audioOptions.index = 0;
        }

        // Preset names come from getOutputNames after loadOutputFiles, and PresetAdapter draws the
        // rows.
        presetAdapter = new PresetAdapter(this, audioOptions.getOutputNames());
        presetSpinner = (Spinner) findViewById(R.id.spinnerPreset);
        presetSpinner.setAdapter(presetAdapter);
        // This listener uses the codec, frequency, channel, bitrate and VBR spinners and adapters
        // that are assigned further down. It therefore relies on the Spinner reporting its first
        // selection during layout, after this method returns, rather than inside setSelection.
        presetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                String presetName = presetSpinner.getSelectedItem().toString();
                frequencyAdapter.notifyDataSetChanged();
                channelAdapter.notifyDataSetChanged();
                bitrateAdapter.notifyDataSetChanged();
                bitrateVbrAdapter.notifyDataSetChanged();
                // Reloads the catalog before its format and default fields are read below; the
                // adapters wrapping its lists are notified first.
                audioOptions.loadOptions();
                TextView removePreset = (TextView) findViewById(R.id.textViewRemovePreset);
                // The built-in entry hides the remove link. Each spinner moves to the position
                // whose text equals the catalog default, and a default missing from a list leaves
                // that spinner where it was. It also restores CBR and a volume of 10, which the
                // label shows as x1.0.
                if (presetName.compareTo("Audio Output") == 0) {
                    if (removePreset != null) removePreset.setVisibility(View.GONE);
                    for (int i = 0; i < codecAdapter.getCount(); i++) {
                        String codecName = audioOptions.format;
                        String currName = (String) codecAdapter.getItem(i);
                        if (currName.compareTo(codecName) == 0) {
                            codecSpinner.setSelection(i);
                        }
                    }
                    for (int i = 0; i < frequencyAdapter.getCount(); i++) {
                        String freq = audioOptions.defaultSampleRate;
                        String currName = (String) frequencyAdapter.getItem(i);
                        if (currName.compareTo(freq) == 0) {
                            frequencySpinner.setSelection(i);
                        }
                    }
                    for (int i = 0; i < channelAdapter.getCount(); i++) {
                        String channel = audioOptions.defaultChannelMode;
                        String currName = (String) channelAdapter.getItem(i);
                        if (currName.compareTo(channel) == 0) {
                            channelSpinner.setSelection(i);
                        }
                    }
                    for (int i = 0; i < bitrateAdapter.getCount(); i++) {
                        String bitrate = audioOptions.defaultBitrate;
                        String currName = (String) bitrateAdapter.getItem(i);
                        if (currName.compareTo(bitrate) == 0) {
                            bitrateSpinner.setSelection(i);
                        }
                    }
                    for (int i = 0; i < bitrateVbrAdapter.getCount(); i++) {
                        String bitrate = audioOptions.defaultQualityRange;
                        String currName = (String) bitrateVbrAdapter.getItem(i);
                        if (currName.compareTo(bitrate) == 0) {
                            bitrateVbrSpinner.setSelection(i);
                        }
                    }
                    ((RadioButton) findViewById(R.id.radioButtonCBR)).setChecked(true);
                    ((SeekBar) findViewById(R.id.seekBarVolume)).setProgress(10);
                } else {
                    try {
                        if (removePreset != null) removePreset.setVisibility(View.VISIBLE);
                        // A saved preset is read from PRESET_DIR plus the preset name plus ".xml",
                        // using the tags that clickSavePreset writes. Codec, frequency, channel
                        // and CBR bitrate are matched by their text. The VBR choice is stored as a
                        // position and applied directly, so reordering qualityRanges changes what
                        // older presets select.
                        String presetPath = ConverterState.PRESET_DIR + presetName + ".xml";

                        Document document = XmlDomParser.loadDocument(presetPath);
                        if (document != null) {
                            Element documentElement = (Element) document.getElementsByTagName("PRESET").item(0);
                            XmlDomParser.getValue(documentElement, "preset_name");
                            XmlDomParser.getValue(documentElement, "FileName");
                            String dirPath = XmlDomParser.getValue(documentElement, "OutputDirectory");
                            String volumeUse = XmlDomParser.getValue(documentElement, "volume");
                            String bitrate_ = XmlDomParser.getValue(documentElement, "cbr_bitrate");
                            String channel = XmlDomParser.getValue(documentElement, "channel");
                            String codec = XmlDomParser.getValue(documentElement, "codec");
                            String freq = XmlDomParser.getValue(documentElement, "frequency");
                            String audioMode_ = XmlDomParser.getValue(documentElement, "audio_mode");
                            String audioBitVBR = XmlDomParser.getValue(documentElement, "audio_bitrate_vbr");
                            XmlDomParser.getValue(documentElement, "date");

                            for (int i = 0; i < codecAdapter.getCount(); i++) {
                                String currName = (String) codecAdapter.getItem(i);
                                if (currName.compareTo(codec) == 0) {
                                    codecSpinner.setSelection(i);
                                }
                            }
                            for (int i = 0; i < frequencyAdapter.getCount(); i++) {
                                String currName = (String) frequencyAdapter.getItem(i);
                                if (currName.compareTo(freq) == 0) {
                                    frequencySpinner.setSelection(i);
                                }
                            }
                            for (int i = 0; i < channelAdapter.getCount(); i++) {
                                String currName = (String) channelAdapter.getItem(i);
                                if (currName.compareTo(channel) == 0) {
                                    channelSpinner.setSelection(i);
                                }
                            }
                            for (int i = 0; i < bitrateAdapter.getCount(); i++) {
                                String currName = (String) bitrateAdapter.getItem(i);
                                if (currName.compareTo(bitrate_) == 0) {
                                    bitrateSpinner.setSelection(i);
                                }
                            }
                            // A missing or non-numeric audio_bitrate_vbr, audio_mode or volume
                            // value throws here. The catch prints it and skips the remaining
                            // steps, leaving the spinners already set in place.
                            bitrateVbrSpinner.setSelection(Integer.valueOf(audioBitVBR).intValue());

                            if (Integer.valueOf(audioMode_).intValue() == 0) {
                                ((RadioButton) findViewById(R.id.radioButtonCBR)).setChecked(true);
                                ((RadioButton) findViewById(R.id.radioButtonVBR)).setChecked(false);
                            } else {
                                ((RadioButton) findViewById(R.id.radioButtonCBR)).setChecked(false);
                                ((RadioButton) findViewById(R.id.radioButtonVBR)).setChecked(true);
                            }
                            int vol = Integer.valueOf(volumeUse).intValue();
                            ((SeekBar) findViewById(R.id.seekBarVolume)).setProgress(vol);

                            // The preset's folder is applied only if it still exists as a
                            // directory. Otherwise an error dialog shows the path and the current
                            // folder stays.
                            File output = new File(dirPath);
                            if (output.exists() && output.isDirectory()) {
                                ((TextView) findViewById(R.id.editTextoutput)).setText(dirPath);
                                ConverterState.BASE_DIR = dirPath;
                            } else {
                                Utils.showErrorDialog(optionconvert.this, "Check your output path. This one d'ont exists.\n" + dirPath);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });


        // The codec adapter below copies audioFormats into an array as it stands after this call,
        // unlike the later adapters, which wrap the catalog lists. Setting the preset selection
        // leads to the preset listener above.
        audioOptions.loadOptions();
        presetSpinner.setSelection(audioOptions.index);

        codecSpinner = (Spinner) findViewById(R.id.spinnerAudioCodec);
        codecAdapter = new CodecAdapter(this, (String[]) audioOptions.audioFormats.toArray(new String[audioOptions.audioFormats.size()]));
        codecSpinner.setAdapter(codecAdapter);

        codecSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // FLAC and WAV, compared without regard to case, hide the bitrate section; every other
            // codec shows it.
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                String codecName = codecSpinner.getSelectedItem().toString();
                if (codecName.compareToIgnoreCase("FLAC") == 0 || codecName.compareToIgnoreCase("WAV") == 0) {
                    ((LinearLayout) findViewById(R.id.audioBitratePartVisible)).setVisibility(View.GONE);
                } else {
                    ((LinearLayout) findViewById(R.id.audioBitratePartVisible)).setVisibility(View.VISIBLE);
                }
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // These adapters hold the catalog lists themselves, so notifyDataSetChanged in the preset
        // listener shows whatever loadOptions has put in them.
        frequencyAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, audioOptions.sampleRates);
        frequencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        frequencySpinner = (Spinner) findViewById(R.id.spinnerAudioFrequency);
        frequencySpinner.setAdapter(frequencyAdapter);

        channelAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, audioOptions.channelModes);
        channelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        channelSpinner = (Spinner) findViewById(R.id.spinnerAudioChannel);
        channelSpinner.setAdapter(channelAdapter);

        bitrateAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, audioOptions.bitrates);
        bitrateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        bitrateSpinner = (Spinner) findViewById(R.id.spinnerAudioBitrate);
        bitrateSpinner.setAdapter(bitrateAdapter);
        bitrateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                String selectedValue = bitrateSpinner.getSelectedItem().toString();

                // Without the premium flag, picking 192, 224, 256 or 320 moves the spinner back to
                // position 7 and offers the upgrade. For example, choosing "256" opens the dialog
                // and the spinner lands on whatever item sits at position 7. Other values pass
                // untouched, and once the flag is set no value is blocked.
                if (!ConverterState.isConverting) {
                    if (selectedValue.compareTo("192") == 0) {
                        bitrateSpinner.setSelection(7);
                        showPremiumDialog();
                    } else if (selectedValue.compareTo("224") == 0) {
                        bitrateSpinner.setSelection(7);
                        showPremiumDialog();
                    } else if (selectedValue.compareTo("256") == 0) {
                        bitrateSpinner.setSelection(7);
                        showPremiumDialog();
                    } else if (selectedValue.compareTo("320") == 0) {
                        bitrateSpinner.setSelection(7);
                        showPremiumDialog();
                    }

                }
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        bitrateVbrAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, audioOptions.qualityRanges);
        bitrateVbrAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        bitrateVbrSpinner = (Spinner) findViewById(R.id.spinnerAudioBitrateVBR);
        bitrateVbrSpinner.setAdapter(bitrateVbrAdapter);
        bitrateVbrSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                String spinnerValue = (String) bitrateVbrSpinner.getSelectedItem().toString();
                // Applies the same gating to the VBR ranges 140-185, 150-195, 170-210, 190-250 and
                // 220-260, which send this spinner back to position 5.
                if (!ConverterState.isConverting) {
                    if (spinnerValue.compareTo("140-185") == 0) {
                        bitrateVbrSpinner.setSelection(5);
                        showPremiumDialog();
                    } else if (spinnerValue.compareTo("150-195") == 0) {
                        bitrateVbrSpinner.setSelection(5);
                        showPremiumDialog();
                    } else if (spinnerValue.compareTo("170-210") == 0) {
                        bitrateVbrSpinner.setSelection(5);
                        showPremiumDialog();
                    } else if (spinnerValue.compareTo("190-250") == 0) {
                        bitrateVbrSpinner.setSelection(5);
                        showPremiumDialog();
                    } else if (spinnerValue.compareTo("220-260") == 0) {
                        bitrateVbrSpinner.setSelection(5);
                        showPremiumDialog();
                    }
                }
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        ((SegmentedGroup) findViewById(R.id.radioGroupAudioMode)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rb = (RadioButton) group.findViewById(checkedId);
                // Picks the bitrate panel by the checked button's text. "CBR" shows the fixed list
                // and sets audioMode to 0; any other label shows the range list and sets it to 1.
                // A negative checkedId, which the group reports when cleared, is ignored.
                if (rb != null && checkedId >= 0) {
                    if (rb.getText().toString().compareTo("CBR") == 0) {
                        ((LinearLayout) findViewById(R.id.audioBitratePartVBR)).setVisibility(View.GONE);
                        ((LinearLayout) findViewById(R.id.audioBitratePartCBR)).setVisibility(View.VISIBLE);
                        audioMode = 0;
                    } else {
                        ((LinearLayout) findViewById(R.id.audioBitratePartVBR)).setVisibility(View.VISIBLE);
                        ((LinearLayout) findViewById(R.id.audioBitratePartCBR)).setVisibility(View.GONE);
                        audioMode = 1;
                    }
                }
            }
        });
        ((RadioButton) findViewById(R.id.radioButtonCBR)).setChecked(true);

        // The metadata switch starts off and its state becomes metadataEnabled. goConvert reads
        // the metadata fields whether the switch is on or off, and sends the switch state
        // alongside them as tagMode.
        Switch s = (Switch) findViewById(R.id.switchMetadata);
        s.setChecked(false);
        s.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ((LinearLayout) findViewById(R.id.editMetadataPart)).setVisibility(View.VISIBLE);
                    metadataEnabled = 1;
                } else {
                    ((LinearLayout) findViewById(R.id.editMetadataPart)).setVisibility(View.GONE);
                    metadataEnabled = 0;
                }
            }
        });

        // The volume and folder switches only show or hide their panels. The seek bar value and
        // BASE_DIR are used whether or not those panels are open.
        s = (Switch) findViewById(R.id.switchVolume);
        s.setChecked(false);
        s.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ((LinearLayout) findViewById(R.id.VolumesubPart)).setVisibility(View.VISIBLE);
                } else {
                    ((LinearLayout) findViewById(R.id.VolumesubPart)).setVisibility(View.GONE);
                }
            }
        });
        s = (Switch) findViewById(R.id.switchFolder);
        s.setChecked(false);
        s.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ((LinearLayout) findViewById(R.id.outputsubPart)).setVisibility(View.VISIBLE);
                } else {
                    ((LinearLayout) findViewById(R.id.outputsubPart)).setVisibility(View.GONE);
                }
            }
        });
        // In batch mode each file keeps its own name as title, so the title field is locked with a
        // note and one metadata row is hidden. goConvert then skips the title, track and cover for
        // batches.
        if (batchMode) {
            ((LinearLayout) findViewById(R.id.editMetadataPart4)).setVisibility(View.GONE);
            EditText title = (EditText) findViewById(R.id.editTextMetdataTitle);
            title.setText("Using file's name");
            title.setFocusable(false);
            title.setEnabled(false);
            title.setCursorVisible(false);
            title.setKeyListener(null);
            title.setBackgroundColor(Color.TRANSPARENT);
        }
        try {
            ((SeekBar) findViewById(R.id.seekBarVolume)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                // The progress is shown in tenths: 10 shows x1.0 and 15 shows x1.5. Presets and
                // ConversionFormat.volume store the raw progress value.
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    ((TextView) findViewById(R.id.textDetailVolumeMultiplier)).setText("x" + String.valueOf(progress / 10.0d));
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The genre list is rebuilt on every setUpViews call, so a genre appended for an earlier
        // file does not carry over. The genre adapter below wraps this same list.
        FormatCatalog.allFormats = new ArrayList();
        FormatCatalog.allFormats.add("Blues");
        FormatCatalog.allFormats.add("Classic Rock");
        FormatCatalog.allFormats.add("Country");
        FormatCatalog.allFormats.add("Dance");
        FormatCatalog.allFormats.add("Disco");
        FormatCatalog.allFormats.add("Funk");
        FormatCatalog.allFormats.add("Grunge");
        FormatCatalog.allFormats.add("Hip-Hop");
        FormatCatalog.allFormats.add("Jazz");
        FormatCatalog.allFormats.add("Metal");
        FormatCatalog.allFormats.add("New Age");
        FormatCatalog.allFormats.add("Oldies");
        FormatCatalog.allFormats.add("Other");
        FormatCatalog.allFormats.add("Pop");
        FormatCatalog.allFormats.add("R & B");
        FormatCatalog.allFormats.add("Rap");
        FormatCatalog.allFormats.add("Reggae");
        FormatCatalog.allFormats.add("Rock");
        FormatCatalog.allFormats.add("Techno");
        FormatCatalog.allFormats.add("Industrial");
        FormatCatalog.allFormats.add("Alternative");
        FormatCatalog.allFormats.add("Ska");
        FormatCatalog.allFormats.add("Death Metal");
        FormatCatalog.allFormats.add("Pranks");
        FormatCatalog.allFormats.add("Soundtrack");
        FormatCatalog.allFormats.add("Euro-Techno");
        FormatCatalog.allFormats.add("Ambient");
        FormatCatalog.allFormats.add("Trip-Hop");
        FormatCatalog.allFormats.add("Vocal");
        FormatCatalog.allFormats.add("Jazz+Funk");
        FormatCatalog.allFormats.add("Fusion");
        FormatCatalog.allFormats.add("Trance");
        FormatCatalog.allFormats.add("Classical");
        FormatCatalog.allFormats.add("Instrumental");
        FormatCatalog.allFormats.add("Acid");
        FormatCatalog.allFormats.add("House");
        FormatCatalog.allFormats.add("Game");
        FormatCatalog.allFormats.add("Sound Clip");
        FormatCatalog.allFormats.add("Gospel");
        FormatCatalog.allFormats.add("Noise");
        FormatCatalog.allFormats.add("Alternative Rock");
        FormatCatalog.allFormats.add("Bass");
        FormatCatalog.allFormats.add("Punk");
        FormatCatalog.allFormats.add("Space");
        FormatCatalog.allFormats.add("Meditative");
        FormatCatalog.allFormats.add("Instrumental Pop");
        FormatCatalog.allFormats.add("Instrumental Rock");
        FormatCatalog.allFormats.add("Ethnic");
        FormatCatalog.allFormats.add("Gothic");
        FormatCatalog.allFormats.add("Darkwave");
        FormatCatalog.allFormats.add("Techno-Industrial");
        FormatCatalog.allFormats.add("Electronic");
        FormatCatalog.allFormats.add("Pop-Folk");
        FormatCatalog.allFormats.add("Eurodance");
        FormatCatalog.allFormats.add("Dream");
        FormatCatalog.allFormats.add("Southern Rock");
        FormatCatalog.allFormats.add("Comedy");
        FormatCatalog.allFormats.add("Cult");
        FormatCatalog.allFormats.add("Gangsta");
        FormatCatalog.allFormats.add("Top 40");
        FormatCatalog.allFormats.add("Christian Rap");
        FormatCatalog.allFormats.add("Pop/Funk");
        FormatCatalog.allFormats.add("Jungle");
        FormatCatalog.allFormats.add("Native US");
        FormatCatalog.allFormats.add("Cabaret");
        FormatCatalog.allFormats.add("New Wave");
        FormatCatalog.allFormats.add("Psychadelic");
        FormatCatalog.allFormats.add("Rave");
        FormatCatalog.allFormats.add("Showtunes");
        FormatCatalog.allFormats.add("Trailer");
        FormatCatalog.allFormats.add("Lo-Fi");
        FormatCatalog.allFormats.add("Tribal");
        FormatCatalog.allFormats.add("Acid Punk");
        FormatCatalog.allFormats.add("Acid Jazz");
        FormatCatalog.allFormats.add("Polka");
        FormatCatalog.allFormats.add("Retro");
        FormatCatalog.allFormats.add("Musical");
        FormatCatalog.allFormats.add("Rock & Roll");
        FormatCatalog.allFormats.add("Hard Rock");
        FormatCatalog.allFormats.add("Folk");
        FormatCatalog.allFormats.add("Folk-Rock");
        FormatCatalog.allFormats.add("National Folk");
        FormatCatalog.allFormats.add("Swing");
        FormatCatalog.allFormats.add("Fast Fusion");
        FormatCatalog.allFormats.add("Bebob");
        FormatCatalog.allFormats.add("Latin");
        FormatCatalog.allFormats.add("Revival");
        FormatCatalog.allFormats.add("Celtic");
        FormatCatalog.allFormats.add("Bluegrass");
        FormatCatalog.allFormats.add("Avantgarde");
        FormatCatalog.allFormats.add("Gothic Rock");
        FormatCatalog.allFormats.add("Progressive Rock");
        FormatCatalog.allFormats.add("Psychedelic Rock");
        FormatCatalog.allFormats.add("Symphonic Rock");
        FormatCatalog.allFormats.add("Slow Rock");
        FormatCatalog.allFormats.add("Big Band");
        FormatCatalog.allFormats.add("Chorus");
        FormatCatalog.allFormats.add("Easy Listening");
        FormatCatalog.allFormats.add("Acoustic");
        FormatCatalog.allFormats.add("Humour");
        FormatCatalog.allFormats.add("Speech");
        FormatCatalog.allFormats.add("Chanson");
        FormatCatalog.allFormats.add("Opera");
        FormatCatalog.allFormats.add("Chamber Music");
        FormatCatalog.allFormats.add("Sonata");
        FormatCatalog.allFormats.add("Symphony");
        FormatCatalog.allFormats.add("Booty Bass");
        FormatCatalog.allFormats.add("Primus");
        FormatCatalog.allFormats.add("Porn Groove");
        FormatCatalog.allFormats.add("Satire");
        FormatCatalog.allFormats.add("Slow Jam");
        FormatCatalog.allFormats.add("Club");
        FormatCatalog.allFormats.add("Tango");
        FormatCatalog.allFormats.add("Samba");
        FormatCatalog.allFormats.add("Folklore");
        FormatCatalog.allFormats.add("Ballad");
        FormatCatalog.allFormats.add("Power Ballad");
        FormatCatalog.allFormats.add("Rhytmic Soul");
        FormatCatalog.allFormats.add("Freestyle");
        FormatCatalog.allFormats.add("Duet");
        FormatCatalog.allFormats.add("Punk Rock");
        FormatCatalog.allFormats.add("Drum Solo");
        FormatCatalog.allFormats.add("Acapella");
        FormatCatalog.allFormats.add("Euro-House");
        FormatCatalog.allFormats.add("Dance Hall");
        FormatCatalog.allFormats.add("Goa");
        FormatCatalog.allFormats.add("Drum & Bass");
        FormatCatalog.allFormats.add("Club-House");
        FormatCatalog.allFormats.add("Hardcore");
        FormatCatalog.allFormats.add("Terror");
        FormatCatalog.allFormats.add("Indie");
        FormatCatalog.allFormats.add("BritPop");
        FormatCatalog.allFormats.add("Negerpunk");
        FormatCatalog.allFormats.add("Polsk Punk");
        FormatCatalog.allFormats.add("Beat");
        FormatCatalog.allFormats.add("Christian Gangsta");
        FormatCatalog.allFormats.add("Heavy Metal");
        FormatCatalog.allFormats.add("Black Metal");
        FormatCatalog.allFormats.add("Crossover");
        FormatCatalog.allFormats.add("Contemporary C");
        FormatCatalog.allFormats.add("Christian Rock");
        FormatCatalog.allFormats.add("Merengue");
        FormatCatalog.allFormats.add("Salsa");
        FormatCatalog.allFormats.add("Thrash Metal");
        FormatCatalog.allFormats.add("Anime");
        FormatCatalog.allFormats.add("JPop");
        FormatCatalog.allFormats.add("SynthPop");
        this.genreAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, FormatCatalog.allFormats);
        this.genreAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.genreSpinner = (Spinner) findViewById(R.id.spinnerMetadataGenre);
        this.genreSpinner.setAdapter(this.genreAdapter);

        // Metadata prefill happens only in single mode, and only when the probed file reported
        // metadata.
        if (mediaRetriever != null) {
            if (mediaRetriever.hasMetadata) {
                ((EditText) findViewById(R.id.editTextMetdataTitle)).setText(mediaRetriever.title);
                ((EditText) findViewById(R.id.editTextMetdataAlbum)).setText(mediaRetriever.album);
                ((EditText) findViewById(R.id.editTextMetdataArtist)).setText(mediaRetriever.artist);
                ((EditText) findViewById(R.id.editTextMetdataTrack)).setText(mediaRetriever.track);
                ((EditText) findViewById(R.id.editTextMetdataYear)).setText(mediaRetriever.date);
                // A file genre that matches a list entry exactly selects that entry. An unknown
                // one, such as "Lounge", is appended to the backing list and selected as the last
                // item.
                if (mediaRetriever.genre.length() > 0) {
                    boolean genreFound = false;
                    for (i = 0; i < this.genreAdapter.getCount(); i++) {
                        if (((String) this.genreAdapter.getItem(i)).compareTo(mediaRetriever.genre) == 0) {
                            this.genreSpinner.setSelection(i);
                            genreFound = true;
                            break;
                        }
                    }
                    if (!genreFound) {
                        FormatCatalog.allFormats.add(mediaRetriever.genre);
                        this.genreSpinner.setSelection(this.genreAdapter.getCount() - 1);
                    }
                }
            }
        }
    }

    /**
     * After the user confirms, deletes the selected preset's XML file, drops its name from
     * outputs, selects the catalog index, and rebuilds the preset adapter after reloadOutputs. The
     * same dialog then turns into a success message.
     */
    public void clickRemovePreset(View v) {
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(getString(R.string.areyousure))
                .setContentText(getString(R.string.noablerecoverPreset))
                .setConfirmText(getString(R.string.yesdelete))
                .setCancelText(getString(R.string.cancel))
                .showCancelButton(true)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.cancel();
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        String presetName = presetSpinner.getSelectedItem().toString();
                        String presetPath = ConverterState.PRESET_DIR + presetName + ".xml";

                        File file = new File(presetPath);
                        if (file.exists()) {
                            file.delete();
                        }
                        audioOptions.outputs.remove(presetName);
                        presetSpinner.setSelection(audioOptions.index);
                        audioOptions.reloadOutputs();
                        presetAdapter = new PresetAdapter(optionconvert.this, audioOptions.getOutputNames());
                        presetSpinner = (Spinner) findViewById(R.id.spinnerPreset);
                        presetSpinner.setAdapter(presetAdapter);

                        sDialog.setTitleText(getString(R.string.deleted))
                                .setContentText(getString(R.string.deletedpresetconfirmation))
                                .setConfirmText(getString(R.string.ok))
                                .showCancelButton(false)
                                .setConfirmClickListener(null)
                                .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                    }
                })
                .show();
    }

    /**
     * The name field starts as the current preset name, or blank for the built-in entry, so saving
     * again under that name overwrites the preset.
     */
    public void clickSavePreset(View v) {
        String defaultValue = presetSpinner.getSelectedItem().toString();
        if (defaultValue.compareTo("Audio Output") == 0) {
            defaultValue = "";
        }
        new LovelyTextInputDialog(this, R.style.EditTextTintTheme).setTopColorRes(R.color.greenDark).setTitle(getString(R.string.savepreset)).setMessage(getString(R.string.namepreset)).setIcon(R.drawable.rename).setInitialInput(defaultValue).setInputFilter(getString(R.string.renamefileerror), new LovelyTextInputDialog.TextFilter() {
            public boolean check(String text) {
                // Accepts only ASCII letters and digits, the listed accented letters, spaces,
                // underscores and parentheses. The typed text becomes the file name, so "My Mix"
                // is written to PRESET_DIR plus "My Mix.xml". An empty string passes this filter
                // but is dropped by the length check on confirm.
                return text.matches("[a-zA-Z0-9 àèìòùÀÈÌÒÙáéíóúýÁÉÍÓÚÝâêîôûÂÊÎÔÛãñõÃÑÕäëïöüÿÄËÏÖÜŸçÇßØøÅåÆæœ_()]*");
            }
        }).setConfirmButton(android.R.string.ok, new LovelyTextInputDialog.OnTextInputConfirmListener() {
            public void onTextInputConfirmed(String text) {
                if (text.length() > 0) {
                    try {
                        // Takes a snapshot of the spinners, mode and volume. presetName records
                        // the preset selected now, while the file name and the preset_name tag use
                        // the typed text.
                        ConversionFormat chosenFormat = new ConversionFormat();
                        chosenFormat.presetName = presetSpinner.getSelectedItem().toString();
                        chosenFormat.outputDir = ConverterState.BASE_DIR;
                        chosenFormat.inputPath = inputPath;
                        chosenFormat.useAudioSettings = true;
                        if (chosenFormat.useAudioSettings) {
                            chosenFormat.format = codecSpinner.getSelectedItem().toString();
                            chosenFormat.sampleRate = frequencySpinner.getSelectedItem().toString();
                            chosenFormat.channels = channelSpinner.getSelectedItem().toString();
                            chosenFormat.bitrate = bitrateSpinner.getSelectedItem().toString();
                            chosenFormat.audioMode = audioMode;
                            chosenFormat.vbrIndex = bitrateVbrSpinner.getSelectedItemPosition();
                            chosenFormat.volume = ((SeekBar) findViewById(R.id.seekBarVolume)).getProgress();
                        }
                        String presetPath = ConverterState.PRESET_DIR + text + ".xml";
                        FileOutputStream fileos = null;
                        try {
                            // An existing file with the same name is deleted and created again,
                            // which overwrites that preset.
                            File file = new File(presetPath);
                            if (file.exists()) {
                                file.delete();
                            }
                            file = new File(presetPath);
                            file.createNewFile();
                            fileos = new FileOutputStream(file);

                            // These tag names must match the ones the preset listener reads back.
                            // FileName and date are written but not applied when a preset is
                            // loaded.
                            XmlSerializer serializer = Xml.newSerializer();
                            serializer.setOutput(fileos, "UTF-8");
                            serializer.startDocument("UTF-8", true);
                            serializer.startTag(null, "PRESET");
                            serializer.startTag(null, "preset_name");
                            serializer.text(text);
                            serializer.endTag(null, "preset_name");
                            serializer.startTag(null, "FileName");
                            serializer.text(presetPath);
                            serializer.endTag(null, "FileName");
                            serializer.startTag(null, "OutputDirectory");
                            serializer.text(chosenFormat.outputDir);
                            serializer.endTag(null, "OutputDirectory");
                            serializer.startTag(null, "volume");
                            serializer.text(String.valueOf(chosenFormat.volume));
                            serializer.endTag(null, "volume");

                            serializer.startTag(null, "cbr_bitrate");
                            serializer.text(chosenFormat.bitrate);
                            serializer.endTag(null, "cbr_bitrate");
                            serializer.startTag(null, "channel");
                            serializer.text(chosenFormat.channels);
                            serializer.endTag(null, "channel");
                            serializer.startTag(null, "codec");
                            serializer.text(chosenFormat.format);
                            serializer.endTag(null, "codec");
                            serializer.startTag(null, "frequency");
                            serializer.text(chosenFormat.sampleRate);
                            serializer.endTag(null, "frequency");
                            serializer.startTag(null, "audio_mode");
                            serializer.text(String.valueOf(chosenFormat.audioMode));
                            serializer.endTag(null, "audio_mode");
                            serializer.startTag(null, "audio_bitrate_vbr");
                            serializer.text(String.valueOf(chosenFormat.vbrIndex));
                            serializer.endTag(null, "audio_bitrate_vbr");

                            serializer.startTag(null, "date");
                            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                            serializer.text(sdf.format(Calendar.getInstance().getTime()));
                            serializer.endTag(null, "date");

                            serializer.endTag(null, "PRESET");
                            serializer.endDocument();
                            serializer.flush();

                            fileos.close();
                        } catch (Exception e) {
                            Utils.showErrorDialog(optionconvert.this, getString(R.string.general_error));
                            if (fileos != null) {
                                fileos.close();
                            }
                            throw e;
                        }
                        new SweetAlertDialog(optionconvert.this, SweetAlertDialog.SUCCESS_TYPE)
                                .setTitleText(getString(R.string.savepreset))
                                .setContentText(getString(R.string.presetsaved))
                                .setConfirmText(getString(R.string.ok))
                                .showCancelButton(false)
                                .setConfirmClickListener(null)
                                .show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The preset list is reloaded and its adapter rebuilt whether or not the save
                    // succeeded.
                    audioOptions.reloadOutputs();
                    presetAdapter = new PresetAdapter(optionconvert.this, audioOptions.getOutputNames());
                    presetSpinner = (Spinner) findViewById(R.id.spinnerPreset);
                    presetSpinner.setAdapter(presetAdapter);
                }
            }
        }).show();
    }

    /**
     * Gathers every choice into a ConversionFormat. In batch mode it goes back to the caller as
     * the activity result under conversionEntryFormat, with no trim. Otherwise it is paired with
     * the probed file details in a ConversionEntry, which is added to ConverterState.listAdapter
     * when one exists. The screen closes only if nothing threw; any failure shows a general error
     * and keeps the screen open.
     */
    public void goConvert(View v) {
        try {
            ((Vibrator) getSystemService("vibrator")).vibrate(40);
            ConversionFormat chosenFormat = new ConversionFormat();
            MediaFileInfo details = new MediaFileInfo();
            chosenFormat.coverPath = "";
            chosenFormat.presetName = presetSpinner.getSelectedItem().toString();
            chosenFormat.mediaType = fileType;
            chosenFormat.outputDir = ConverterState.BASE_DIR;
            chosenFormat.inputPath = inputPath;
            chosenFormat.useAudioSettings = true;
            if (chosenFormat.useAudioSettings) {
                chosenFormat.format = codecSpinner.getSelectedItem().toString();
                chosenFormat.sampleRate = frequencySpinner.getSelectedItem().toString();
                chosenFormat.channels = this.channelSpinner.getSelectedItem().toString();
                chosenFormat.bitrate = bitrateSpinner.getSelectedItem().toString();
                chosenFormat.audioMode = audioMode;
                chosenFormat.vbrIndex = bitrateVbrSpinner.getSelectedItemPosition();
                chosenFormat.volume = ((SeekBar) findViewById(R.id.seekBarVolume)).getProgress();

                // Metadata errors are caught here so that one bad field does not stop the
                // conversion from being queued.
                try {
                    chosenFormat.tagMode = metadataEnabled;
                    EditText textTitle = (EditText) findViewById(R.id.editTextMetdataTitle);
                    if (!batchMode) {
                        chosenFormat.title = textTitle.getText().toString();
                    }
                    chosenFormat.genre = genreSpinner.getSelectedItem().toString();
                    chosenFormat.album = ((EditText) findViewById(R.id.editTextMetdataAlbum)).getText().toString();
                    if (!batchMode) {
                        chosenFormat.track = ((EditText) findViewById(R.id.editTextMetdataTrack)).getText().toString();
                        chosenFormat.coverPath = coverPath;
                    }
                    chosenFormat.artist = ((EditText) findViewById(R.id.editTextMetdataArtist)).getText().toString();
                    chosenFormat.date = ((EditText) findViewById(R.id.editTextMetdataYear)).getText().toString();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            // The remove-original checkbox applies in both modes.
            chosenFormat.deleteOriginal = ((CheckBox) findViewById(R.id.checkBoxRemove)).isChecked();
            if (batchMode) {
                chosenFormat.startTime = 0;
                chosenFormat.endTime = 0;
                chosenFormat.batchMode = true;
                Intent data = new Intent();
                data.putExtra("conversionEntryFormat", chosenFormat);
                setResult(RESULT_OK, data);
            } else {
                // Trim times come from the trimmer only when the switch is on and the trimmer
                // exists; otherwise start and end are both 0.
                if (((Switch) findViewById(R.id.switchTrimmer)).isChecked()) {
                    if (trimmer != null) {
                        trimmer.pausePlayback();
                        chosenFormat.startTime = trimmer.startMs;
                        chosenFormat.endTime = trimmer.endMs;
                    } else {
                        chosenFormat.startTime = 0;
                        chosenFormat.endTime = 0;
                    }
                } else {
                    chosenFormat.startTime = 0;
                    chosenFormat.endTime = 0;
                }
                // Copies the probed details into MediaFileInfo. This uses mediaRetriever, which is
                // set only in single mode for a file that passed the size check.
                details.videoInfo = this.mediaRetriever.videoInfo;
                details.filePath = this.mediaRetriever.filePath;
                details.audioInfo = this.mediaRetriever.audioInfo;
                details.audioBitrate = this.mediaRetriever.audioBitrate;
                details.channels = this.mediaRetriever.channels;
                details.sampleRate = this.mediaRetriever.sampleRate;
                details.bitrate = this.mediaRetriever.bitrate;
                details.audioCodec = this.mediaRetriever.audioCodec;
                details.videoCodec = this.mediaRetriever.videoCodec;
                details.creationTime = this.mediaRetriever.creationTime;
                details.duration = this.mediaRetriever.duration;
                details.frameRate = this.mediaRetriever.frameRate;
                details.filePath = this.mediaRetriever.filePath;
                details.format = this.mediaRetriever.format;
                details.resolution = this.mediaRetriever.resolution;
                ConversionEntry entry = new ConversionEntry(details, chosenFormat, getApplicationContext());
                if (ConverterState.listAdapter != null) {
                    ConverterState.listAdapter.add(entry);
                }
            }
            finish();
        } catch (Exception e) {
            Utils.showErrorDialog(this, getString(R.string.general_error));
        }
    }

    /**
     * Draws codec rows with a name, a description and an icon. The same position indexes
     * audioFormats, codecDescriptions and codecIcons, so the two arrays must follow the order of
     * audioFormats and be at least as long.
     */
    public final class CodecAdapter extends ArrayAdapter {
        public CodecAdapter(Context context, String[] codecs) {
            super(context, R.layout.row_audio_codec, codecs);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            return buildRow(position, parent);
        }

        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return buildRow(position, parent);
        }

        /**
         * Inflates a new row on every call without reusing convertView; the same layout serves the
         * closed spinner and its drop-down.
         */
        private View buildRow(int position, ViewGroup parent) {
            View row = getLayoutInflater().inflate(R.layout.row_audio_codec, parent, false);
            ((TextView) row.findViewById(R.id.company)).setText((CharSequence) audioOptions.audioFormats.get(position));
            ((TextView) row.findViewById(R.id.sub)).setText(codecDescriptions[position]);
            ((ImageView) row.findViewById(R.id.image)).setImageResource(codecIcons[position]);
            return row;
        }
    }

    /**
     * Rows take their names from getOutputNames on each call, not from the array handed to the
     * constructor, so they follow the catalog's current outputs. Any error leaves that row blank,
     * and every row uses the single icon in presetIcons.
     */
    public final class PresetAdapter extends ArrayAdapter {
        public PresetAdapter(Context context, String[] presetNames) {
            super(context, R.layout.row_audio_preset, presetNames);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            return buildRow(position, parent);
        }

        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return buildRow(position, parent);
        }

        private View buildRow(int position, ViewGroup parent) {
            View row = getLayoutInflater().inflate(R.layout.row_audio_preset, parent, false);
            try {
                ((TextView) row.findViewById(R.id.company)).setText(audioOptions.getOutputNames()[position]);
                ((ImageView) row.findViewById(R.id.image)).setImageResource(presetIcons[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return row;
        }
    }

    /**
     * Parallel to codecDescriptions and to the order of audioFormats: AAC, FLAC, M4A, MP3, MP2,
     * OGG, WAV, WMA.
     */
    int[] codecIcons = new int[]{R.drawable.audio_format_aac, R.drawable.audio_format_flac, R.drawable.audio_format_m4a, R.drawable.audio_format_mp3, R.drawable.audio_format_mp2, R.drawable.audio_format_ogg, R.drawable.audio_format_wav, R.drawable.audio_format_wma};
    String[] codecDescriptions = new String[]{"Advanced Audio Coding", "Free Lossless Audio Codec", "MPEG 4 Audio", "MPEG-1/2 Audio Layer III", "MPEG-1 Audio Layer II", "Open source format", "WAVEform audio format", "Windows Media Audio"};
    int[] presetIcons = new int[]{R.drawable.list24};
}
