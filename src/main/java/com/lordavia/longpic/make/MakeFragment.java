/*
 * Builds a long picture out of stacked entries, each inflated from a layout whose text and picture
 * views are bound to one LongPicItem in longPicItems. Taps go through childClick, which records
 * the selection (selectedItemIndex, selectedChildIndex, selectedText, selectedPic). The keyboard
 * bar, the picture popup or the filter popup then writes each edit to both the view and the
 * matching Text or Pic. A new or restored draft is laid out by addItem, addNewItem or restoreItem,
 * and each of them resets picIndex and textIndex before bindItemViews numbers the container's
 * children. Saving either stores the model as a draft, or renders the entries to bitmaps, writes
 * them to files, records them in the database and opens a preview. The file and database work runs
 * in AsyncTasks behind a progress dialog.
 */
package com.lordavia.longpic.make;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lordavia.longpic.R;
import com.lordavia.longpic.activitys.DraftListActivity;
import com.lordavia.longpic.activitys.MakerActivity;
import com.lordavia.longpic.activitys.PicPreviewActivity;
import com.lordavia.longpic.adapter.FilterAdapter;
import com.lordavia.longpic.adapter.ItemClickListener;
import com.lordavia.longpic.adapter.TextMenuAdapter;
import com.lordavia.longpic.db.LongPicDao;
import com.lordavia.longpic.entity.Cook;
import com.lordavia.longpic.entity.FilterItem;
import com.lordavia.longpic.entity.Font;
import com.lordavia.longpic.entity.LongBean;
import com.lordavia.longpic.entity.LongPicItem;
import com.lordavia.longpic.entity.Pic;
import com.lordavia.longpic.entity.PicPiece;
import com.lordavia.longpic.entity.Size;
import com.lordavia.longpic.entity.Text;
import com.lordavia.longpic.utils.AsyncTaskUtils;
import com.lordavia.longpic.utils.FilterManager;
import com.lordavia.longpic.utils.ImageUtils;
import com.lordavia.longpic.utils.KeyboardUtils;
import com.lordavia.longpic.utils.PermissionUtils2;
import com.lordavia.longpic.utils.ScreenUtils;
import com.lordavia.longpic.utils.ScreenshotUtils;
import com.lordavia.longpic.widget.AutofitTextView;
import com.lordavia.longpic.widget.ConfirmDialog;
import com.lordavia.longpic.widget.CustomEditText;
import com.lordavia.longpic.widget.EditCallbacks;
import com.lordavia.longpic.widget.FuncLayout;
import com.lordavia.longpic.widget.KeyBoardView;
import com.lordavia.longpic.widget.PicView;
import com.zomato.photofilters.imageprocessors.a_2;
import com.zomato.photofilters.imageprocessors.a.b_2;
import com.zomato.photofilters.imageprocessors.a.d;
import com.zomato.photofilters.imageprocessors.a.f;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MakeFragment extends Fragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, FuncLayout.KeyboardListener, PicView.PieceCallback,
        EditCallbacks.EditCallback {
    /**
     * Entry containers in the order addItem, addNewItem and restoreItem created them;
     * hideEditMarks walks this list to hide menus and outlines.
     */
    private List<ViewGroup> groups;
    private ScrollView scrollView;
    /**
     * Outer scroll view; scrollToBottom scrolls it after a new entry is added, and a touch on it
     * closes the keyboard and popups.
     */
    private ScrollView mainContainer;
    /**
     * Parent of every entry container; after refreshTags, each child's tag_position equals its
     * index here and in longPicItems.
     */
    private ViewGroup itemContainer;
    /**
     * Taken from the root ColorDrawable of the first template (addItem, or restoreItem at position
     * 0) and then painted on every later container and on scrollView.
     */
    private int backgroundColor = Color.WHITE;

    // default pic size
    private int picWidth = 576;
    private int picHeight = 1024;

    private View picPopupView;
    private PopupWindow picPopup;

    /**
     * Model of the whole picture; index i belongs to the container whose tag_position is i, and
     * every edit handler looks its Text or Pic up here by selectedItemIndex and
     * selectedChildIndex.
     */
    private List<LongPicItem> longPicItems;

    /**
     * -1 marks a new picture; any other value is the database id of the draft to restore and later
     * update.
     */
    private int draftId;
    private int templateLayoutId;
    private int childLayoutId;
    /**
     * Bottom editing bar that supplies the edit field, the color, font and size radio buttons, the
     * color picker and the font/size list.
     */
    private KeyBoardView keyboardView;

    /**
     * Last text view tapped in childClick; font, size, color and typed text are applied to it
     * alongside its Text model.
     */
    private AutofitTextView selectedText;
    private PicView selectedPic;
    private RecyclerView fontSizeList;
    private TextMenuAdapter optionAdapter;
    private List<Font> fonts;
    private List<Size> sizes;

    /**
     * 封面图片保存的地址
     */
    private String coverPath;


    /**
     * Filtered thumbnails filled by applyAllFilters on a worker thread and handed to filterAdapter
     * when message 0 reaches handler.
     */
    private List<FilterItem> filterItems;

    /**
     * The position of each entry is the filter style number stored on a Pic and used by
     * bindItemViews, PicLoadTarget and the filter list.
     */
    private List<a_2> filters;
    private RecyclerView thumbnailList;
    private FilterAdapter filterAdapter;
    private PopupWindow filterPopup;
    private View filterPopupView;
    /**
     * Container being bound, or whose template a later changeTemplate call will replace; set by
     * childClick, ChangeClickListener and the add and restore methods.
     */
    private ViewGroup currentGroup;

    /**
     * Created with the no-argument constructor, so it uses the Looper of the thread that builds
     * the fragment; applyFilterAsync posts message 0 from its worker thread to get the thumbnails
     * back onto this thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // A message can arrive after the fragment has been detached or before the
                    // adapter exists, so the list is only pushed while both hold.
                    if (isAdded() && filterAdapter != null) {
                        filterAdapter.setItems(filterItems);
                        filterAdapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * Running counters shared across the recursive bindItemViews calls; they must be reset to 0
     * before each container is bound, or its views would be numbered after the previous
     * container's.
     */
    private int picIndex;
    private int textIndex;


    /**
     * -1 means no entry is selected; otherwise the tag_position of the tapped view's parent
     * container.
     */
    int selectedItemIndex = -1;
    /**
     * Position of the tapped view among its kind: a text index for text views and a picture index
     * for picture views, since the two are counted separately.
     */
    int selectedChildIndex = -1;


    // save
    String saveTitle;
    /**
     * Entries per saved image; showSaveDialog sets it to 1 before handing it to the save dialog.
     */
    int mode;
    int itemCount;

    List<View> childViews = new ArrayList<>();

    /**
     * Packs the draft id and the two layout ids into the arguments so onCreate can read them back
     * after the fragment is recreated.
     */
    public static MakeFragment newInstance(int draftId, int templateId, int childLayoutId) {
        MakeFragment fragment = new MakeFragment();
        Bundle args = new Bundle();
        args.putInt("_id", draftId);
        args.putInt("template_layout_id", templateId);
        args.putInt("child_layout_id", childLayoutId);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The defaults apply only to absent keys: -1 makes initData start a new picture
            // instead of loading a draft.
            draftId = getArguments().getInt("_id", -1);
            templateLayoutId = getArguments().getInt("template_layout_id", R.layout.layout_template_1);
            childLayoutId = getArguments().getInt("child_layout_id", R.layout.layout_item_1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_make, container, false);

        // initViews must run first because initData uses keyboardView, scrollView and
        // itemContainer, and bindListeners attaches to views both have prepared.
        initViews(view);
        initData();
        bindListeners(view);

        return view;
    }


    private void initViews(View view) {
        scrollView = view.findViewById(R.id.scrollView);
        itemContainer = view.findViewById(R.id.item_container);
        mainContainer = view.findViewById(R.id.main_container);
        keyboardView = view.findViewById(R.id.ek_bar);

        // The popups and filter list are built before any entry is bound, so the listeners wired
        // to them already exist when the user first taps a picture.
        initPopups();
    }


    /**
     * Creates every list, prepares fonts and filters, then builds the first entry from the
     * template or rebuilds every saved entry of the draft.
     */
    private void initData() {
        groups = new ArrayList<>();
        longPicItems = new ArrayList<>();
        fonts = new ArrayList<>();
        sizes = new ArrayList<>();
        filters = new ArrayList<>();
        filterItems = new ArrayList<>();
        initFontAdapter();
        // Filters must exist before restoring, because bindItemViews applies a saved non-zero
        // filter style by index into filters.
        initFilters();

        if (draftId == -1) {
            addItem(templateLayoutId, 0);
        } else {
            LongBean draft = LongPicDao.getInstance(getContext()).getDraft(draftId);
            // The loaded list replaces the empty one; restoreItem gets each item's index as its
            // position so tags and list indexes agree.
            longPicItems = draft.getLongPicItems();

            for (int i = 0; i < longPicItems.size(); i++) {
                restoreItem(longPicItems.get(i), i);
            }
        }

        scrollView.setBackgroundColor(backgroundColor);
    }

    /**
     * Fills the font and size data, then attaches one TextMenuAdapter to the keyboard bar's list;
     * onCheckedChanged later swaps whether it shows fonts or sizes.
     */
    private void initFontAdapter() {
        loadFontsAndSizes();
        fontSizeList = keyboardView.getRecyclerView();
        fontSizeList.setLayoutManager(new LinearLayoutManager(getContext()));
        optionAdapter = new TextMenuAdapter(getContext(), new ItemClickListener() {
            @Override
            public void onItemClick(int pos, Object o) {
                // Both the previous and the new row are refreshed so the highlight moves; -1 means
                // no row was marked before.
                int oldPos = optionAdapter.getSelectedPosition();
                optionAdapter.setSelectedPosition(pos);
                if (oldPos != -1) {
                    optionAdapter.notifyItemChanged(oldPos);
                }
                optionAdapter.notifyItemChanged(pos);

                // The font/size list is only reachable after a text view has been tapped, which
                // sets selectedItemIndex, selectedChildIndex and selectedText. selectedChildIndex
                // holds the text's tag_position here.
                Text text = longPicItems.get(selectedItemIndex).getTexts().get(selectedChildIndex);
                // A font changes the view's typeface and stores the asset path; the default font
                // has a null path, so bindItemViews leaves the view's typeface alone on restore.
                if (o instanceof Font) {
                    Font font = (Font) o;
                    selectedText.setTypeface(font.getTypeface());
                    text.setFontPath(font.getPath());
                } else if (o instanceof Size) {
                    // The size is stored truncated to int and set on the view in sp, the unit
                    // TextView.setTextSize(float) uses; a value of 13 stays 13.
                    float textSize = ((Size) o).getTextSize();
                    text.setTextSize((int) textSize);

                    selectedText.setTextSize(textSize);
                }
            }
        });
        fontSizeList.setAdapter(optionAdapter);
    }

    /**
     * 加载字体及尺寸
     */
    private void loadFontsAndSizes() {
        // fonts
        Font defaultFont = new Font(null, getString(R.string.default_font));
        defaultFont.setTypeface(Typeface.DEFAULT);
        fonts.add(defaultFont);

        try {
            // Each file under the assets fonts folder becomes a Font with the same display name;
            // if listing fails, the error is logged and only the default font remains.
            String[] fontFiles = getContext().getAssets().list("fonts");
            for (String fontFile : fontFiles) {
                String path = "fonts/" + fontFile;
                Font font = new Font(path, getString(R.string.font_default_name));
                Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), path);
                font.setTypeface(typeface);
                fonts.add(font);
            }
        } catch (IOException e) {
            Log.e("MakeFragment", "load fonts error:" + e.getMessage());
        }

        // sizes
        sizes.add(new Size(getString(R.string.font_default_name), 8));
        sizes.add(new Size(getString(R.string.font_default_name), 10));
        sizes.add(new Size(getString(R.string.font_default_name), 12));
        sizes.add(new Size(getString(R.string.font_default_name), 13));
        sizes.add(new Size(getString(R.string.font_default_name), 14));
        sizes.add(new Size(getString(R.string.font_default_name), 16));
        sizes.add(new Size(getString(R.string.font_default_name), 20));
        sizes.add(new Size(getString(R.string.font_default_name), 24));
        sizes.add(new Size(getString(R.string.font_default_name), 26));
        sizes.add(new Size(getString(R.string.font_default_name), 30));
        sizes.add(new Size(getString(R.string.font_default_name), 38));
    }

    private void bindListeners(View view) {
        // Any touch hides the keyboard bar, and popups close unless the touch falls on the
        // selected picture; returning false lets the touch continue to the children.
        mainContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                keyboardView.hideKeyboardView();

                if (!isTouchInside(selectedPic, event)) {
                    if (picPopup != null && picPopup.isShowing()) {
                        picPopup.dismiss();
                    }
                    if (filterPopup != null && filterPopup.isShowing()) {
                        filterPopup.dismiss();
                    }
                }
                return false;
            }

        });

        // Same handling for touches that reach the entry container.
        itemContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                keyboardView.hideKeyboardView();

                if (!isTouchInside(selectedPic, event)) {
                    if (picPopup != null && picPopup.isShowing()) {
                        picPopup.dismiss();
                    }
                    if (filterPopup != null && filterPopup.isShowing()) {
                        filterPopup.dismiss();
                    }
                }
                return false;
            }

        });

        view.findViewById(R.id.iv_back).setOnClickListener(this);
        view.findViewById(R.id.add).setOnClickListener(this);
        view.findViewById(R.id.iv_finish).setOnClickListener(this);

        setupEditorListeners();

    }

    /**
     * Wires the keyboard bar: typed text, color picks and the three option tabs all write to the
     * currently selected text.
     */
    private void setupEditorListeners() {
        // 添加键盘监听
        keyboardView.addFuncListener(this);
        // Registered with an empty body, so size changes of the edit field have no effect here.
        keyboardView.getEtChat().setOnSizeChangedListener(new CustomEditText.SizeChangedListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldW, int oldH) {
            }
        });

        keyboardView.getEtChat().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing only reaches the model when a text is selected; the text is written to
                // the Text first, then mirrored onto the view.
                if (selectedItemIndex != -1 && selectedChildIndex != -1) {
                    Text text = longPicItems.get(selectedItemIndex).getTexts().get(selectedChildIndex);
                    text.setContent(s.toString());
                    if (selectedText != null) {
                        selectedText.setText(s);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // All three tabs report to onCheckedChanged, which switches the visible panel.
        RadioButton rbColor = keyboardView.getRbColor();
        RadioButton rbSize = keyboardView.getRbSize();
        RadioButton rbFont = keyboardView.getRbFont();

        rbColor.setOnCheckedChangeListener(this);
        rbSize.setOnCheckedChangeListener(this);
        rbFont.setOnCheckedChangeListener(this);

        // The listener given here stores each color it receives on both the selected Text and its
        // view, under the same selection check as typing.
        keyboardView.getColorPickerView().a(new com.flask.colorpicker.d() {
            @Override
            public void a(int _color) {
                if (selectedItemIndex != -1 && selectedChildIndex != -1) {
                    Text text = longPicItems.get(selectedItemIndex).getTexts().get(selectedChildIndex);
                    text.setTextColor(_color);
                    if (selectedText != null) {
                        selectedText.setTextColor(_color);
                    }
                }
            }
        });
    }

    /**
     * Only the newly checked tab acts; the font and size tabs share one list and adapter, and each
     * refills the adapter and marks the current value before showing it.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (keyboardView == null) {
            return;
        }

        switch (buttonView.getId()) {
            case R.id.rb_color:
                if (isChecked) {
                    keyboardView.getColorLayout().setVisibility(View.VISIBLE);
                    keyboardView.getRecyclerView().setVisibility(View.GONE);
                    keyboardView.getSeekBar().setVisibility(View.GONE);
                }
                break;
            case R.id.rb_font:
                if (isChecked) {
                    keyboardView.getColorLayout().setVisibility(View.GONE);
                    keyboardView.getRecyclerView().setVisibility(View.VISIBLE);
                    keyboardView.getSeekBar().setVisibility(View.GONE);

                    if (optionAdapter != null && selectedText != null && fontSizeList != null) {
                        // Matching is by object reference against the loaded fonts, so only a
                        // typeface taken from the fonts list is found; otherwise -1 marks no row.
                        int checkedPos = indexOfOption(selectedText.getTypeface());
                        optionAdapter.setSelectedPosition(checkedPos);
                        optionAdapter.setFonts(fonts);
                        fontSizeList.scrollToPosition(checkedPos);
                        optionAdapter.notifyDataSetChanged();
                    }
                }
                break;

            case R.id.rb_size:
                if (isChecked) {
                    keyboardView.getColorLayout().setVisibility(View.GONE);
                    keyboardView.getRecyclerView().setVisibility(View.VISIBLE);
                    keyboardView.getSeekBar().setVisibility(View.GONE);

                    if (optionAdapter != null && selectedText != null && fontSizeList != null) {
                        // getTextSize returns pixels, so it is converted back to sp before
                        // comparing; a result of 16 marks row 5 (8, 10, 12, 13, 14, 16).
                        int sizeSp = ScreenUtils.px2sp(getContext(), selectedText.getTextSize());
                        int checkedPos = indexOfOption(sizeSp);
                        optionAdapter.setSelectedPosition(checkedPos);
                        optionAdapter.setSizes(sizes);
                        fontSizeList.scrollToPosition(checkedPos);
                        optionAdapter.notifyDataSetChanged();
                    }
                }
                break;
        }

    }

    /**
     * 查找字体或字号在列表中的位置，如果没有找到，则返回-1
     */
    private int indexOfOption(Object fontOrSize) {
        if (fontOrSize == null) {
            return -1;
        }
        if (fontOrSize instanceof Typeface) {
            if (fontOrSize == Typeface.DEFAULT) {
                return 0;
            }

            for (int i = 0; i < fonts.size(); i++) {
                if (fonts.get(i) != null && fonts.get(i).getTypeface() != null && fonts.get(i).getTypeface() == fontOrSize) {
                    return i;
                }
            }
        }

        if (fontOrSize instanceof Integer) {
            for (int i = 0; i < sizes.size(); i++) {
                if (sizes.get(i) != null && sizes.get(i).getTextSize() == (Integer) fontOrSize) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Entry point for taps on text and picture views. While the keyboard or a popup is open, a tap
     * only closes it and the selection stays unchanged; otherwise the tags give the entry and
     * child index, and the view's kind decides between text editing and picture editing.
     */
    public void childClick(View v) {
        if (keyboardView.isKeyboardShown()) {
            keyboardView.hideKeyboardView();
            return;
        } else if (picPopup != null && picPopup.isShowing()) {
            picPopup.dismiss();
            return;
        } else if (filterPopup != null && filterPopup.isShowing()) {
            filterPopup.dismiss();
            return;
        }

        // 获取到点击的父视图container
        if (v.getTag(R.id.tag_parent) != null) {
            // tag_parent holds the entry container set in bindItemViews, whose own tag_position is
            // the index in longPicItems.
            currentGroup = (ViewGroup) v.getTag(R.id.tag_parent);
            if (currentGroup.getTag(R.id.tag_position) != null) {
                selectedItemIndex = (int) currentGroup.getTag(R.id.tag_position);
            }
        }


        if (v.getTag(R.id.tag_position) != null) {
            selectedChildIndex = (int) v.getTag(R.id.tag_position);
        }

        // 点击编辑文字
        if (v instanceof AutofitTextView) {
            selectedText = (AutofitTextView) v;
            selectedText.setSizeToFit(false);

            if (keyboardView != null) {
                // Checking the color tab runs onCheckedChanged, so the editing bar always opens on
                // the color panel.
                keyboardView.getRbColor().setChecked(true);
            }

            if (optionAdapter != null) {
                optionAdapter.setAppName(selectedText.getText().toString());
                optionAdapter.notifyDataSetChanged();
            }

            bindTextEditor(selectedText);
        }

        // 点击编辑图片
        if (v instanceof PicView) {
            selectedPic = (PicView) v;
            selectedPic.setScrollView(scrollView);

            // A picture with no image and no default opens the picker straight away; once
            // permission is granted, onRequestPermissionsResult repeats that step.
            if (selectedPic.isEmpty() && selectedPic.isDefaultPicUnset()) {
                if (PermissionUtils2.checkPickImagePermission(getActivity())) {
                    openImagePicker();
                }
            } else { // 其它情况
                // Otherwise the picture becomes touchable and the edit popup opens below it; the
                // popup's dismiss listener turns touch off again.
                selectedPic.setTouchable(true);
                showPicPopup(selectedPic);
            }
        }

    }

    /**
     * Setting the edit field's text triggers the TextWatcher, which writes the same content back
     * to the selected Text; the cursor goes to the end, and the color picker is set to the view's
     * current color.
     */
    private void bindTextEditor(AutofitTextView textView) {
        CustomEditText et = keyboardView.getEtChat();
        et.setText(textView.getText());
        et.setSelection(textView.getText().length());
        KeyboardUtils.showKeyboard(keyboardView.getEtChat());
        keyboardView.getColorPickerView().a(textView.getCurrentTextColor(), true);

    }

    /**
     * Builds both popups once; they are reused for every picture, acting on whatever selectedPic
     * is at the time.
     */
    private void initPopups() {
        // pic edit popup
        picPopupView = LayoutInflater.from(getContext()).inflate(R.layout.layout_pic_edit_pop, null, false);
        picPopup = new PopupWindow(picPopupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 序号顺序：替换(replace)、旋转(rotate)、翻 转(flip)、放大(big)、 缩小(small)、滤镜(filter)、重置(reset)
        picPopupView.findViewById(R.id.btn_replace).setOnClickListener(this);
        picPopupView.findViewById(R.id.btn_rotate).setOnClickListener(this);
        picPopupView.findViewById(R.id.btn_flip_horizontal).setOnClickListener(this);
        picPopupView.findViewById(R.id.btn_scale_big).setOnClickListener(this);
        picPopupView.findViewById(R.id.btn_scale_small).setOnClickListener(this);
        picPopupView.findViewById(R.id.btn_filter).setOnClickListener(this);
        picPopupView.findViewById(R.id.btn_reset).setOnClickListener(this);
        // 预览popup 消失时处理正方形外框
        picPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                selectedPic.setTouchable(false);
                if (filterPopup == null || !filterPopup.isShowing()) {
                    selectedPic.setOutline(false);
                }

                // 保存当前piece的matrix等信息
                PicPiece piece = selectedPic.getHandlePiece();
                if (piece != null) {
                    Pic pic = longPicItems.get(selectedItemIndex).getPics().get(selectedChildIndex);
                    float[] values = new float[9];
                    piece.getMatrix().getValues(values);
                    pic.setValues(values);
                }
            }
        });


        // filter popup
        filterPopupView = LayoutInflater.from(getContext()).inflate(R.layout.layout_filter_list_pop, null, false);
        filterPopup = new PopupWindow(filterPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        thumbnailList = filterPopupView.findViewById(R.id.thumbnails);
        initFilterList();

        // 滤镜preview popup
        filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                selectedPic.setOutline(false);
            }
        });

    }

    /**
     * The thumbnail list scrolls horizontally; a tapped row's position doubles as the filter
     * style, since filterItems is built in the order of filters.
     */
    private void initFilterList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        thumbnailList.setLayoutManager(layoutManager);
        thumbnailList.setHasFixedSize(true);

        filterAdapter = new FilterAdapter(getContext(), new ItemClickListener() {
            @Override
            public void onItemClick(int pos, Object o) {
                int oldPos = filterAdapter.getSelectedPosition();
                filterAdapter.setSelectedPosition(pos);
                filterAdapter.notifyItemChanged(oldPos);
                filterAdapter.notifyItemChanged(pos);

                if (o instanceof FilterItem) {
                    FilterItem item = (FilterItem) o;
                    Pic pic = longPicItems.get(selectedItemIndex).getPics().get(selectedChildIndex);
                    // The chosen style is stored so restoring and reloading apply the same filter
                    // by index.
                    pic.setFilterStyle(pos);

                    // The saved matrix values are put back on the view before the thumbnail's
                    // image replaces its bitmap.
                    float[] values = pic.getValues();
                    selectedPic.setValues(values);


                    if (selectedPic.getHandlePiece() != null) {
                        selectedPic.addBitmap(item.image);
                    }
                }
            }
        });
        thumbnailList.setAdapter(filterAdapter);

    }

    /**
     * 异步应用滤镜
     */
    private void applyFilterAsync(final Bitmap bitmap) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                applyAllFilters(bitmap);
                Message message = new Message();
                message.what = 0;
                if (handler != null) {
                    handler.sendMessage(message);
                }
            }
        }).start();
    }

    /**
     * Pending thumbnail messages are dropped so none reaches the adapter after the fragment is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeMessages(0);
        }
    }

    /**
     * 初始化滤镜效果
     */
    private void initFilters() {
        filters.clear();

        // normal
        a_2 normalFilter = new a_2();
        filters.add(normalFilter);

        a_2 filter2 = new a_2();
        filter2.a(new b_2(150, 0.5f, 0.3f, 0.1f));
        filters.add(filter2);

        a_2 filter3 = new a_2();
        filter3.a(new b_2(150, 0.9f, 0.48f, 0.02f));
        filters.add(filter3);

        a_2 filter4 = new a_2();
        filter4.a(new b_2(150, 0.8f, 0.2f, 0.2f));
        filters.add(filter4);

        a_2 filter5 = new a_2();
        filter5.a(new b_2(150, 0.1f, 0.05f, 0.9f));
        filters.add(filter5);

        a_2 darkFilter = com.zomato.photofilters.a_2.d();
        filters.add(darkFilter);

        a_2 softFilter = com.zomato.photofilters.a_2.b();
        filters.add(softFilter);

        a_2 filter8 = new a_2();
        filter8.a(new b_2(150, 0.12f, 0.3f, 0.7f));
        filters.add(filter8);

        a_2 filter9 = new a_2();
        filter9.a(new b_2(150, 0.1f, 0.4f, 0.1f));
        filters.add(filter9);

        a_2 fliFilter = com.zomato.photofilters.a_2.a();
        filters.add(fliFilter);

        a_2 handFilter = com.zomato.photofilters.a_2.c();
        filters.add(handFilter);

        a_2 unclearFilter = com.zomato.photofilters.a_2.e();
        filters.add(unclearFilter);

        a_2 filter13 = new a_2();
        filter13.a(new f(getContext(), 200));
        filters.add(filter13);

        a_2 filter14 = new a_2();
        filter14.a(new d(0.0f));
        filters.add(filter14);
    }

    /**
     * 应用滤镜效果
     */
    private void applyAllFilters(Bitmap bitmap) {
        FilterManager.clear();
        for (int i = 0; i < filters.size(); i++) {
            FilterItem item = new FilterItem();
            item.image = bitmap;
            item.filter = filters.get(i);
            FilterManager.addFilterItem(item);
        }

        filterItems.clear();
        filterItems.addAll(FilterManager.applyFilters(getContext()));
    }

    /**
     * 单张图片弹出预览窗口
     */
    private void showPicPopup(View v) {
        // 弹出预览窗口要将当前的正方形显现出来
        selectedPic.setOutline(true);
        picPopup.showAsDropDown(v);
    }


    /**
     * 显示滤镜效果窗口
     */
    private void showFilterPreview(Bitmap bitmap) {
        // 创建预览窗口
        filterPopup.showAtLocation(scrollView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        if (picPopup != null) {
            picPopup.dismiss();
        }

        applyFilterAsync(bitmap);
    }

    /**
     * 首次添加时添加，无删除和换模板按钮
     */
    private void addItem(int templateLayoutId, int type) {
        ViewGroup container = (ViewGroup) LayoutInflater.from(
                getContext()).inflate(templateLayoutId, itemContainer, false);

        Drawable background = container.getBackground();
        if (background instanceof ColorDrawable) {
            backgroundColor = ((ColorDrawable) background).getColor();
        }
        container.setBackgroundColor(backgroundColor);

        if (type == 0) {
            View menu = container.findViewById(R.id.menu_layout);
            if (menu != null) {
                menu.setVisibility(View.GONE);
            }
        }

        // The index is read before the item is added, so the tag equals the item's future
        // position; an empty list gives 0.
        int index = longPicItems.size();
        container.setTag(R.id.tag_position, index);
        itemContainer.addView(container);


        LongPicItem item = new LongPicItem(index, type, templateLayoutId);
        item.setLayoutId(templateLayoutId);
        item.setItemLayoutId(childLayoutId);

        picIndex = 0;
        textIndex = 0;
        currentGroup = container;

        // The new item's lists are empty, so binding creates one placeholder Text or Pic per view
        // before the item joins longPicItems.
        bindItemViews(container, item);

        longPicItems.add(item);
        groups.add(container);
    }

    /**
     * 添加新的图文条目
     */
    private void addNewItem() {
        ViewGroup container = (ViewGroup) LayoutInflater.from(
                getContext()).inflate(childLayoutId, itemContainer, false);
        container.setBackgroundColor(backgroundColor);

        int index = longPicItems.size();
        container.setTag(R.id.tag_position, index);
        itemContainer.addView(container);


        View delete = container.findViewById(R.id.delete);
        View change = container.findViewById(R.id.change);

        // The listeners hold the container, not an index, so the position is read from its tag at
        // the moment of deletion, after any renumbering.
        delete.setOnClickListener(new DeleteClickListener(container));
        change.setOnClickListener(new ChangeClickListener(container));


        LongPicItem item = new LongPicItem(index, 1, childLayoutId);
        item.setLayoutId(childLayoutId);
        longPicItems.add(item);

        picIndex = 0;
        textIndex = 0;
        currentGroup = container;
        bindItemViews(container, item);
        groups.add(container);

        // Scrolling is posted so it runs after the new container has been laid out.
        scrollToBottom();
    }


    /**
     * Rebuilds one saved entry at position pos; only the entry at position 0 sets backgroundColor,
     * and later entries are painted with it.
     */
    private void restoreItem(LongPicItem item, int pos) {
        int layoutId = item.getLayoutId();
        int type = item.getType();

        ViewGroup container = (ViewGroup) LayoutInflater.from(
                getContext()).inflate(layoutId, itemContainer, false);

        if (pos == 0) {
            Drawable background = container.getBackground();
            if (background instanceof ColorDrawable) {
                backgroundColor = ((ColorDrawable) background).getColor();
            }
        }
        container.setBackgroundColor(backgroundColor);

        // The same split as when entries are created: type 0 hides the menu, while any other type
        // gets delete and change listeners.
        if (type == 0) {
            View menu = container.findViewById(R.id.menu_layout);
            if (menu != null) {
                menu.setVisibility(View.GONE);
            }
        } else {

            ImageView delete = container.findViewById(R.id.delete);
            ImageView change = container.findViewById(R.id.change);

            delete.setOnClickListener(new DeleteClickListener(container));
            change.setOnClickListener(new ChangeClickListener(container));
        }

        container.setTag(R.id.tag_position, pos);
        itemContainer.addView(container);

        picIndex = 0;
        textIndex = 0;
        currentGroup = container;
        bindItemViews(container, item);
        groups.add(container);

    }

    /**
     * Walks the container depth-first and numbers each AutofitTextView and PicView in layout order
     * with textIndex and picIndex. Where the item's list is shorter, a placeholder is added;
     * otherwise the saved values are applied. A view's Text or Pic is therefore chosen purely by
     * its order in the layout.
     */
    private void bindItemViews(ViewGroup container, LongPicItem item) {
        if (container == null) {
            return;
        }

        List<Text> texts = item.getTexts();
        List<Pic> pics = item.getPics();

        int viewCount = container.getChildCount();
        for (int i = 0; i < viewCount; i++) {
            View child = container.getChildAt(i);
            if (child instanceof ViewGroup) {
                bindItemViews((ViewGroup) child, item);
            } else {
                if (child instanceof AutofitTextView) {
                    AutofitTextView textView = (AutofitTextView) child;
                    // tag_parent is currentGroup, the outer entry container, even for views in
                    // nested groups, so childClick always finds the entry's position.
                    textView.setTag(R.id.tag_parent, currentGroup);
                    textView.setTag(R.id.tag_position, textIndex);
                    // The size check alone covers the empty case; with three text views and an
                    // empty list, Text(0), Text(1) and Text(2) are created.
                    if (texts.size() <= textIndex || texts.isEmpty()) {
                        texts.add(new Text(textIndex));
                    } else {
                        Text text = texts.get(textIndex);
                        String content = text.getContent();
                        if (content != null && !content.isEmpty()) {
                            textView.setText(text.getContent());
                        }
                        // Zero means unset for both size and color, so a saved color of 0 is not
                        // restored.
                        if (text.getTextSize() != 0) {
                            textView.setTextSize(text.getTextSize());
                        }
                        if (text.getTextColor() != 0) {
                            textView.setTextColor(text.getTextColor());
                        }

                        String fontPath = text.getFontPath();
                        if (fontPath != null) {
                            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), fontPath);
                            textView.setTypeface(typeface);
                        }
                    }

                    textIndex++;
                }

                if (child instanceof PicView) {
                    PicView picView = (PicView) child;
                    picView.setTag(R.id.tag_parent, currentGroup);
                    picView.setTag(R.id.tag_position, picIndex);

                    // Pictures follow the same rule as texts: a placeholder Pic when the list is
                    // too short, otherwise the saved matrix, file and filter style are applied.
                    if (pics.size() <= picIndex || pics.isEmpty()) {
                        pics.add(new Pic(picIndex));
                    } else {
                        String path = pics.get(picIndex).getPath();

                        picView.setValues(pics.get(picIndex).getValues());
                        int style = pics.get(picIndex).getFilterStyle();
                        // A saved file that still exists is loaded through Glide and filtered in
                        // PicLoadTarget; the view with id iv_qrcode is bounded to 500 by 500, and
                        // every other view to picWidth by picHeight.
                        if (path != null && new File(path).exists()) {

                            if (picView.getId() == R.id.iv_qrcode) {
                                // 二维码
                                int[] outSize = ImageUtils.computeScaledSizeFromFile(getActivity(), path, 500, 500);
                                Glide.with(getActivity()).load("file://" + path)
                                        .asBitmap().override(outSize[0], outSize[1])
                                        .into(new PicLoadTarget(picView, style));
                            } else {
                                // 带滤镜的一般图
                                int[] outSize = ImageUtils.computeScaledSizeFromFile(getActivity(),
                                        path, picWidth, picHeight);

                                Glide.with(getActivity()).load("file://" + path)
                                        .asBitmap().override(outSize[0], outSize[1])
                                        .into(new PicLoadTarget(picView, style));

                            }
                        } else {
                            // 当使用默认图片时
                            int defaultRes = picView.getDefaultPicResourceId();
                            // Without a file, the default picture is decoded and filtered here
                            // only when it has both a resource and a non-zero style; style 0
                            // leaves the view as the layout set it.
                            if (defaultRes != -1 && style != 0) {
                                int[] outSize = ImageUtils.computeScaledSizeFromResource(getContext(), defaultRes, picWidth, picHeight);
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inMutable = true;
                                options.outWidth = outSize[0];
                                options.outHeight = outSize[1];

                                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), defaultRes, options);
                                bitmap = filters.get(style).a(bitmap);
                                picView.addBitmap(bitmap);
                            }

                        }
                    }

                    picIndex++;
                }
            }
        }
    }


    /**
     * Keeps the selected Pic's saved matrix in step with gestures; the size check skips the save
     * when the index has no Pic, as when it came from a text view.
     */
    @Override
    public void onMatrixChanged(Matrix matrix) {
        if (selectedItemIndex != -1) {
            List<Pic> pics = longPicItems.get(selectedItemIndex).getPics();
            if (pics.size() > selectedChildIndex) {
                Pic pic = pics.get(selectedChildIndex);
                float[] values = new float[9];
                matrix.getValues(values);
                pic.setValues(values);
            }
        }
    }

    /**
     * Keyboard bar callbacks: showing reveals the options panel with a cursor, while hiding clears
     * focus, hides the cursor and collapses the panel.
     */
    @Override
    public void onShown(int height) {
        keyboardView.getKeyboardLayout().setVisibility(View.VISIBLE);
        keyboardView.getEtChat().setCursorVisible(true);
    }

    @Override
    public void onHidden() {
        keyboardView.requestFocus();
        keyboardView.getEtChat().clearFocus();
        keyboardView.getEtChat().setCursorVisible(false);
        keyboardView.getKeyboardLayout().setVisibility(View.GONE);
    }

    /**
     * The keyboard bar is closed whenever the fragment pauses.
     */
    @Override
    public void onPause() {
        super.onPause();
        keyboardView.hideKeyboardView();
    }


    /**
     * Handles the picture popup buttons and the top bar buttons; the picture actions act on
     * selectedPic as set by childClick.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The picked file comes back through setPicPath, which loads it into selectedPic and
            // records its path.
            case R.id.btn_replace:
                // replace
                if (picPopup != null) {
                    picPopup.dismiss();
                }
                if (PermissionUtils2.checkPickImagePermission(getActivity())) {
                    openImagePicker();
                }
                break;
            case R.id.btn_rotate:
                // rotate
                selectedPic.rotate(90f);
                break;
            case R.id.btn_flip_horizontal:
                // flip horizontal
                selectedPic.flipHorizontal();
                break;
            case R.id.btn_scale_big:
                // scale big
                selectedPic.zoomIn();
                break;
            case R.id.btn_scale_small:
                // scale small
                selectedPic.zoomOut();
                break;
            case R.id.btn_filter:
                // filter
                if (selectedItemIndex == -1 || selectedChildIndex == -1) {
                    return;
                }
                final Pic pic = longPicItems.get(selectedItemIndex).getPics().get(selectedChildIndex);

                int selectedPos = pic.getFilterStyle();
                if (filterAdapter != null) {
                    filterAdapter.setSelectedPosition(selectedPos);
                    filterAdapter.notifyDataSetChanged();
                }

                // 若图片已存在， 将其显示在预览区域
                String path = pic.getPath();
                if (path != null && new File(path).exists()) {
                    int[] wh = ImageUtils.computeScaledSizeFromFile(getContext(), path, picWidth, picHeight);
                    Glide.with(this).load("file://" + path)
                            .asBitmap().override(wh[0], wh[1]).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            showFilterPreview(resource);
                        }
                    });
                } else {
                    int defaultRes = selectedPic.getDefaultPicResourceId();
                    if (defaultRes != -1) {
                        int[] wh = ImageUtils.computeScaledSizeFromResource(getContext(), defaultRes, picWidth, picHeight);

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inMutable = true;
                        options.outWidth = wh[0];
                        options.outHeight = wh[1];
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), defaultRes, options);
                        showFilterPreview(bitmap);
                    }

                }
                break;
            case R.id.btn_reset:
                // reset
                if (picPopup != null) {
                    picPopup.dismiss();
                }

                // The model loses its path and filter style, so a later restore falls back to the
                // default picture; the saved matrix values are not touched here.
                selectedPic.reset();
                // 重置pic信息
                if (selectedItemIndex != -1 && selectedChildIndex != -1) {
                    Pic resetPic = longPicItems.get(selectedItemIndex).getPics().get(selectedChildIndex);
                    resetPic.setFilterStyle(0);
                    resetPic.setPath(null);
                }
                break;
            case R.id.iv_back:
                handleBack();
                break;
            case R.id.add:
                // add item
                if (picPopup != null && picPopup.isShowing()) {
                    picPopup.dismiss();
                    return;
                }
                if (longPicItems.size() == 10) {
                    Toast.makeText(getContext(), R.string.msg_item_limit, Toast.LENGTH_SHORT).show();
                    return;
                }
                addNewItem();
                break;
            case R.id.iv_finish:
                // finish
                keyboardView.hideKeyboardView();
                if (picPopup != null && picPopup.isShowing()) {
                    picPopup.dismiss();
                    return;
                }
                if (PermissionUtils2.checkSavePermission(this)) {
                    showSaveDialog();
                }
                break;
        }
    }

    /**
     * 保存草稿到数据库并打开草稿列表
     */
    public void saveLongPic(final String title, final String time) {
        final ProgressDialog progressDialog = createProgressDialog(getString(R.string.saving));
        AsyncTask asyncTask = new AsyncTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog.show();
            }

            @Override
            protected Object doInBackground(Object[] params) {
                String cover = generateCover();

                // 保存数据到数据库
                if (draftId == -1) {
                    LongBean bean = new LongBean(title, time, cover, longPicItems);
                    LongPicDao.getInstance(getContext()).insertDraft(bean);
                } else {
                    // An existing draft is reloaded so its stored row keeps its identity while
                    // every field is overwritten.
                    LongBean bean = LongPicDao.getInstance(getContext()).getDraft(draftId);

                    bean.setCoverPath(cover);
                    bean.setTitle(title);
                    bean.setTime(time);
                    bean.setLongPicItems(longPicItems);
                    LongPicDao.getInstance(getContext()).updateDraft(bean);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                progressDialog.dismiss();
                Toast.makeText(getContext(), R.string.save_successful, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(getActivity(), DraftListActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        };
        AsyncTaskUtils.executeTask(asyncTask);

    }


    /**
     * save the long pic
     *
     * @param title
     * @param mode  每张图片包含的条目数
     */
    public void saveBitmapsAsLongPic(String title, int mode) {
        this.saveTitle = title;

        // Without save permission the call returns early, after storing the title.
        if (!PermissionUtils2.checkSavePermission(this)) {
            return;
        }

        List<Bitmap> bitmaps = new ArrayList<>();
        int screenWidth = ScreenUtils.getScreenWidth(getActivity());
        if (mode == longPicItems.size()) {
            // 当选择制作一张时，使用ScrollView作图
            Bitmap bitmap = ScreenshotUtils.captureScrollView(scrollView);
            if (bitmap != null) {
                // 对图片大小进行缩放
                float sizeRatio = screenWidth * 1.0f / bitmap.getWidth();
                int newHeight = (int) (bitmap.getHeight() * sizeRatio);
                bitmap = Bitmap.createScaledBitmap(bitmap, screenWidth, newHeight, false);

                saveSingleBitmap(getContext(), bitmap, title);
            }
        } else {
            // childViews is a field, so it is emptied first; saving again does not add the views
            // twice.
            childViews.clear();
            for (int i = 0; i < itemContainer.getChildCount(); i++) {
                childViews.add(itemContainer.getChildAt(i));
            }
            // All chunks share the container's measured width, so narrower entries leave the rest
            // of the row blank.
            int longPicWidth = itemContainer.getMeasuredWidth();
            int size = (int) Math.ceil(childViews.size() * 1.0f / mode);
            // 拼接成长图，分成n张分段生成并保存
            try {
                for (int i = 0; i < size; i++) {
                    List<Bitmap> subChildBitmaps = new ArrayList<>();
                    // 获取子bitmap
                    int childHeightTotal = 0;
                    // The check against childViews.size() lets the last chunk hold fewer than mode
                    // entries.
                    for (int j = i * mode; j < i * mode + mode; j++) {
                        if (j < childViews.size()) {
                            View child = childViews.get(j);
                            childHeightTotal += child.getHeight();
                            // Each entry is drawn into its own RGB_565 bitmap, which has no alpha
                            // channel, at its measured size.
                            Bitmap bitmap = Bitmap.createBitmap(child.getMeasuredWidth(),
                                    child.getMeasuredHeight(), Bitmap.Config.RGB_565);
                            child.draw(new Canvas(bitmap));
                            subChildBitmaps.add(bitmap);
                        }
                    }
                    // 组合成整图
                    if (longPicWidth > 0 && childHeightTotal > 0) {
                        Bitmap bitmap = Bitmap.createBitmap(longPicWidth, childHeightTotal,
                                Bitmap.Config.RGB_565);
                        int startHeight = 0;
                        for (int k = 0; k < subChildBitmaps.size(); k++) {
                            Bitmap subBitmap = subChildBitmaps.get(k);
                            new Canvas(bitmap).drawBitmap(subBitmap, 0, startHeight, null);
                            startHeight += subBitmap.getHeight();
                            // Each entry bitmap is recycled once it has been copied into the chunk
                            // image, keeping only one set alive per chunk.
                            subBitmap.recycle();
                        }

                        // 对图片大小进行缩放
                        float sizeRatio = screenWidth * 1.0f / bitmap.getWidth();
                        int newHeight = (int) (bitmap.getHeight() * sizeRatio);
                        bitmap = Bitmap.createScaledBitmap(bitmap, screenWidth, newHeight, false);

                        bitmaps.add(bitmap);
                    }
                }

                if (!bitmaps.isEmpty()) {
                    saveSlices(getContext(), bitmaps, title);
                }
            } catch (OutOfMemoryError e) {
                Log.e("saveBitmap", e.getMessage());
            }
        }

    }

    /**
     * save a list of bitmap as cut long pic
     */
    public void saveSlices(final Context context, List<Bitmap> bitmaps, final String photoName) {
        final ProgressDialog progressDialog = createProgressDialog(getString(R.string.saving));
        AsyncTask asyncTask = new AsyncTask() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog.show();
            }

            @Override
            protected List<String> doInBackground(Object... params) {
                List<File> files = new ArrayList<>();

                // coverPath is a field written in the background and read in onSaved after the
                // task finishes.
                coverPath = generateCover();

                for (int i = 0; i < bitmaps.size(); i++) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
                    String time = dateFormat.format(new Date());
                    String fileName = time + "_" + photoName + bitmaps.size() + "_" + i + ".jpg";
                    File file = new File(ImageUtils.getLongPicDir(), fileName);
                    ImageUtils.saveBitmapAsPng(bitmaps.get(i), file.getPath(), 100);
                    files.add(file);
                }
                List<String> paths = new ArrayList<>();
                for (int i = 0; i < files.size(); i++) {
                    ImageUtils.insertImageAndScan(context, files.get(i).getPath());
                    paths.add(files.get(i).getPath());
                }
                return paths;
            }

            @Override
            protected void onPostExecute(Object o) {
                // The background result is the list of saved paths, cast back here.
                onSaved((List<String>) o);
            }

            protected void onSaved(List<String> paths) {
                super.onPostExecute(paths);
                progressDialog.dismiss();
                Toast.makeText(context, R.string.save_successful, Toast.LENGTH_SHORT).show();

                // 保存数据到数据库
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd  HH:mm:ss", Locale.US);
                String date = dateFormat.format(new Date());
                Cook cook = new Cook(photoName, date, coverPath, paths);
                LongPicDao.getInstance(getContext()).insertCook(cook);

                // The new row's id is read straight after the insert and sent to the preview with
                // the title and every path.
                int id = LongPicDao.getInstance(getContext()).getLastInsertCookId();

                // 预览
                Toast.makeText(getContext(), getString(R.string.save_successful), Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
                Intent intent = new Intent(getContext(), PicPreviewActivity.class);
                intent.putExtra("intent_img_path", cook.getPaths().get(0));
                intent.putExtra("_id", id);
                intent.putExtra("_title", cook.getTitle());
                intent.putStringArrayListExtra("image_list", (ArrayList<String>) paths);
                startActivity(intent);

                getActivity().finish();
            }

        };
        AsyncTaskUtils.executeTask(asyncTask);
    }

    /**
     * Hides each entry's menu and, for PicViews that are direct children of a pic_layout, clears
     * the empty state and outline.
     */
    public void hideEditMarks() {
        for (int i = 0; i < groups.size(); i++) {
            ViewGroup container = groups.get(i);
            View menu = container.findViewById(R.id.menu_layout);
            if (menu != null) {
                menu.setVisibility(View.GONE);
            }

            ViewGroup picLayout = container.findViewById(R.id.pic_layout);
            if (picLayout != null) {
                for (int j = 0; j < picLayout.getChildCount(); j++) {
                    View child = picLayout.getChildAt(j);
                    if (child instanceof PicView) {
                        PicView picView = (PicView) child;
                        picView.setEmpty(false);
                        picView.setOutline(false);
                    }
                }
            }

        }
    }


    /**
     * 通知宿主页面打开图片选择
     */
    public void openImagePicker() {
        FragmentActivity host = getActivity();
        if (getActivity() instanceof MakerActivity) {
            ((MakerActivity) host).showPickerFragment();
        }
    }


    /**
     * 当退出时，进行提示
     */
    public void handleBack() {
        if (picPopup != null && picPopup.isShowing()) {
            picPopup.dismiss();
        } else if (filterPopup != null && filterPopup.isShowing()) {
            filterPopup.dismiss();
        } else if (isKeyboardShowing()) {
            keyboardView.hideKeyboardView();
        } else {
            FragmentActivity activity = getActivity();
            if (activity instanceof MakerActivity) {
                ((MakerActivity) activity).confirmExit();
            }
        }
    }

    public boolean isKeyboardShowing() {
        return keyboardView.isKeyboardShown();
    }

    /**
     * 生成封面
     */
    private String generateCover() {
        int height = ScreenUtils.getScreenHeight(getActivity());
        Bitmap bitmap = ScreenshotUtils.captureView(itemContainer, height);

        String fileName = ImageUtils.generateCoverFileName();
        File file = new File(ImageUtils.getCoverDir(getContext()), fileName);

        if (bitmap != null) {
            int w = ScreenUtils.getScreenWidth(getActivity()) / 2;
            int h = (int) (w / 0.6);
            int[] wh = ImageUtils.computeScaledSize(bitmap.getWidth(), bitmap.getHeight(), w, h);
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, wh[0], wh[1], false);
            ImageUtils.saveBitmapAsPng(scaledBitmap, file.getPath(), 100);
        }
        return file.getPath();
    }


    /**
     * The dialog cannot be cancelled by the user; each save task dismisses it when done.
     */
    public ProgressDialog createProgressDialog(String message) {
        ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setIndeterminateDrawable(ContextCompat.getDrawable(getContext(), R.drawable.circle_progressbar));
        progressDialog.setCancelable(false);
        progressDialog.setMessage(message);
        return progressDialog;
    }

    /**
     * 保存单张时保存并打开预览页面
     */
    public void saveSingleBitmap(final Context context, final Bitmap bitmap, final String photoName) {

        String fileName = ImageUtils.generatePicFileName("jpg");
        final File file = new File(ImageUtils.getLongPicDir(), fileName);
        final ProgressDialog progressDialog = createProgressDialog(getString(R.string.saving));
        AsyncTaskUtils.executeTask(new AsyncTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog.show();
            }

            @Override
            protected Object doInBackground(Object[] params) {
                ImageUtils.saveBitmapAsPng(bitmap, file.getPath(), 100);

                coverPath = generateCover();
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);

                ImageUtils.insertImageAndScan(context, file.getPath());

                // 保存数据到数据库
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd  HH:mm:ss", Locale.US);
                String date = dateFormat.format(new Date());
                List<String> paths = new ArrayList<>();
                paths.add(file.getPath());
                Cook cook = new Cook(photoName, date, coverPath, paths);
                LongPicDao.getInstance(getContext()).insertCook(cook);
                int id = LongPicDao.getInstance(getContext()).getLastInsertCookId();

                Toast.makeText(getContext(), getString(R.string.save_successful), Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
                Intent intent = new Intent(getContext(), PicPreviewActivity.class);
                intent.putExtra("intent_img_path", cook.getPaths().get(0));
                intent.putExtra("_id", id);
                intent.putExtra("_title", cook.getTitle());
                intent.putStringArrayListExtra("image_list", (ArrayList<String>) paths);
                startActivity(intent);
                getActivity().finish();
            }
        });

    }

    /**
     * 单张回调
     */
    public void setPicPath(String path) {
        if (selectedPic.getId() == R.id.iv_qrcode) {
            // 二维码
            int[] outSize = ImageUtils.computeScaledSizeFromFile(getContext(), path, 500, 500);
            Glide.with(getContext()).load("file://" + path)
                    .asBitmap().override(outSize[0], outSize[1])
                    .into(new PicLoadTarget(selectedPic, 0));
        } else {
            // 带滤镜的一般图
            int[] outSize = ImageUtils.computeScaledSizeFromFile(getContext(), path,
                    picWidth, picHeight);

            Glide.with(getContext()).load("file://" + path)
                    .asBitmap().override(outSize[0], outSize[1])
                    .into(new PicLoadTarget(selectedPic, 0));

        }

        // 记录新图片路径并清除滤镜
        if (selectedItemIndex != -1) {
            List<Pic> pics = longPicItems.get(selectedItemIndex).getPics();
            if (pics.size() > selectedChildIndex) {
                Pic pic = pics.get(selectedChildIndex);
                pic.setFilterStyle(0);
                pic.setPath(path);
            }
        }

        if (selectedPic != null) {
            selectedPic.setPieceCallback(new PicView.PieceCallback() {
                @Override
                public void onMatrixChanged(Matrix matrix) {
                    if (selectedItemIndex != -1) {
                        List<Pic> pics = longPicItems.get(selectedItemIndex).getPics();
                        if (pics.size() > selectedChildIndex) {
                            Pic pic = pics.get(selectedChildIndex);
                            float[] values = new float[9];
                            matrix.getValues(values);
                            pic.setValues(values);
                        }
                    }
                }
            });
        }
    }

    /**
     * Only the first result is checked; after a grant, the permission is checked again before the
     * picker or save dialog opens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case PermissionUtils2.REQUEST_PICK_IMAGE:
                    if (PermissionUtils2.checkPickImagePermission(getActivity())) {
                        openImagePicker();
                    }
                    break;
                case PermissionUtils2.REQUEST_SAVE:
                    if (PermissionUtils2.checkSavePermission(this)) {
                        showSaveDialog();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The dialog opens with one entry per image; commitAllowingStateLoss lets the transaction
     * commit even after the activity state has been saved.
     */
    private void showSaveDialog() {
        itemCount = longPicItems.size();
        mode = 1;
        SaveDialogFragment saveDialogFragment = SaveDialogFragment.newInstance(mode, itemCount);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(saveDialogFragment, null);
        transaction.commitAllowingStateLoss();
    }


    /**
     * Bound to one container; it closes both popups and asks for confirmation before that entry is
     * removed.
     */
    private class DeleteClickListener implements View.OnClickListener {
        private View view;

        DeleteClickListener(View container) {
            this.view = container;
        }

        @Override
        public void onClick(View v) {
            if (picPopup != null && picPopup.isShowing()) {
                picPopup.dismiss();
            }
            // filter popup
            if (filterPopup != null && filterPopup.isShowing()) {
                filterPopup.dismiss();
            }
            showDeleteDialog(view);
        }
    }

    /**
     * Records its container as currentGroup before asking the host to show templates, because
     * changeTemplate replaces the contents of currentGroup.
     */
    private class ChangeClickListener implements View.OnClickListener {
        private ViewGroup group;

        ChangeClickListener(ViewGroup container) {
            this.group = container;
        }

        @Override
        public void onClick(View v) {
            // change
            currentGroup = group;
            keyboardView.hideKeyboardView();
            if (picPopup != null && picPopup.isShowing()) {
                picPopup.dismiss();
            }
            // filter popup
            if (filterPopup != null && filterPopup.isShowing()) {
                filterPopup.dismiss();
            }

            final FragmentActivity activity = getActivity();
            if (activity instanceof MakerActivity) {
                ((MakerActivity) activity).showTemplateChildFragment();
            }
        }
    }

    /**
     * Renumbers after a removal so tags match longPicItems again; deleting entry 1 of 3 turns the
     * old tag 2 into 1.
     */
    private void refreshTags() {
        for (int i = 0; i < itemContainer.getChildCount(); i++) {
            itemContainer.getChildAt(i).setTag(R.id.tag_position, i);
        }
    }

    /**
     * The position is read from the container's tag when OK is pressed, so earlier deletions and
     * renumbering are respected.
     */
    private void showDeleteDialog(final View container) {
        ConfirmDialog confirmDialog = new ConfirmDialog(getContext());
        confirmDialog.setCancelable(true);
        confirmDialog.setCanceledOnTouchOutside(true);
        confirmDialog.setTitle(getString(R.string.delete));
        confirmDialog.setMessage(getString(R.string.dialog_text_delete));
        confirmDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // delete
                int pos = (int) container.getTag(R.id.tag_position);
                itemContainer.removeView(container);
                longPicItems.remove(pos);
                refreshTags();
                // A selection in the removed entry goes with it, keyboard and all; one in a later
                // entry moves down with its entry.
                if (selectedItemIndex == pos) {
                    selectedItemIndex = -1;
                    keyboardView.hideKeyboardView();
                } else if (selectedItemIndex > pos) {
                    selectedItemIndex--;
                }
            }
        });
        confirmDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        confirmDialog.show();
    }


    /**
     * 清空滤镜图片占用的内存
     */
    public void releaseFilterBitmaps() {
        // 对于滤镜效果的bitmap，需要手动回收
        for (int i = 0; i < filterItems.size(); i++) {
            Bitmap bitmap = filterItems.get(i).image;
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        filterItems.clear();
        System.gc();
    }


    /**
     * Compares raw screen coordinates with the view's on-screen bounds, edges included: a 300 by
     * 150 view at (100, 200) contains the point (400, 350).
     */
    private boolean isTouchInside(View view, MotionEvent ev) {
        if (view == null) {
            return false;
        }

        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];

        // 与屏幕坐标比较，需使用触点的屏幕坐标
        if (ev.getRawX() < x || ev.getRawX() > (x + view.getWidth()) || ev.getRawY() < y || ev.getRawY() > (y + view.getHeight())) {
            return false;
        }

        return true;
    }

    /**
     * Replaces the content_layout of currentGroup with the new layout, hides its menu, rewires
     * delete and change, and rebinds with fresh counters. Existing Texts and Pics are reapplied to
     * the new views by order, and placeholders are added for any extra views.
     */
    public void changeTemplate(int layoutId) {
        int pos = (int) currentGroup.getTag(R.id.tag_position);
        ViewGroup contentLayout = currentGroup.findViewById(R.id.content_layout);
        if (contentLayout != null) {
            contentLayout.removeAllViews();
        }
        View.inflate(getContext(), layoutId, contentLayout);
        contentLayout.getChildAt(0).findViewById(R.id.menu_layout).setVisibility(View.GONE);

        currentGroup.findViewById(R.id.delete).setOnClickListener(new DeleteClickListener(currentGroup));
        currentGroup.findViewById(R.id.change).setOnClickListener(new ChangeClickListener(currentGroup));

        LongPicItem longPicItem = longPicItems.get(pos);
        longPicItem.setLayoutId(layoutId);
        picIndex = 0;
        textIndex = 0;
        bindItemViews(currentGroup, longPicItem);
    }

    /**
     * 将scrollView滑动到最底部
     */
    private void scrollToBottom() {
        mainContainer.post(new Runnable() {
            @Override
            public void run() {
                mainContainer.fullScroll(View.FOCUS_DOWN);
            }
        });
    }


    /**
     * Glide target that puts a loaded bitmap into a PicView, first running it through the filter
     * at filterStyle when that is not 0.
     */
    private final class PicLoadTarget extends SimpleTarget<Bitmap> {
        private PicView picView;
        private int filterStyle;

        PicLoadTarget(PicView picView, int style) {
            this.picView = picView;
            filterStyle = style;
        }

        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
            if (resource != null) {
                Bitmap bitmap = resource;
                // Style 0 means no filter, so the bitmap Glide delivered is used directly.
                if (filterStyle != 0) {
                    // The filter is applied to a mutable copy so Glide's cached bitmap is left
                    // unchanged.
                    Bitmap copy = resource.copy(resource.getConfig(), true);
                    bitmap = filters.get(filterStyle).a(copy);
                }
                picView.addBitmap(bitmap);
            }
        }
    }
}
