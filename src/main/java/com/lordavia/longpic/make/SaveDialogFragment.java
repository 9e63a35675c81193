/*
 * Shows a save dialog where the user chooses between saving a draft and saving pictures, names the
 * result, and picks a chapter count from a horizontal list that spans the min and max given to
 * newInstance. The bounds travel through the fragment arguments into onCreate, and onCreateView
 * then builds the list from them. The radio listener shows the name field only in picture mode. On
 * confirm, save() calls the hosting MakerActivity: hideEditMarks first, then either saveLongPic
 * with a timestamp or saveBitmapsAsLongPic with the chosen count.
 */
package com.lordavia.longpic.make;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lordavia.longpic.R;
import com.lordavia.longpic.adapter.ChapterCountAdapter;
import com.lordavia.longpic.activitys.MakerActivity;
import com.lordavia.longpic.utils.ScreenUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SaveDialogFragment extends DialogFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private static final String MIN_CHAPTER_COUNT = "min_chapter_count";
    private static final String MAX_CHAPTER_COUNT = "max_chapter_count";
    private TextView titleText;
    private EditText nameEdit;
    private LinearLayout editLayout;
    private RadioButton draftRadio;
    private RadioButton pictureRadio;
    private RecyclerView chapterList;
    private int maxChapter, minChapter, selectedChapter;
    private LinearLayout chapterLayout;

    public SaveDialogFragment() {
        // Required empty public constructor
    }
    /**
     * Passing the bounds as arguments rather than constructor parameters lets the framework
     * recreate the fragment through the empty constructor and still read them in onCreate.
     */
    public static SaveDialogFragment newInstance(int min, int max) {
        SaveDialogFragment fragment = new SaveDialogFragment();
        Bundle args = new Bundle();
        args.putInt(MIN_CHAPTER_COUNT, min);
        args.putInt(MAX_CHAPTER_COUNT, max);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The default of 1 applies only when a key is absent. With no arguments at all, both
            // fields keep their int default of 0.
            minChapter = getArguments().getInt(MIN_CHAPTER_COUNT, 1);
            maxChapter = getArguments().getInt(MAX_CHAPTER_COUNT, 1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_save, container, false);
        titleText = view.findViewById(R.id.txt_title);
        nameEdit = view.findViewById(R.id.et_msg);
        editLayout = view.findViewById(R.id.edit_layout);
        chapterList=view.findViewById(R.id.chapter_count_list);
        chapterLayout=view.findViewById(R.id.chapter_layout);
        // With only one possible count there is nothing to choose, so the picker is hidden and
        // selectedChapter stays at minChapter.
        if (maxChapter ==1){
            chapterLayout.setVisibility(View.GONE);
        }
        draftRadio=view.findViewById(R.id.cb1);
        pictureRadio=view.findViewById(R.id.cb2);
        draftRadio.setOnCheckedChangeListener(this);
        pictureRadio.setOnCheckedChangeListener(this);
        view.findViewById(R.id.iv_back).setOnClickListener(this);
        view.findViewById(R.id.btn_pos).setOnClickListener(this);
        chapterList.setLayoutManager(new LinearLayoutManager(getContext(),OrientationHelper.HORIZONTAL,false));
        List<Integer> list=new ArrayList<>();
        // Both bounds are inclusive. For example, min 2 and max 4 give the entries [2, 3, 4]. If
        // min is greater than max, the list is empty.
        for (int i = minChapter; i <= maxChapter; i++) {
            list.add(i);
        }
        final ChapterCountAdapter adapter=new ChapterCountAdapter(getContext(),list);
        adapter.setSelected(0);
        chapterList.setAdapter(adapter);
        // selectedChapter starts at minChapter to match the first entry being preselected.
        selectedChapter=minChapter;
        adapter.setListener(new ChapterCountAdapter.OnChapterSelectedListener() {
            @Override
            public void onChapterSelected(int index, int chapterCount) {
                // The count the adapter reports is stored directly, so save() never needs to map
                // the list index back to a value.
                selectedChapter =chapterCount;
                adapter.setSelected(index);
                adapter.notifyDataSetChanged();
            }
        });
        nameEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter is consumed only when a name has been typed. With an empty field the
                // method returns false, so the key gets its default handling.
                if (keyCode==KeyEvent.KEYCODE_ENTER&&!nameEdit.getText().toString().isEmpty()){
                    hideKeyboard(nameEdit);
                    return true;
                }
                return false;
            }
        });

        return view;
    }

    public static void hideKeyboard(View v) {

        // A view that is not attached to a window has no token to hide the keyboard from, so the
        // method returns without doing anything.
        if (v == null || v.getWindowToken() == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) v.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                dismiss();
                break;
            case R.id.btn_pos:
                save();
                break;
        }
    }

    private void save() {
        String fileName = nameEdit.getText().toString();
        // When the host is not a MakerActivity, nothing is saved and the dialog is simply
        // dismissed.
        if (getActivity() instanceof MakerActivity) {
            MakerActivity activity= (MakerActivity) getActivity();
            // A draft may be saved with an empty name; saving as pictures requires one.
            if (draftRadio.isChecked()){
                // Edit marks are hidden before each save call, presumably so they do not appear in
                // the saved output.
                activity.hideEditMarks();
                SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
                activity.saveLongPic(fileName,format.format(new Date()));
            }
            if (pictureRadio.isChecked()){
                if (fileName.isEmpty()) {
                    Toast.makeText(getContext(), R.string.input_cook_name, Toast.LENGTH_SHORT).show();
                    // Returning here skips dismiss(), so the dialog stays open and the user can
                    // enter a name.
                    return;
                }
                activity.hideEditMarks();
                activity.saveBitmapsAsLongPic(fileName, selectedChapter);

            }
        }

        // If neither radio is checked, control falls straight through to here.
        dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        //适配dialog大小
        if (dialog != null) {
            // The back key still closes the dialog.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false); //去外面点击不隐藏
            Window window = dialog.getWindow();
            window.setGravity(Gravity.CENTER);
            // The width is 80% of the screen, for example 864 px if ScreenUtils reports 1080. The
            // height wraps the content.
            window.setLayout((int) (ScreenUtils.getScreenWidth(getActivity()) * 0.8F), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
       // The method reads pictureRadio's current state instead of buttonView. Both radios share
       // this listener, so whichever one fires, the views end up matching the current selection.
       if (pictureRadio.isChecked()){
           editLayout.setVisibility(View.VISIBLE);
           pictureRadio.setTextColor(Color.parseColor("#f7a391"));
           draftRadio.setTextColor(Color.parseColor("#656565"));
       }else{
           editLayout.setVisibility(View.GONE);
           draftRadio.setTextColor(Color.parseColor("#f7a391"));
           pictureRadio.setTextColor(Color.parseColor("#656565"));
       }
    }
}
