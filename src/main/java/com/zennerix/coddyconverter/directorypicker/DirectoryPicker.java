package com.zennerix.coddyconverter.directorypicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zennerix.coddyconverter.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Lets the user walk the folders from external storage down and returns the folder shown as
 * extra "chosenDir" with RESULT_OK. Back leaves with RESULT_CANCELED.
 */
public class DirectoryPicker extends Activity {
    File dir;
    ArrayList<String> folders = new ArrayList<String>();
    ArrayAdapter adapter;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.directory_picker);
        adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, folders);
        ListView list = (ListView) findViewById(R.id.listDirectories);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                show(new File(dir, folders.get(position)));
            }
        });
        show(Environment.getExternalStorageDirectory());
    }

    // A folder that cannot be read lists nothing.
    void show(File folder) {
        dir = folder;
        ((TextView) findViewById(R.id.textDirectory)).setText(dir.getPath());
        folders.clear();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    folders.add(f.getName());
                }
            }
        }
        Collections.sort(folders);
        adapter.notifyDataSetChanged();
    }

    public void clickUp(View v) {
        if (dir.getParentFile() != null) {
            show(dir.getParentFile());
        }
    }

    public void clickChoose(View v) {
        Intent data = new Intent();
        data.putExtra("chosenDir", dir.getPath());
        setResult(RESULT_OK, data);
        finish();
    }
}
