package com.zenteria.android.tv3lpc.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zenteria.android.tv3lpc.R;
import com.zenteria.android.tv3lpc.streams.StreamItem;

import java.util.List;

/**
 * Dialog listing a channel's streams with the current one marked. Choosing one reports its position
 * and closes the dialog.
 */
public class EpisodeChooser {

    public interface OnEpisodeSelectedListener {
        void onEpisodeSelected(int position);
    }

    private final AlertDialog.Builder builder;

    public EpisodeChooser(Context context) {
        builder = new AlertDialog.Builder(context).setTitle(R.string.ChooseStream);
    }

    public void setEpisodes(List<StreamItem> episodes, int current, final OnEpisodeSelectedListener listener) {
        String[] titles = new String[episodes.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = episodes.get(i).getTitle();
        }
        builder.setSingleChoiceItems(titles, current, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onEpisodeSelected(which);
                dialog.dismiss();
            }
        });
    }

    public void show() {
        builder.show();
    }
}
