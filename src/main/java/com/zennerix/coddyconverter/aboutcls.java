/*
 * Shows the about screen from the about layout and opens an external home page when its button's
 * click handler runs.
 */
package com.zennerix.coddyconverter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

public class aboutcls extends Activity {




    /**
     * Hands an ACTION_VIEW intent to whichever installed app handles web links.
     */
    public void visithome(View view){
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.homepage.example")));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.about);



    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
