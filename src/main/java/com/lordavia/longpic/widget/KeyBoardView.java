/*
 * Builds a keyboard area from an edit box, finish, menu and input buttons, and a FuncLayout
 * holding one text menu panel under key -1. The constructor inflates the layout, binds the child
 * views, then builds the panel, and each step needs the one before it. Soft keyboard callbacks
 * inherited from EditCallbacks store the keyboard height as the panel height, open the panel area
 * while the keyboard is up, and close the whole area when the keyboard goes with no panel current.
 * Taps, the back key and focus requests are handled here, and getters hand the menu's controls to
 * callers.
 */
package com.lordavia.longpic.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.flask.colorpicker.ColorPickerView;
import com.lordavia.longpic.R;
import com.lordavia.longpic.utils.KeyboardUtils;
import com.xw.repo.BubbleSeekBar;

/**
 * 功能布局和输入法是互斥的，同时只能显示一个。
 */
public class KeyBoardView extends EditCallbacks implements View.OnClickListener, CustomEditText.OnBackKeyClickListener, FuncLayout.FuncChangeListener {
    protected LayoutInflater inflater;
    protected boolean backKeyConsumed = false;
    protected CustomEditText editText;

    public KeyBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Must run before bindViews, because findViewById only finds children that are already
        // inflated.
        inflateKeyboard(); // 加载键盘布局
        bindViews();
        initSubViews();
    }

    /**
     * 加载键盘布局，可重写来自定义
     */
    protected void inflateKeyboard() {
        inflater.inflate(R.layout.layout_keyboard, this);
    }

    /**
     * 布局菜单布局，可重写
     */
    protected View inflateMenuView() {
        // Inflated with no parent; addFuncView attaches it later with MATCH_PARENT params.
        return inflater.inflate(R.layout.layout_text_edit_menu, null);
    }

    protected ImageView finishButton;
    protected ImageView textMenuButton;
    protected ImageView textInputButton;
    protected FuncLayout funcLayout;


    /**
     * 绑定主keyboard的相关View，都是为了方便直接调用
     */
    protected void bindViews() {
        // Every id must be in the inflated layout, or the listener calls below throw on a null
        // view.
        finishButton = findViewById(R.id.btn_finish);
        editText = findViewById(R.id.et_chat);
        textMenuButton = findViewById(R.id.btn_text_menu);
        textInputButton = findViewById(R.id.btn_text_input);
        funcLayout = findViewById(R.id.ly_kvml);
        keyboardLayout = findViewById(R.id.keyboardlayout);

        finishButton.setOnClickListener(this);
        editText.setOnClickListener(this);
        textMenuButton.setOnClickListener(this);
        textInputButton.setOnClickListener(this);
        editText.setOnBackKeyClickListener(this);
    }

    protected void initSubViews() {
        initFuncViews();
        setEditTouchListener();
    }

    private RecyclerView recyclerView;
    private RadioButton rbColor;
    private RadioButton rbSize;
    private RadioButton rbFont;
    private LinearLayout colorLayout;
    private ColorPickerView colorPickerView;
    private BubbleSeekBar seekBar;
    protected void initFuncViews() {
        View menuView = inflateMenuView();
        // -1 is the menu panel's key; onFuncChanged and onClick test for the same value.
        funcLayout.addFuncView(-1, menuView); // 菜单功能布局的标示为-1
        funcLayout.setOnFuncChangeListener(this); // 功能布局的改变监听

        // These lookups search the menu view rather than this layout, since the controls live
        // inside the panel.
        recyclerView = menuView.findViewById(R.id.list);
        rbColor = menuView.findViewById(R.id.rb_color);
        rbSize = menuView.findViewById(R.id.rb_size);
        rbFont = menuView.findViewById(R.id.rb_font);
        colorLayout = menuView.findViewById(R.id.colorlayout);
        colorPickerView = menuView.findViewById(R.id.color_picker_view);
        seekBar = menuView.findViewById(R.id.seekBar);
    }

    /**
     * 设置输入框的触摸事件
     */
    protected void setEditTouchListener() {
        // 实现输入框的触摸事件
        editText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Restores focusability on touch, as the edit box may have been made unfocusable
                // elsewhere.
                if (!editText.isFocused()) {
                    // 未获取焦点时，让输入框可以获取焦点
                    editText.setFocusable(true);
                    editText.setFocusableInTouchMode(true);
                }
                // Returning false leaves the touch to the edit box's own handling, so the cursor
                // and click listener still work.
                return false;
            }
        });
    }

    public interface EditTextChangeListener {
    }

    private EditTextChangeListener editTextChangeListener;

    public void setEditTextChangeListener(EditTextChangeListener editTextChangeListener) {
        this.editTextChangeListener = editTextChangeListener;
    }

    // ///////////////////////////////////////////////
    // ///////////////////// 对外方法 /////////////////////
    // ///////////////////////////////////////////////

    /**
     * 隐藏整个键盘布局
     */
    public void hideKeyboardView() {
        // Hides the soft keyboard, collapses the panel area and resets the menu icon to its
        // text_show state.
        KeyboardUtils.hideKeyboard(this);
        funcLayout.hideAll();
        textMenuButton.setImageResource(R.drawable.text_show);
    }

    // ///////////////////////////////////////////////
    // //////////////// 内置功能布局切换 ///////////////////
    // ///////////////////////////////////////////////

    /**
     * 切换功能布局，传入切换到的功能布局的唯一标示
     */
    protected void showFunc(int key) {
        // isSoftKeyboardPop() supplies switchFunc's hasFocus, so the decision follows the keyboard
        // state rather than the edit box focus.
        funcLayout.switchFunc(key, isSoftKeyboardPop(), editText);
    }

    @Override
    public void onFuncChanged(int newFunKey) {
        // The menu button shows text_input only while the menu panel is current; every other key
        // resets it to text_show.
        if (-1 == newFunKey) {
            textMenuButton.setImageResource(R.drawable.text_input);
        } else {
            textMenuButton.setImageResource(R.drawable.text_show);
        }

    }

    /**
     * 设置功能布局高度
     */
    protected void setFuncViewHeight(int height) {
        // Writes the height straight to the layout params, leaving funcHeight unchanged, so a
        // later setVisibility(true) on the FuncLayout resets the height to funcHeight.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) funcLayout.getLayoutParams();
        params.height = height;
        funcLayout.setLayoutParams(params);
    }

    /**
     * 当软件盘高度改变时回调
     *
     * @param height 软件盘的高度
     */
    @Override
    public void onSoftKeyboardHeightChanged(int height) {
        // Only stores the height; it is applied the next time the panel area opens.
        funcLayout.setFuncHeight(height);
    }

    @Override
    public void onSoftPop(int height) {
        super.onSoftPop(height);
        // Opens the panel area at the stored height while the keyboard is up, without changing the
        // current key. Passing noFuncKey resets the menu icon to text_show.
        funcLayout.setVisibility(true);
        onFuncChanged(funcLayout.noFuncKey);
    }

    /**
     * 当软件盘隐藏时回调
     */
    @Override
    public void onSoftClose() {
        super.onSoftClose();
        // With no current panel, the keyboard closing closes the whole area; otherwise the panel
        // stays and the icon is set to match it.
        if (funcLayout.isFuncHidden()) {
            hideKeyboardView();
        } else {
            onFuncChanged(funcLayout.getCurrentFuncKey());
        }
    }

    @Override
    public void onBackKeyClick() {

    }

    public boolean isKeyboardShown() {
        // Reflects the FuncLayout's visibility, which also holds while the soft keyboard is up,
        // because onSoftPop opens it.
        return funcLayout.isShown();
    }

    public void addFuncListener(FuncLayout.KeyboardListener listener) {
        funcLayout.addFuncListener(listener);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The menu and input taps are tested together; the finish tap is tested separately below.
        if (id == R.id.btn_text_menu) {
            showFunc(-1);
        } else if (id == R.id.btn_text_input) {
            KeyboardUtils.showKeyboard(editText);
        }

        if (id == R.id.btn_finish) {
            hideKeyboardView();
        }

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // When set, the flag swallows exactly one back event and then resets.
            if (backKeyConsumed) {
                backKeyConsumed = false;
                return true;
            }
            // Back first closes an open panel area and is consumed; only when the area is already
            // gone does the event go to the parent.
            if (funcLayout.isShown()) {
                hideKeyboardView();
                return true;
            }
            return super.dispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        // In full screen this view refuses focus and returns false. The cast needs the context to
        // be an Activity.
        if(KeyboardUtils.isFullScreen((Activity)getContext())){
            return false;
        }else{
            return super.requestFocus(direction, previouslyFocusedRect);
        }
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        // In full screen, a child's focus request is dropped instead of being passed up to the
        // parent.
        if(KeyboardUtils.isFullScreen((Activity)getContext())){
        }else{
            super.requestChildFocus(child, focused);
        }
    }

    private LinearLayout keyboardLayout;
    public ImageView getBtnFinish() {
        return finishButton;
    }

    public CustomEditText getEtChat() {
        return editText;
    }

    public ImageView getTextMenu() {
        return textMenuButton;
    }

    public LinearLayout getKeyboardLayout() {
        return keyboardLayout;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public RadioButton getRbColor() {
        return rbColor;
    }

    public RadioButton getRbSize() {
        return rbSize;
    }

    public RadioButton getRbFont() {
        return rbFont;
    }

    public LinearLayout getColorLayout() {
        return colorLayout;
    }

    public ColorPickerView getColorPickerView() {
        return colorPickerView;
    }

    public BubbleSeekBar getSeekBar() {
        return seekBar;
    }
}
