/*
 * Shows the saved works (Cook entries) in a two-column grid, with an optional full-width native ad
 * row at the top. refreshCooks and onRestart both run LoadCooksTask: queryCooks reads the database
 * on a background thread, drops image paths whose files are gone and writes the changes back
 * through LongPicDao. onPostExecute then refills the shared cooks list on the main thread, toggles
 * the empty view, puts an ad placeholder at index 0, creates the ad loader once and loads the ad
 * when asked. Delete, share and preview clicks all index into that same cooks list.
 */
package com.lordavia.longpic.activitys;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.lordavia.ad.AdManager;
import com.lordavia.ad.base.AdEventListener;
import com.lordavia.ad.loader.NativeAd;
import com.lordavia.core.config.AppConfig;
import com.lordavia.longpic.R;
import com.lordavia.longpic.adapter.CookAdapter;
import com.lordavia.longpic.db.LongPicDao;
import com.lordavia.longpic.entity.Cook;
import com.lordavia.longpic.utils.AsyncTaskUtils;
import com.lordavia.longpic.utils.ScreenUtils;
import com.lordavia.longpic.widget.ConfirmDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 展示所有的作品界面
 */
public class CooksActivity extends BaseActivity {
    /**
     * The adapter is built around this exact list object and is refilled in place. Adapter
     * positions from the click callbacks therefore index it directly, including the ad placeholder
     * at index 0 when ads are on.
     */
    private List<Cook> cooks;
    private LinearLayout emptyView;
    private RecyclerView recyclerView;
    private CookAdapter adapter;
    /**
     * Three gaps of this size are subtracted from the screen width: left edge, between the columns
     * and right edge.
     */
    private int spacingDp = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cooks);
        cooks = new ArrayList<>();

        recyclerView = findViewById(R.id.list);
        emptyView = findViewById(R.id.empty_message);
        adapter = new CookAdapter(CooksActivity.this, cooks);
        // Example: a 1080px screen where 10dp is 30px gives (1080 - 90) / 2 = 495px per cover.
        int coverWidth = (ScreenUtils.getScreenWidth(this) - ScreenUtils.dpToPx(this, spacingDp) * 3) / 2;
        adapter.setCoverWidth(coverWidth);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // ad items span the full row
                return adapter.getViewType(position) == 1 ? 2 : 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);

        // Every callback receives an adapter position and reads cooks.get(position), so it relies
        // on the list and the adapter holding the same items in the same order.
        adapter.setActionListener(new CookAdapter.CookActionListener() {
            @Override
            public void onCoverClick(int position) {
                Cook cook = cooks.get(position);
                Intent intent = new Intent(CooksActivity.this, PicPreviewActivity.class);
                intent.putExtra("_id", cook.getId());
                intent.putExtra("_title", cook.getTitle());
                // The cast requires getPaths to return an actual ArrayList instance; any other
                // List type would throw ClassCastException here.
                intent.putStringArrayListExtra("image_list", (ArrayList<String>) cook.getPaths());
                startActivity(intent);
            }

            @Override
            public void onDeleteClick(int position) {
                CooksActivity.this.confirmDelete(position);
            }

            @Override
            public void onShareClick(int position) {

                CooksActivity.this.shareCook(position);
            }
        });

        // The first load passes showAd true, so the ad is requested as soon as the list is shown.
        refreshCooks();
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * The position is captured when the dialog opens and is only read on OK; cancelling just
     * closes the dialog.
     */
    private void confirmDelete(final int position){
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setTitle(getString(R.string.delete));
        dialog.setMessage(getString(R.string.dialog_text_delete));
        dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Cook cook = cooks.get(position);
                // Deletion is by the cook's database id, and refreshCooks then rebuilds the whole
                // list, ad request included.
                LongPicDao.getInstance(CooksActivity.this).deleteCook(cook.getId());
                refreshCooks();
            }
        });
        dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.show();
    }

    /**
     * Only the first image of a work is shared, and a work with no paths does nothing.
     */
    private void shareCook(int position){
        Cook cook = cooks.get(position);
        List<String> paths = cook.getPaths();
        if (paths.isEmpty()) {
            return;
        }
        File imgFile = new File(paths.get(0));
        Uri uri = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                ? FileProvider.getUriForFile(this, "com.lordavia.cookingdiary.cn.fileprovider", imgFile)
                : Uri.fromFile(imgFile);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/jpg");
        // This lets the receiving app read the content URI without holding storage permission.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
    }

    /**
     * Returning to this screen, for example from the preview, reloads the list so deleted or
     * changed works show up. It passes false, so no new ad load is started.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        loadCooks(false);
    }

    private void loadCooks(boolean showAd) {
        AsyncTaskUtils.executeTask(new LoadCooksTask(showAd));
    }

    private void refreshCooks(){
        loadCooks(true);
    }

    /**
     * doInBackground runs the database and file checks off the main thread. onPostExecute touches
     * the views and the shared list on the main thread.
     */
    private final class LoadCooksTask extends AsyncTask<Void, Void, List<Cook>> {
        private boolean showAd = false;

        LoadCooksTask(boolean showAd) {
            this.showAd = showAd;
        }

        @Override
        protected List<Cook> doInBackground(Void... params) {
            return queryCooks();
        }

        @Override
        protected void onPostExecute(List<Cook> result) {
            super.onPostExecute(result);
            // Refills the field list here on the main thread, before the ad row is added.
            cooks.clear();
            if (result != null) {
                cooks.addAll(result);
            }
            // Pointing result at the field means the ad placeholder below goes into the adapter's
            // own list. setItems therefore receives that same list object.
            result = cooks;
            if(cooks.isEmpty()){
                emptyView.setVisibility(View.VISIBLE);
            }
            else{
                emptyView.setVisibility(View.GONE);
            }

            AdManager adManager = AdManager.getInstance();
            // The placeholder is added only when ads are enabled and at least one ad is
            // configured. When it is added, real works start at index 1.
            if(adManager.isAdEnabled() && adManager.getAdCount() != 0) {
                Cook cook = new Cook();
                cook.setAdName("_AD_1");
                cook.setAd(true);
                result.add(0, cook);
            }

            adapter.setItems(result);
            adapter.notifyDataSetChanged();

            // The loader is stored on the adapter, so it is created only on the first load and
            // reused by every later reload.
            NativeAd loader = adapter.getAd();
            if(adapter.getAd() == null) {
                // The network is chosen by the AppConfig flags in order: facebook, xiaomi, qq, and
                // otherwise the platform name from the ad settings. Each named network's config
                // supplies an "item_list" value for createNativeAd.
                if (AppConfig.getInstance().isFacebook()) {
                    String itemList = adManager.getAdConfig("facebook").getString("item_list");
                    loader = adManager.createNativeAd("facebook", CooksActivity.this,itemList);
                } else if (AppConfig.getInstance().isXiaomi()) {
                    String itemList = adManager.getAdConfig("xiaomi").getString("item_list");
                    loader = adManager.createNativeAd("xiaomi", CooksActivity.this,itemList);
                } else if (AppConfig.getInstance().isQq()) {
                    String itemList = adManager.getAdConfig("qq").getString("item_list");
                    loader = adManager.createNativeAd("qq", CooksActivity.this,itemList);
                } else {
                    String itemList = adManager.getSettings().getPlatformName();
                    loader = adManager.createNativeAd(CooksActivity.this,itemList);
                }
                adapter.setAd(loader);
            }
            // Any exception from loading the ad is only logged, so the list stays usable without
            // the ad.
            if(showAd) {
                try {
                    loader.loadAd(recyclerView, 1);
                    loader.setAdListener(new AdEventListener.Callback() {});
                } catch (Exception e) {
                    Log.e("CooksActivity", String.valueOf(e.getMessage()));
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The ad loader is released before the activity is torn down.
        if(adapter!=null&&adapter.getAd()!=null) {
            adapter.getAd().release();
        }
        super.onDestroy();
    }

    /**
     * Runs on the background thread. For each work it removes paths whose file no longer exists. A
     * work left with no paths is deleted, and a work that lost some paths is updated. The list is
     * then re-read from the database.
     */
    private List<Cook> queryCooks() {
        List<Cook> cooks = LongPicDao.getInstance(this).getCooks();
        List<Cook> brokenCooks = new ArrayList<>();
        if (cooks != null && cooks.size() > 0) {
            for (Cook cook : cooks) {
                List<String> paths = cook.getPaths();
                // Example: with paths [a, b, c] and b missing, i = 1 removes b, and i-- makes the
                // next check look at index 1 again, which is now c. The result is [a, c].
                for (int i = 0; i < paths.size(); i++) {
                    File file = new File(paths.get(i));
                    if (!file.exists()) {
                        paths.remove(i);
                        i--;
                        // The cook is added once for every missing file, so updateCook can run
                        // several times for the same work.
                        brokenCooks.add(cook);
                    }
                }
                if (paths.isEmpty()) {
                    LongPicDao.getInstance(this).deleteCook(cook.getId());
                    // The enhanced for loop keeps iterating the list it started with, so this
                    // reassignment does not change which works are visited in this pass.
                    cooks = LongPicDao.getInstance(this).getCooks();
                }
            }
        }
        // Writes the trimmed path lists back, then re-reads the works so the returned entries
        // match what is now stored.
        if(!brokenCooks.isEmpty()){
            for (Cook cook:brokenCooks){
                LongPicDao.getInstance(this).updateCook(cook);
            }
            cooks = LongPicDao.getInstance(this).getCooks();
        }
        // A new list; onPostExecute copies it into the field in place, because the adapter was built
        // around that same list object.
        return cooks;
    }


}
