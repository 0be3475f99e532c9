/*
 * Top-level picker with two tabs: Albums, which opens selectAlbumActivity with no extras and so
 * lists every album, and Artists, which opens selectArtistActivity. After adding the tabs it
 * stores itself in AudioSelection.selectedAudio and turns the tab titles white. styleTabs resets
 * tab backgrounds on each change and once at startup.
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

import unnamed.AudioSelection;
import unnamed.ResourceIds.DrawableIds;

public class selectAudio extends TabActivity {
	
    TabHost tabHost;
    public int defaultTab = 11;

	/**
	 * Gives the selected child the selected background and every other child the unselected one.
	 */
	protected final void styleTabs() {
        // Highlight the selected tab
        for (int i = 0; i < this.tabHost.getTabWidget().getChildCount(); i++) {
            if (this.tabHost.getTabWidget().getChildAt(i).isSelected()) {
                tabHost.getTabWidget().getChildAt(i).setBackgroundResource(DrawableIds.tabSelected);
            } else {
                tabHost.getTabWidget().getChildAt(i).setBackgroundResource(DrawableIds.tabUnselected);
            }

        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get tab host
        this.tabHost = this.getTabHost();
        Intent intent;

        // Intent for album list
        intent = new Intent().setClass(this, selectAlbumActivity.class);

        // No extras are set, so the album screen stays in all-albums mode.
        TabSpec spec1 = tabHost.newTabSpec("Albums");
        spec1.setContent(intent);
        spec1.setIndicator("Albums");
        tabHost.addTab(spec1);
        
        // Intent for Artist list
        intent = new Intent().setClass(this, selectArtistActivity.class);
        TabSpec spec3 = tabHost.newTabSpec("Artists");
        spec3.setContent(intent);
        spec3.setIndicator("Artists");
        tabHost.addTab(spec3);

        // Save current object state
        AudioSelection.selectedAudio = this;

        // Make tab titles white
        for (int i = 0; i < this.tabHost.getTabWidget().getChildCount(); i++) {
            // Turns the default indicator's title text white.
            TextView tv = (TextView) this.tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
            tv.setTextColor(Color.WHITE);
        }

        // On change listener for tabs
        this.tabHost.setOnTabChangedListener(new OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                styleTabs();         
            }
        });

        // Albums is tab 0, so it is shown first.
        tabHost.setCurrentTab(0);
        
        // Styles the initial selection directly, without relying on the change listener.
        this.styleTabs();
    }

}
