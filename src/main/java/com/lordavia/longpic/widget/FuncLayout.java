/*
 * Holds int-keyed function panels in a vertical container and shows at most one of them at a time.
 * The container's own height switches between zero and a stored panel height. showFunc and hideAll
 * update the current key and then call setVisibility(boolean), which resizes the container and
 * tells every keyboard listener. switchFunc chooses between the soft keyboard and a panel when a
 * panel button is tapped. The panel height must be set through setFuncHeight before showing, or
 * the container opens at height 0.
 */
package com.lordavia.longpic.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lordavia.longpic.utils.KeyboardUtils;

import java.util.ArrayList;
import java.util.List;

public class FuncLayout extends LinearLayout {
    /**
     * Sentinel stored in currentFuncKey while no panel is current, so no real panel may use
     * Integer.MIN_VALUE as its key.
     */
    public final int noFuncKey = Integer.MIN_VALUE;// 没有显示功能布局时的标示

    private final SparseArray<View> funcViews;
    private int currentFuncKey = noFuncKey;
    private List<KeyboardListener> funcListeners;
    /**
     * Stays 0 until setFuncHeight is called, so a panel shown earlier gets no height.
     */
    protected int funcHeight = 0;

    public FuncLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        funcViews = new SparseArray<>();
        setOrientation(LinearLayout.VERTICAL);
    }

    public void addFuncView(int key, View funcView) {
        // A duplicate key is ignored, so the first view added under a key stays and the second is
        // never attached.
        if (funcViews.get(key) != null) {
            return;
        }
        funcViews.put(key, funcView);
        // Each panel fills the container, and its visible size comes from the container height set
        // in setVisibility(boolean).
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(funcView, params);
        funcView.setVisibility(GONE);
    }


    /**
     * 隐藏具体功能布局
     */
    public void hideAll() {
        // With no panels, the loop does nothing, but the container is still collapsed and onHidden
        // still fires. The change listener is not called here.
        for (int i = 0; i < funcViews.size(); i++) {
            int key = funcViews.keyAt(i);
            funcViews.get(key).setVisibility(GONE);
        }
        currentFuncKey = noFuncKey;
        setVisibility(false);
    }

    /**
     * The context must be an Activity, or the casts below throw. hasFocus means the soft keyboard
     * is up. Tapping the current panel's button toggles to the keyboard when it is down and only
     * hides it when it is up. Tapping another button hides the keyboard if needed, then shows that
     * panel.
     */
    public void switchFunc(int key, boolean hasFocus, EditText editText) {
        //如果点击的是当前功能布局
        if (getCurrentFuncKey() == key) {
            if (hasFocus) {//当前显示是功能布局，且编辑框获取焦点了
                if (KeyboardUtils.isFullScreen((Activity) getContext())) {
                    KeyboardUtils.hideKeyboard(editText);//隐藏输入法
                } else {
                    KeyboardUtils.hideKeyboard(getContext());//隐藏输入法
                }
            } else {
                KeyboardUtils.showKeyboard(editText);//显示输入法
            }
        } else {
            if (hasFocus) {//其他功能布局，且编辑框获取焦点了，那么隐藏输入法，显示功能布局
                if (KeyboardUtils.isFullScreen((Activity) getContext())) {
                    KeyboardUtils.hideKeyboard(editText);//隐藏输入法
                } else {
                    KeyboardUtils.hideKeyboard(getContext());//隐藏输入法
                }
            }
            // Runs whether or not the keyboard was up, so a different panel is always shown.
            showFunc(key);//显示点击的功能布局
        }
    }

    /**
     * An unknown key returns early, so the current key, visibility and listeners are untouched.
     */
    public void showFunc(int key) {
        View funcView = funcViews.get(key);//获得功能布局
        if (funcView == null) {
            return;
        }
        for (int i = 0; i < funcViews.size(); i++) {
            int index = funcViews.keyAt(i);
            if (index == key) {
                funcViews.get(index).setVisibility(View.VISIBLE);
            } else {
                funcViews.get(index).setVisibility(GONE);
            }
        }
        currentFuncKey = key;
        setVisibility(true);
        // Only showFunc reports a change; hiding through hideAll does not call this listener.
        if (funcChangeListener != null) {
            funcChangeListener.onFuncChanged(currentFuncKey);
        }
    }

    public int getCurrentFuncKey() {
        return currentFuncKey;
    }

    public void setFuncHeight(int h) {
        funcHeight = h;
    }

    /**
     * 是否显示
     */
    public void setVisibility(boolean visible) {
        // The cast needs the parent to be a LinearLayout. Both branches write the height to these
        // params and then reapply them with setLayoutParams, so the new height takes effect.
        LayoutParams params = (LayoutParams) getLayoutParams();
        if (visible) {
            setVisibility(VISIBLE);
            // The stored height sizes the container, for example to match the last soft keyboard
            // height, and that same value is passed to each onShown.
            params.height = funcHeight;
            if (funcListeners != null) {
                for (KeyboardListener listener : funcListeners) {
                    listener.onShown(funcHeight);
                }
            }
        } else {
            setVisibility(GONE);
            params.height = 0;
            if (funcListeners != null) {
                for (KeyboardListener listener : funcListeners) {
                    listener.onHidden();
                }
            }
        }
        setLayoutParams(params);
    }

    /**
     * 是否隐藏
     */
    public boolean isFuncHidden() {
        // Tracks the current key rather than real visibility, so the container can be open with no
        // current panel and this still returns true.
        return currentFuncKey == noFuncKey;
    }

    public void addFuncListener(KeyboardListener listener) {
        if (funcListeners == null) {
            funcListeners = new ArrayList<>();
        }
        funcListeners.add(listener);
    }

    private FuncChangeListener funcChangeListener;

    public void setOnFuncChangeListener(FuncChangeListener funcChangeListener) {
        this.funcChangeListener = funcChangeListener;
    }

    public interface KeyboardListener {
        /**
         * 当功能鍵盤显示时回调
         *
         * @param height 功能鍵盤显示的高度
         */
        void onShown(int height);

        /**
         * 当功能鍵盤隐藏时回调
         */
        void onHidden();
    }

    /**
     * FuncLayout的功能布局改变监听器
     */
    public interface FuncChangeListener {
        /**
         * 当功能布局被切换时回调
         *
         * @param newFuncId 当前功能布局Id
         */
        void onFuncChanged(int newFuncId);
    }
}
