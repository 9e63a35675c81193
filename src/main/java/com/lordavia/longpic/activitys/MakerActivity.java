/*
 * Hosts the long-picture editor and swaps its screens in one container: the editor, a template
 * child list, a photo picker/camera screen and a photo edit screen. onCreate chooses template and
 * item layouts, either from intent extras for a new picture or from the first item of a saved
 * draft when an "_id" extra is given. It then builds the fragments and shows the editor.
 * showFragment adds each fragment on first display and afterwards only hides and shows it. Other
 * screens reach the editor through the public pass-through methods, a photo can be cropped with
 * UCrop before it goes to the editor, and Back steps from a sub-screen to the editor before asking
 * to exit.
 */
package com.lordavia.longpic.activitys;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.lordavia.longpic.R;
import com.lordavia.longpic.db.LongPicDao;
import com.lordavia.longpic.make.CameraFragment;
import com.lordavia.longpic.make.MakeFragment;
import com.lordavia.longpic.make.PickerFragment;
import com.lordavia.longpic.make.SaveDialogFragment;
import com.lordavia.longpic.make.TemplateChildFragment;
import com.lordavia.longpic.entity.LongBean;
import com.lordavia.longpic.entity.LongPicItem;
import com.lordavia.longpic.utils.ActivityStack;
import com.lordavia.longpic.widget.ConfirmDialog;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class MakerActivity extends BaseActivity {
    private MakeFragment makeFragment;
    /**
     * The fragment last shown by showFragment; it is hidden whenever another is shown.
     */
    private Fragment currentFragment;
    /**
     * Set only by showEditFragment, so it is null until then, which onBackPressed checks.
     */
    private PickerFragment editFragment;
    private TemplateChildFragment templateChildFragment;
    private CameraFragment pickerFragment;
    private SaveDialogFragment saveDialog;
    /**
     * Parts of the crop aspect ratio, read from CROP_X and CROP_Y, 1:1 by default.
     */
    private int cropY, cropX;
    // 图片选择配置

    private boolean showCamera;         // 是显示拍照按钮
    private boolean openCamera;         // 是直接打开相机
    // 单选和多选
    private int maxCount = 1;
    private boolean selectionOnly = false;
    // 列数
    private int columnCount = 3;
    private ArrayList<String> originalPhotos = null;

    private boolean openCrop = false;

    static {
        // Runs once when the class loads; if the native library cannot be loaded, the class fails
        // to initialise.
        System.loadLibrary("NativeImageProcessor");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fragments are built anew below, so saved ones are not restored on a recreate.
        super.onCreate(null);
        // Registered in the shared activity stack here and removed again in onDestroy.
        ActivityStack.getInstance().add(this);
        setContentView(R.layout.activity_maker);
        // -1, the default when no extra is given, means a new picture; any other value is a draft
        // id.
        int id = getIntent().getIntExtra("_id", -1);
        int templateId, childId;
        if (id == -1) {
            templateId = getIntent().getIntExtra("template_layout_id", R.layout.layout_template_1);
            childId = getIntent().getIntExtra("child_layout_id", R.layout.layout_item_1);
        } else {
            // The draft must exist and hold at least one item, since the layout ids come from its
            // first item.
            LongBean longBean = LongPicDao.getInstance(this).getDraft(id);
            LongPicItem longPicItem = longBean.getLongPicItems().get(0);
            templateId = longPicItem.getLayoutId();
            childId = longPicItem.getItemLayoutId();
        }
        templateChildFragment = new TemplateChildFragment();
        // Only the editor is added now; the other fragments are added on first display through
        // showFragment.
        makeFragment = MakeFragment.newInstance(id, templateId, childId);

        saveDialog = SaveDialogFragment.newInstance(1, 1);
        setSelectionOnly(selectionOnly);

        showCamera = getIntent().getBooleanExtra("SHOW_CAMERA", true);
        openCamera = getIntent().getBooleanExtra("OPEN_CAMERA", true);
        openCrop = getIntent().getBooleanExtra("OPEN_CROP", false);

        cropX = getIntent().getIntExtra("CROP_X", 1);
        cropY = getIntent().getIntExtra("CROP_Y", 1);
        boolean showGif = getIntent().getBooleanExtra("SHOW_GIF", false);
        boolean previewEnabled = getIntent().getBooleanExtra("PREVIEW_ENABLED", true);
        // Defaults apply when the launching intent omits an extra: nine photos, three columns, and
        // no original photos.
        maxCount = getIntent().getIntExtra("MAX_COUNT", 9);
        columnCount = getIntent().getIntExtra("column", 3);
        originalPhotos = getIntent().getStringArrayListExtra("ORIGINAL_PHOTOS");
        pickerFragment = CameraFragment.newInstance(showCamera, showGif, previewEnabled, columnCount, 1, originalPhotos, openCrop, openCamera);
        showFragment(makeFragment);

    }

    public void cropImage(String path) {
        // The output file sits in the cache dir and is named after the current time to the second.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        String cropImgName = "JPEG_" + timeStamp + ".jpg";
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.a(true);
        options.b(false);
        options.a(90);
        options.b(ContextCompat.getColor(this, R.color.colorPrimary));
        options.c(ContextCompat.getColor(this, R.color.colorPrimary));
        // Source and destination are file URIs, the crop uses the cropX:cropY ratio, and its
        // result comes back through onActivityResult under UCrop.REQUEST_CROP.
        UCrop.of(Uri.fromFile(new File(path)), Uri.fromFile(new File(getCacheDir(), cropImgName)))
                .a(cropX, cropY)
                .withOptions(options)
                .a(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The cropped file goes on to the editor like a picked photo; a cancelled crop stays put.
        if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK) {
            Uri output = UCrop.getOutput(data);
            updateCameraImage(output.getPath());
            showMakeFragment();
        }
    }

    /**
     * Fragment转换
     *
     * @param fragment the new fragment
     */
    public void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // First display adds the fragment over the hidden current one; later displays only toggle
        // visibility, so each fragment keeps its views and state between switches.
        if (!fragment.isAdded()) { // 先判断是否被add过
            if (currentFragment != null) {
                transaction.hide(currentFragment);
            }
            transaction.add(R.id.fragment_container, fragment);
            transaction.commit(); // 提交
        } else {
            // Every added fragment came through this method, so currentFragment is already set
            // whenever this branch runs.
            transaction.hide(currentFragment).show(fragment).commit(); // 隐藏当前的fragment，显示下一个
        }
        // Updated at once although the commit runs later, so the next call hides this fragment.
        currentFragment = fragment;
    }

    public void showEditFragment(PickerFragment fragment) {
        // Kept so onBackPressed can tell when the edit screen is visible and return to the picker.
        editFragment = fragment;
        showFragment(editFragment);
    }

    public void showPickerFragment() {
        showFragment(pickerFragment);
    }

    public void showMakeFragment() {
        showFragment(makeFragment);
    }

    public void updateCameraImage(String cameraImagePath) {
        // Only passes the path to the editor; callers show the editor separately, as
        // onActivityResult does.
        makeFragment.setPicPath(cameraImagePath);
    }

    public void showTemplateChildFragment() {
        showFragment(templateChildFragment);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, so it relies on the editor fragment instance still being
        // held here.
        makeFragment.releaseFilterBitmaps();
        ActivityStack.getInstance().remove(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The pick-image permission is asked through this activity, so its answer is handed on
        // to the editor. Answers to a fragment's own request carry a fragment index in the code
        // and match nothing there.
        makeFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void confirmExit() {
        ConfirmDialog dialog  = new ConfirmDialog(this);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setTitle(android.R.string.dialog_alert_title);
        dialog.setMessage(getString(R.string.dialog_msg_exit_current));
        dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Finishing also runs onDestroy, which frees the editor's filter bitmaps.
                finish();
            }
        });
        dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.show();
    }


    public void setCameraResult(String originPath) {
        Intent result = new Intent();
        // The path goes back under this key and only reaches a caller that started this activity
        // for a result.
        result.putExtra("CAMEAR_PATH", originPath);
        setResult(RESULT_OK, result);
    }

    public void setSelectionOnly(boolean selectionOnly) {
        this.selectionOnly = selectionOnly;
    }

    @Override
    public void onBackPressed() {
        // Checked in order: the editor handles Back itself, the template and picker screens return
        // to the editor, the edit screen returns to the picker, and only when none is visible does
        // the exit dialog appear.
        if (makeFragment.isVisible()) {
            makeFragment.handleBack();
        } else if (templateChildFragment.isVisible()) {
            showMakeFragment();
        } else if (pickerFragment.isVisible()) {
            showMakeFragment();
        } else if (editFragment != null&& editFragment.isVisible()) {
            showFragment(pickerFragment);
        }else{
            confirmExit();
        }
    }

    public void childClick(View view) {
        // This and the following pass-throughs let other code reach the editor fragment through
        // the activity.
        makeFragment.childClick(view);
    }

    public void changeTemplate(int layoutId) {
        makeFragment.changeTemplate(layoutId);
    }

    public void saveLongPic(String title, String time) {
        makeFragment.saveLongPic(title,time);
    }

    public void saveBitmapsAsLongPic(String title, int mode) {
        makeFragment.saveBitmapsAsLongPic(title,mode);
    }

    public void hideEditMarks() {
        makeFragment.hideEditMarks();
    }

}
