/*
 * Lists saved long-picture drafts in a two-column grid. From it the user can open a draft in
 * MakerActivity, delete one draft or clear them all, and when ads are on a native ad sits at the
 * head of the list. Every change goes through loadDrafts, which reads the database on a worker
 * thread. Then, on the main thread, it refills the drafts list the adapter shares, toggles the
 * empty view and the delete-all button, and builds and loads an ad loader for the current ad
 * channel. Deletions write to the database first and then reload, and onRestart also reloads, so
 * changes made elsewhere show up on return.
 */
package com.lordavia.longpic.activitys;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lordavia.ad.AdManager;
import com.lordavia.ad.loader.BaseAd;
import com.lordavia.ad.loader.NativeAd;
import com.lordavia.core.config.AppConfig;
import com.lordavia.longpic.R;
import com.lordavia.longpic.adapter.DraftAdapter;
import com.lordavia.longpic.db.LongPicDao;
import com.lordavia.longpic.entity.LongBean;
import com.lordavia.longpic.utils.AsyncTaskUtils;
import com.lordavia.longpic.utils.ScreenUtils;
import com.lordavia.longpic.widget.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

public class DraftListActivity extends BaseActivity {

    private RecyclerView recyclerView;
    /**
     * Shared by reference with the adapter. After each load it holds the drafts plus, when ads are
     * on, an ad placeholder at index 0, so adapter positions index this list directly.
     */
    private List<LongBean> drafts;
    private DraftAdapter adapter;
    private ImageView deleteButton;
    private LinearLayout emptyView;
    /**
     * Gap in dp used for the grid's three gutters when sizing covers.
     */
    private int itemSpacing = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draft_list);

        recyclerView = findViewById(R.id.list);
        deleteButton = findViewById(R.id.delete);
        emptyView = findViewById(R.id.empty_message);
        drafts = new ArrayList<>();
        adapter = new DraftAdapter(this, drafts);
        // Two cards and three gutters (left, middle, right) fill the screen width; e.g. a 1080 px
        // screen at 3x density makes 10 dp = 30 px, so (1080 - 90) / 2 = 495 px per cover.
        int cardWidth = (ScreenUtils.getScreenWidth(this) - ScreenUtils.dpToPx(this, itemSpacing) * 3) / 2;
        adapter.setCoverWidth(cardWidth);
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Items of view type 1 take both spans, a full row; all others take one column.
                return adapter.getViewType(position) == 1 ? 2 : 1;
            }
        });
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        // Called before the listener below is set; results are posted to the main thread, so they
        // arrive only after onCreate has returned.
        loadDrafts();
        adapter.setActionListener(new DraftAdapter.DraftActionListener() {
            @Override
            public void onDeleteClick(int position) {
                showDeleteDialog(position);
            }

            @Override
            public void onCoverClick(int position) {
                Intent intent = new Intent(DraftListActivity.this, MakerActivity.class);
                // Passing the draft id makes MakerActivity load that draft instead of starting a
                // new picture.
                intent.putExtra("_id", drafts.get(position).getId());
                startActivity(intent);
            }
        });
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClearDialog();
            }
        });
    }


    private void showDeleteDialog(final int position){
        ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setCancelable(true);
        confirmDialog.setCanceledOnTouchOutside(true);
        confirmDialog.setTitle(getString(R.string.delete));
        confirmDialog.setMessage(getString(R.string.dialog_text_delete));
        confirmDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Looked up when OK is pressed; the index counts the ad placeholder at the head
                // too, just as the adapter's positions do.
                LongBean longBean = drafts.get(position);
                LongPicDao.getInstance(DraftListActivity.this).deleteDraft(longBean.getId());
                // Reloading rebuilds the list and the ad from the database rather than removing
                // one item locally.
                loadDrafts();
            }
        });
        confirmDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        confirmDialog.show();
    }

    private void showClearDialog(){
        ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setCancelable(true);
        confirmDialog.setCanceledOnTouchOutside(true);
        confirmDialog.setTitle(android.R.string.dialog_alert_title);
        confirmDialog.setMessage(getString(R.string.msg_clear_draft));
        confirmDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Removes every draft; the reload then shows the empty view and hides the
                // delete-all button.
                LongPicDao.getInstance(DraftListActivity.this).deleteAllDrafts();
                loadDrafts();
            }
        });
        confirmDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        confirmDialog.show();
    }


    private void loadDrafts() {
        AsyncTaskUtils.executeTask(new AsyncTask<Object, Integer, List<LongBean>>() {
            @Override
            protected List<LongBean> doInBackground(Object... params) {
                return queryInBackground(params);
            }

            @Override
            protected void onPostExecute(List<LongBean> longBeans) {
                showResult(longBeans);
            }

            // Runs on the worker thread and only reads the database; the shared drafts list, which
            // the adapter reads, is refilled in showResult on the main thread.
            protected List<LongBean> queryInBackground(Object... params) {
                return queryDrafts();
            }

            protected void showResult(List<LongBean> longBeans) {
                super.onPostExecute(longBeans);
                drafts.clear();
                drafts.addAll(longBeans);
                // From here longBeans and drafts are the same list, so the placeholder added below
                // also lands in drafts.
                longBeans = drafts;
                // Emptiness is tested before the ad placeholder is added, so an ad alone never
                // hides the empty view.
                if (drafts.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                    deleteButton.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.VISIBLE);
                }
                final AdManager adManager = AdManager.getInstance();
                // Insert an ad placeholder at the top of the list
                if (adManager.isAdEnabled() && adManager.getNativeAdCount() != 0) {
                    // A blank bean flagged as an ad stands in the list for the ad row.
                    LongBean adBean = new LongBean();
                    adBean.setAdName("_AD_1");
                    adBean.setAd(true);
                    longBeans.add(0, adBean);
                }
                // The adapter gets the same list instance it was built with, and the whole grid is
                // then redrawn.
                adapter.setItems(longBeans);
                adapter.notifyDataSetChanged();

                NativeAd loader;
                int spanCount = 1;
                // The ad channel picks the loader: facebook, xiaomi, qq, else the default config.
                // Only the facebook branch changes spanCount, to 3, which is passed to loadAd.
                if (AppConfig.getInstance().isFacebook()) {
                    String unitId = AdManager.getInstance().getConfig("facebook").getUnitId("item_list");
                    loader = adManager.createNativeAd("facebook", DraftListActivity.this, unitId);
                    spanCount = 3;
                } else if (AppConfig.getInstance().isXiaomi()) {
                    String unitId = AdManager.getInstance().getConfig("xiaomi").getUnitId("item_list");
                    loader = adManager.createNativeAd("xiaomi", DraftListActivity.this, unitId);
                } else if (AppConfig.getInstance().isQq()) {
                    String unitId = AdManager.getInstance().getConfig("qq").getUnitId("item_list");
                    loader = adManager.createNativeAd("qq", DraftListActivity.this, unitId);
                } else {
                    String unitId = adManager.getDefaultConfig().getDefaultUnitId();
                    loader = adManager.createDefaultNativeAd(DraftListActivity.this, unitId);
                }
                // Handing the loader to the adapter lets onDestroy reach it through
                // adapter.getAd() to release it.
                adapter.setAd(loader);
                // Failures while loading are only logged, so the list stays usable without an ad.
                try {
                    loader.loadAd(recyclerView, spanCount);
                    loader.setAdListener(new BaseAd.AdListener() {
                    });
                } catch (Exception e) {
                    Log.e("DraftListActivity", String.valueOf(e.getMessage()));
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Releases the loader the adapter holds at this point, the one set by the latest load.
        if (adapter != null && adapter.getAd() != null) {
            adapter.getAd().release();
        }
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Reload on return so drafts changed or deleted in MakerActivity are reflected.
        loadDrafts();
    }

    private List<LongBean> queryDrafts() {
        // A new list; showResult copies it into the field in place, because the adapter was given
        // that same list in onCreate.
        return LongPicDao.getInstance(DraftListActivity.this).getDrafts();
    }
}
