/*
 * Hosts one tab showing selectTrackFromAlbum for the album picked in selectAlbumActivity. onCreate
 * reads the mAlbum, mArtist, mCoverPath and mAlbumID extras and forwards all four only when the
 * artist is non-empty; the mPic cover bytes are not read here. The tab is titled "Tracks From "
 * plus the album name, its title text is white, and styleTabs updates tab backgrounds on change
 * and once at startup.
 */
package com.zennerix.audiolibrary;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import unnamed.ResourceIds.DrawableIds;

public class selectTacksTab extends TabActivity {

    TabHost tabHost;

    /**
     * Gives the selected tab the selected background and every other tab the unselected one.
     */
    protected final void styleTabs() {
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            if (tabHost.getTabWidget().getChildAt(i).isSelected())
                tabHost.getTabWidget().getChildAt(i).setBackgroundResource(DrawableIds.tabSelected);
            else
                tabHost.getTabWidget().getChildAt(i).setBackgroundResource(DrawableIds.tabUnselected);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get tab host
        this.tabHost = getTabHost();

        // Initialize variables
        Intent intent;
        // The empty default keeps the title as "Tracks From " when the intent has no extras.
        String mAlbum = "";
        String mArtist = null;
        String mCoverPath = null;
        String mAlbumID = null;
        int state = 0;

        // Get passed variables
        Bundle extras = getIntent().getExtras();

        // Get extra data from bundle
        if (extras != null) {
            mAlbum = this.getIntent().getStringExtra("mAlbum");
            mArtist = this.getIntent().getStringExtra("mArtist");
            mCoverPath = this.getIntent().getStringExtra("mCoverPath");
            mAlbumID = this.getIntent().getStringExtra("mAlbumID");
            // State 1 requires a non-empty artist; without one the child intent gets no extras at
            // all.
            if (mArtist != null && mArtist.length() > 0)
                state = 1;
        }

        // Get track list for album
        intent = new Intent().setClass(this, selectTrackFromAlbum.class);
        // The four extras are forwarded together under the same condition, keeping the names that
        // selectAlbumActivity used.
        if (state == 1) {
            intent.putExtra("mAlbum", mAlbum);
        }
        if (state == 1) {
            intent.putExtra("mArtist", mArtist);
        }
        if (state == 1) {
            intent.putExtra("mCoverPath", mCoverPath);
        }
        if (state == 1) {
            intent.putExtra("mAlbumID", mAlbumID);
        }

        TabSpec spec1;
        spec1 = tabHost.newTabSpec("Tracks From " + mAlbum);
        spec1.setContent(intent);
        spec1.setIndicator("Tracks From " + mAlbum);
        tabHost.addTab(spec1);

        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            // android.R.id.title is the default indicator's title TextView.
            TextView tv = tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
            tv.setTextColor(Color.WHITE);
        }

        tabHost.setOnTabChangedListener(new OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                styleTabs();
            }
        });
        tabHost.setCurrentTab(0);

        // Styles the first tab directly, without relying on the change listener.
        this.styleTabs();
    }
}
