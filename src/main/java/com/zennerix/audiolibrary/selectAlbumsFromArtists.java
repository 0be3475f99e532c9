/*
 * Hosts a single tab whose content is selectAlbumActivity, limited to the artist in the
 * "artistname" extra when that name is non-empty. onCreate stores this activity in
 * AudioSelection.selectedAlbums, builds the tab, and turns the tab titles white. styleTabs keeps
 * tab backgrounds in step with the selection: it runs on every tab change and once after the first
 * tab is selected.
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

public class selectAlbumsFromArtists extends TabActivity {

    TabHost tabHost;

    /**
     * Gives the selected tab the selected background and every other tab the unselected one, so it
     * only has an effect after tabs have been added.
     */
    protected final void styleTabs() {
        // Highlight the selected tab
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

        // Assign static variable, Save current object state
        AudioSelection.selectedAlbums = this;

        this.tabHost = this.getTabHost();
        Intent intent;

        // Get bundle extras
        Bundle extras = getIntent().getExtras();

        // With no artist given, the title reads "Albums From " with nothing after it, and state
        // stays 0.
        String artistName = "";
        int state = 0;

        // Get extras from bundle
        if (extras != null) {
            // The two-argument getString returns "" when the key is absent.
            artistName = extras.getString("artistname", "");
            if (artistName != null && artistName.length() > 0) {
                state = 1;
            }
        }

        // Get album list by artist
        intent = new Intent().setClass(this, selectAlbumActivity.class);

        // The artist is forwarded only when non-empty; otherwise the child screen lists all
        // albums.
        if (state == 1)
            intent.putExtra("artistname", artistName);

        TabSpec spec1 = tabHost.newTabSpec("Albums From " + artistName);
        spec1.setContent(intent);
        spec1.setIndicator("Albums From " + artistName);
        tabHost.addTab(spec1);

        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            // android.R.id.title is the title TextView inside the default tab indicator.
            TextView tv = tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
            tv.setTextColor(Color.WHITE);
        }

        // On change listener for tabs
        tabHost.setOnTabChangedListener(new OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                styleTabs();
            }
        });

        tabHost.setCurrentTab(0);

        // Called directly so that the first selection is styled whether or not the change listener
        // fired for it.
        this.styleTabs();
    }
}
