/*
 * Backs the game grid: each game gets a cell, and one more cell at the end serves as the action
 * button. In normal mode that last cell opens the add-game screen, and tapping a game opens its
 * boost screen. A long press on a game turns on delete mode through the shared checkClick flag. In
 * delete mode taps toggle each game's isDelete mark, and the last cell becomes a remove button.
 * That button passes each marked item to MemoryHelper.updatedetails with "false", then calls
 * IRefreshCall.onRefresh so the owner can reload. setCheckClick lets the owner leave delete mode
 * again.
 */
package com.misavan.module.speedgame;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavan.R;
import com.misavan.db.MemoryHelper;
import com.misavan.module.speedgame.ui.AccelerateGameActivity;
import com.misavan.module.speedgame.ui.BoostSelectedGameActivity;
import com.misavan.module.speedgame.ui.SelectAddGameActivity;
import com.misavan.module.virus.utils.StaticTools;

import java.io.IOException;
import java.util.List;

public class AccGameAdapter extends BaseAdapter {
    AccelerateGameActivity activity;
    MemoryHelper memoryHelper;
    private List<AcclerateGameItem> list;
    IRefreshCall iRefreshCall;

    /**
     * The list is kept by reference, so isDelete marks set here are made on the caller's own
     * items. If createDatabase throws IOException, the trace is printed and the adapter is still
     * built.
     */
    public AccGameAdapter(AccelerateGameActivity activity, List<AcclerateGameItem> list,IRefreshCall iRefreshCall) {
        this.iRefreshCall = iRefreshCall;
        this.activity = activity;
        this.list = list;
        memoryHelper = new MemoryHelper(activity);
        try {
            memoryHelper.createDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // One extra cell at the end for the add/remove button
    @Override
    public int getCount() {
        return list.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Only game positions, below list.size(), have a backing item; the trailing action cell
        // has none.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    /**
     * Delete-mode flag. A long press sets it, setCheckClick sets it either way, and getView and
     * the row click handlers read it on each bind or tap.
     */
    boolean checkClick;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Rows are recycled, so the ViewHolder kept in the view's tag spares repeated findViewById
        // lookups.
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.item_acclerate_game, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (checkClick) {
            viewHolder.cbDelete.setVisibility(View.VISIBLE);
            // The action cell is the position equal to list.size(); with 3 games getCount() is 4
            // and position 3 is the button.
            if (position == getCount() - 1) {
                viewHolder.ivCircle.setImageResource(R.drawable.add_acc_game1);
                viewHolder.gameName.setText(activity.getResources().getString(R.string.remove_game));
                viewHolder.cbDelete.setVisibility(View.GONE);
                convertView.setOnClickListener(removeGamesListener);
                // A recycled view may still hold a game row's long-click listener, so it is
                // cleared here to stop a long press on the button from acting on a game.
                convertView.setOnLongClickListener(null);
            } else {
                bindGameView(viewHolder, convertView, position);
            }
        } else {
            // Outside delete mode no checkbox is shown; bindGameView only sets their checked
            // state.
            viewHolder.cbDelete.setVisibility(View.GONE);
            if (position == getCount() - 1) {
                viewHolder.ivCircle.setImageResource(R.drawable.add_acc_game);
                viewHolder.gameName.setText(activity.getResources().getString(R.string.add_game));
                viewHolder.cbDelete.setVisibility(View.GONE);
                convertView.setOnClickListener(addGameListener);
                convertView.setOnLongClickListener(null);
            } else {
                bindGameView(viewHolder, convertView, position);
            }
        }
        return convertView;
    }

    private View.OnClickListener addGameListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(activity, SelectAddGameActivity.class);
            // The picker is started and this activity finished, so it is not left behind the
            // picker on the back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            activity.finish();
        }
    };
    private View.OnClickListener removeGamesListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Every item is checked; each one marked isDelete is passed to updatedetails with
            // "false". checkClick is not reset here; onRefresh leaves that to the owner.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).isDelete){
                    memoryHelper.updatedetails(list.get(i),"false");
                }
            }
            iRefreshCall.onRefresh();
        }
    };

    /**
     * New listeners are made on every bind, so each one captures the item and holder of the row as
     * it is now shown.
     */
    private void bindGameView(final ViewHolder viewHolder, View convertView, int position) {
        final AcclerateGameItem acclerateGameItem = list.get(position);
        viewHolder.ivCircle.setImageBitmap(acclerateGameItem.icon);
        // Logging the icon calls toString on it, so each bound item needs a non-null icon.
        Log.d("checkIcon",acclerateGameItem.icon.toString());
        viewHolder.gameName.setText(StaticTools.getAppNameFromPackage(activity, acclerateGameItem.packageName));
        viewHolder.cbDelete.setChecked(acclerateGameItem.isDelete);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In delete mode the tap toggles the checkbox and copies the result into isDelete,
                // so the mark survives when the view is recycled and rebound.
                if (checkClick) {
                    viewHolder.cbDelete.setChecked(!viewHolder.cbDelete.isChecked());
                    acclerateGameItem.isDelete = viewHolder.cbDelete.isChecked();
                } else {
                    Intent intent = new Intent(activity, BoostSelectedGameActivity.class);
                    // The boost screen gets the package name under the extra key "name".
                    intent.putExtra("name", acclerateGameItem.packageName);
                    activity.startActivity(intent);
                }
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // A long press both enters delete mode and marks the pressed game, then rebinds
                // every row to show the checkboxes. Returning false reports the event as not
                // consumed.
                checkClick = true;
                acclerateGameItem.isDelete = true;
                notifyDataSetChanged();
                return false;
            }
        });
    }

    public boolean isCheckClick() {
        return checkClick;
    }

    /**
     * The grid is redrawn at once, so the checkboxes and the add/remove button change together.
     */
    public void setCheckClick(boolean checkClick) {
        this.checkClick = checkClick;
        notifyDataSetChanged();
    }

    static class ViewHolder {
        CheckBox cbDelete;
        ImageView ivCircle;
        TextView gameName;

        ViewHolder(View v) {
            cbDelete = v.findViewById(R.id.cb_delete);
            ivCircle = v.findViewById(R.id.iv_circle);
            gameName = v.findViewById(R.id.game_name);
        }
    }
}
