/*
 * Shows a promo-code screen with three buttons. The first opens an email compose intent asking for
 * a code, and falls back to a web page chooser when no app accepts it. The second checks the typed
 * code; on a match it stores the code in the "PromoCode" preferences and finishes with RESULT_OK.
 * The third closes the screen without setting a result.
 */
package com.zenteria.android.tv3lpc;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class ActivationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activation);

        final EditText promoCodeText = (EditText)findViewById(R.id.TxtPromoCode);
        Button reqCodeBtn = (Button)findViewById(R.id.ReqCode);
        Button okBtn = (Button)findViewById(R.id.BtnOK);
        Button cancelBtn = (Button)findViewById(R.id.BtnCancel);

        reqCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(Intent.ACTION_SEND);
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@vendor.example"});
                i.putExtra(Intent.EXTRA_SUBJECT,
                        getString(R.string.MsgTitle));
                i.putExtra(Intent.EXTRA_TEXT, getString(R.string.MsgContent));

                // The message/rfc822 type narrows the chooser to apps that handle email messages.
                i.setType("message/rfc822");

                // startActivity throws when no installed app accepts the send intent; the catch
                // then offers the web page through a chooser instead.
                try {
                    startActivity(i);
                }
                catch (Exception e) {
                    Log.e("Send Email", e.toString());
                    Intent intent =
                            new Intent("android.intent.action.VIEW",
                                    Uri.parse("https://vendor.example/app.html"));
                    startActivity(Intent.createChooser(intent,
                            getString(R.string.OpenURL)));
                }

            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exact match with the fixed code literal is accepted, so surrounding
                // spaces or any other text fall through to the toast.
                if(promoCodeText.getText().toString().equals("301"))
                {
                    SharedPreferences preferences = getSharedPreferences("PromoCode", MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("PromoCode", promoCodeText.getText().toString());
                    // apply() updates the in-memory preferences at once and writes to disk in the
                    // background, so readers see the code immediately.
                    editor.apply();

                    // RESULT_OK is set only on this path; cancel or back finishes with the default
                    // RESULT_CANCELED.
                    setResult(RESULT_OK);
                    finish();
                }
                else
                {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.InvalidCode), Toast.LENGTH_SHORT).show();
                }
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
