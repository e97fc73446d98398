/*
 * Asks for a playlist URL and a type choice, then hands both back to the caller as the activity
 * result. A valid URL finishes with RESULT_OK and an intent holding "FileUrl" and a boolean
 * "FileType", which is true when the M3U radio button is checked. An invalid URL shows a toast and
 * clears the field, so the user stays on the screen.
 */
package com.zenteria.android.tv3lpc;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

public class ActivityOpenFile extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_file);

        final EditText urlText = (EditText)findViewById(R.id.UrlTxt);
        Button openBtn = (Button)findViewById(R.id.btnOpen);

        final RadioButton m3uRadio = (RadioButton)findViewById(R.id.btnM3u);
        final RadioButton tvRadio = (RadioButton)findViewById(R.id.btnTV);

        // The isRTL lookup is wrapped so that a missing boolean resource is only logged instead of
        // failing onCreate; in right-to-left layouts the radio labels are aligned to the end edge.
        try
        {
            if(getResources().getBoolean(R.bool.isRTL))
            {
                m3uRadio.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                tvRadio.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            }
        }
        catch (Exception ex)
        {
            Log.e("ActivityOpenFile", ex.toString());
        }

        openBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(URLUtil.isValidUrl(urlText.getText().toString()))
                {
                    // The target class in this intent is not used to start anything; setResult
                    // only carries the extras back to whichever activity started this one.
                    Intent returnIntent = new Intent(getApplicationContext(), ChannelsActivity.class);
                    returnIntent.putExtra("FileUrl", urlText.getText().toString());
                    returnIntent.putExtra("FileType", m3uRadio.isChecked());
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }
                else
                {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.InvalidUrl), Toast.LENGTH_SHORT).show();
                    urlText.setText(null);
                }
            }
        });
    }

}
