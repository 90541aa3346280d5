/*
 * Lists installed apps not yet marked as games, so the user can add them to the booster. onCreate
 * makes sure the MemoryHelper database holds the app list, loads it and keeps only unchecked
 * items. The adapter receives list, while the click handler walks acclerateGameItems, which after
 * addAll holds the same item objects. Pressing the add button saves each item whose isChecked is
 * true as "true" and returns to AccelerateGameActivity.
 */
package com.misavan.module.speedgame.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.misavan.R;
import com.misavan.db.MemoryHelper;
import com.misavan.module.speedgame.AcclerateGameItem;
import com.misavan.module.speedgame.SelectAddGameAdapter;
import com.misavan.module.speedgame.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SelectAddGameActivity extends AppCompatActivity {
   List<AcclerateGameItem> acclerateGameItems = new ArrayList<>();
   RecyclerView recyclerView;
   SelectAddGameAdapter selectAddGameAdapter;
   ImageView ivBack;
   FrameLayout flAddGame;
   TextView btnAddGame;
   ProgressBar loading;
   MemoryHelper memoryHelper;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_select_add_game);
      ivBack = findViewById(R.id.iv_back);
      flAddGame = findViewById(R.id.ll_view_clean);
      btnAddGame = findViewById(R.id.tv_delete);
      loading = findViewById(R.id.loading);
      recyclerView = findViewById(R.id.recycler_view);
      recyclerView.setLayoutManager(new LinearLayoutManager(this));
      this.memoryHelper = new MemoryHelper(this);
      try {
         this.memoryHelper.createDatabase();
      } catch (IOException e) {
         e.printStackTrace();
      }
      // Apps are inserted only when checkData is false; this screen runs no timed rebuild.
      if (!this.memoryHelper.checkData()) {
         Utils utils = new Utils();
          this.memoryHelper.insertAddGame(utils.getAllApps(this));
      }
      acclerateGameItems = this.memoryHelper.getListAppGame(this);
      List<AcclerateGameItem> list = new ArrayList<>();
      for (int i= 0; i < acclerateGameItems.size(); i++) {
         if (acclerateGameItems.get(i).isChecked == false) {
            list.add(acclerateGameItems.get(i));
         }
      }
      // Refilling from list makes acclerateGameItems hold the same objects the adapter shows; the
      // click handler reads isChecked from them.
      acclerateGameItems.clear();
      acclerateGameItems.addAll(list);
      selectAddGameAdapter = new SelectAddGameAdapter(this,list);
      recyclerView.setAdapter(selectAddGameAdapter);
      flAddGame.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // The loop ends only at the size check, which navigates away. Every item checked at
            // that moment is saved as "true" first; with none checked, it just navigates.
            int i = 0;
            while(true){
               if(i >= acclerateGameItems.size()) {
                  Intent intent = new Intent(SelectAddGameActivity.this,AccelerateGameActivity.class);
                  intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                          | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                  startActivity(intent);
                  finish();
                  return;
               }
               if (acclerateGameItems.get(i).isChecked == true) {
                  memoryHelper.updatedetails(acclerateGameItems.get(i),"true");
               }
               i++;
            }}
      });
      ivBack.setOnClickListener(view -> onBackPressed());
   }

   @Override
   public void onBackPressed() {
      // Back also returns to AccelerateGameActivity but saves no checks.
      Intent intent = new Intent(this,AccelerateGameActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
              | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      startActivity(intent);
      finish();
      super.onBackPressed();
   }
}
