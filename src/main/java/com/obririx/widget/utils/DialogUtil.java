/*
 * Shows and closes app-wide dialogs from static helpers, keeping at most one tracked message
 * dialog in mDialog and one loading or result toast in mLoadingDialog. Each show method first
 * checks that the activity is not finishing or destroyed, then dismisses the dialog held in the
 * same slot, inflates a layout, fills its views and wraps it in a CustomDialog. Loading and toast
 * methods post their work to the UI thread so they can be called from any thread. Success and
 * failure toasts arm a Timer that closes them after a delay unless a newer loading dialog or toast
 * has replaced that timer.
 */
package com.obririx.widget.utils;

import android.app.Activity;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obririx.widget.R;
import com.obririx.widget.dialog.CustomDialog;
import com.obririx.widget.dialog.WeuiActionSheetDialog;
import com.obririx.widget.dialog.WeuiToastLoadingView;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.utils.CornerUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 对话框工具类
 */
public class DialogUtil {
    /**
     * Slot for the message and edit-text dialogs; each new one replaces and dismisses the previous
     * one, independently of the loading slot.
     */
    public static CustomDialog mDialog;
    /**
     * Slot for the loading spinner and the success or failure toasts, which share one dialog so a
     * toast replaces a running spinner.
     */
    public static CustomDialog mLoadingDialog;
    private static Timer timeOutTimer;// 超时定时器
    /**
     * Delay in milliseconds, as Timer.schedule reads it, before a success or failure toast closes
     * itself.
     */
    private static final int TimeoutDismiss = 1000;

    /**
     * Only a dialog that is still showing is dismissed and released; the finally block clears the
     * field even if dismiss throws, so a later call never retries a broken dialog.
     */
    public static void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            try {
                mDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mDialog = null;
            }
        }
    }

    /**
     * Besides closing the dialog, this always cancels any pending auto-dismiss timer, so a toast's
     * timer cannot later close a dialog that replaced it.
     */
    public static void dismissLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            try {
                mLoadingDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mLoadingDialog = null;
            }
        }

        cancelTimer();
    }

    public static boolean isLoadingShowing() {
        return mLoadingDialog != null && mLoadingDialog.isShowing();
    }

    public static void showLoadingDialog(final Activity mContext, final String message) {
        showLoadingDialog(mContext, message, true);
    }

    /**
     * The finishing and destroyed check runs on the caller's thread, before the UI work is posted;
     * the dialog itself is built inside runOnUiThread.
     */
    public static void showLoadingDialog(final Activity mContext, final String message, final boolean cancelable) {
        if (mContext.isFinishing() || mContext.isDestroyed()) return;

        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clearing the old dialog also cancels a toast timer, so a loading dialog shown
                // within a second of a success toast stays open until dismissed explicitly.
                dismissLoadingDialog();

                View customView = mContext.getLayoutInflater().inflate(R.layout.weui_loading_layout, null);
                final WeuiToastLoadingView loadingView = customView.findViewById(R.id.loadingview);
                loadingView.setText(message);

                loadingView.showLoading();
                // Loading dialogs have no timer and stay until dismissLoadingDialog is called or,
                // when cancelable is true, the user backs out; outside touches never close them.
                mLoadingDialog = new CustomDialog(mContext, customView, 0.9f);
                mLoadingDialog.setCancelable(cancelable);
                mLoadingDialog.setCanceledOnTouchOutside(false);
                mLoadingDialog.create();
                mLoadingDialog.show();
            }
        });
    }

    /**
     * cancel stops the scheduled task and the timer thread, and purge drops it from the queue;
     * nulling the field is what the identity check in dismissLater relies on.
     */
    private static void cancelTimer() {
        if (timeOutTimer != null) {
            timeOutTimer.cancel();
            timeOutTimer.purge();
            timeOutTimer = null;
        }
    }

    /**
     * The TimerTask runs on the Timer's own thread and, after TimeoutDismiss, closes the loading
     * dialog on the UI thread, unless a newer dialog or toast has replaced this timer by then.
     */
    private static void dismissLater(final Activity mContext) {
        // The new timer is stored in the shared field and kept in a local, so the task can later
        // tell whether it is still the current one.
        final Timer timer = timeOutTimer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If a newer toast or loading dialog ran in the meantime, timeOutTimer was
                        // cancelled or replaced, the comparison fails and nothing is closed.
                        if (timeOutTimer == timer) dismissLoadingDialog();
                    }
                });
            }
        }, TimeoutDismiss);
    }

    public static void showToastFail(final Activity mContext, final String message) {
        if (mContext.isFinishing() || mContext.isDestroyed()) return;

        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View customView = mContext.getLayoutInflater().inflate(R.layout.weui_loading_layout, null);
                final WeuiToastLoadingView loadingView = customView.findViewById(R.id.loadingview);
                loadingView.setText(message);

                // This must come before dismissLater: dismissLoadingDialog cancels the current
                // timer, so calling it afterwards would cancel the timer just armed and the toast
                // would never close.
                dismissLoadingDialog();
                loadingView.showFail();

                dismissLater(mContext);

                // The toast is assigned to the loading slot only after its timer exists; with
                // TimeoutDismiss at 1000 the toast closes about one second after it is shown.
                mLoadingDialog = new CustomDialog(mContext, customView, 0.9f);
                mLoadingDialog.setCancelable(true);
                mLoadingDialog.setCanceledOnTouchOutside(false);
                mLoadingDialog.create();
                mLoadingDialog.show();
            }
        });
    }

    public static void showToastSuc(final Activity mContext, final String message) {
        if (mContext.isFinishing() || mContext.isDestroyed()) return;

        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View customView = mContext.getLayoutInflater().inflate(R.layout.weui_loading_layout, null);
                final WeuiToastLoadingView loadingView = customView.findViewById(R.id.loadingview);
                loadingView.setText(message);

                // Same order as the failure toast: old dialog and timer are cleared first, then a
                // fresh timer is armed for this toast.
                dismissLoadingDialog();
                loadingView.showSuccess();

                dismissLater(mContext);

                mLoadingDialog = new CustomDialog(mContext, customView, 0.9f);
                mLoadingDialog.setCancelable(true);
                mLoadingDialog.setCanceledOnTouchOutside(false);
                mLoadingDialog.create();
                mLoadingDialog.show();
            }
        });
    }

    public static void showWeuiDoubleBtnDialog(Activity activity, String title, String content, String btn1Text,
                                               View.OnClickListener btn1Listener,
                                               String btn2Text,
                                               View.OnClickListener btn2Listener) {
        showWeuiDoubleBtnDialog(activity, title, content, btn1Text, btn1Listener, btn2Text, btn2Listener, true);
    }

    public static void showWeuiDoubleBtnDialog(Activity activity, String title, String content, String btn1Text,
                                               View.OnClickListener btn1Listener,
                                               String btn2Text,
                                               View.OnClickListener btn2Listener,
                                               boolean cancelable) {

        // Unlike the loading methods, the message dialogs do not post to the UI thread, so callers
        // must already be on it.
        if (activity.isFinishing() || activity.isDestroyed()) return;
        dismissDialog();

        View customView = activity.getLayoutInflater().inflate(R.layout.weui_dialog_message_style1, null);
        // The root view gets a white rounded background from CornerUtils, with the radius that
        // DensityUtil.dip2px returns for 10.
        customView.setBackgroundDrawable(CornerUtils.cornerDrawable(Color.parseColor("#FFFFFF"), DensityUtil.dip2px(activity, 10)));

        // An empty or null title leaves whatever text the layout defines rather than clearing it.
        if (!TextUtils.isEmpty(title)) {
            TextView tv_title = customView.findViewById(R.id.tv_title);
            tv_title.setText(title);
        }

        TextView tv_content = customView.findViewById(R.id.tv_content);
        tv_content.setText(content);

        TextView btn1 = customView.findViewById(R.id.btn1);
        btn1.setText(btn1Text);
        // The listeners are attached as given; the dialog is not closed by these clicks, so a
        // listener that should close it has to call dismissDialog.
        btn1.setOnClickListener(btn1Listener);

        TextView btn2 = customView.findViewById(R.id.btn2);
        btn2.setText(btn2Text);
        btn2.setOnClickListener(btn2Listener);

        mDialog = new CustomDialog(activity, customView, 0.9f);
        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.create();
        mDialog.show();
    }

    /**
     * Shortcut that leaves the dialog cancelable with the back button.
     */
    public static void showWeuiSingleBtnDialog(Activity activity, String content, String btnText,
                                               View.OnClickListener onClickListener) {
        showWeuiSingleBtnDialog(activity, content, btnText, onClickListener, true);
    }

    public static void showWeuiSingleBtnDialog(Activity activity, String content, String btnText,
                                               View.OnClickListener onClickListener, boolean cancelable) {

        if (activity.isFinishing() || activity.isDestroyed()) return;
        dismissDialog();

        // This layout has no title view and uses only btn1 as its single button.
        View customView = activity.getLayoutInflater().inflate(R.layout.weui_dialog_message_style2, null);
        customView.setBackgroundDrawable(CornerUtils.cornerDrawable(Color.parseColor("#FFFFFF"), DensityUtil.dip2px(activity, 10)));

        TextView tv_content = customView.findViewById(R.id.tv_content);
        tv_content.setText(content);

        TextView btn1 = customView.findViewById(R.id.btn1);
        btn1.setText(btnText);
        btn1.setOnClickListener(onClickListener);

        mDialog = new CustomDialog(activity, customView, 0.9f);
        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.create();
        mDialog.show();
    }

    /**
     * Edit-text dialog without input validation; it is always cancelable and never disables its
     * confirm button.
     */
    public static void showWeuiEditTextDialog(Activity activity, String title, String content,
                                              String btn1Text, View.OnClickListener btn1Listener,
                                              String btn2Text, final View.OnClickListener btn2Listener) {

        if (activity.isFinishing() || activity.isDestroyed()) return;
        dismissDialog();

        View customView = activity.getLayoutInflater().inflate(R.layout.weui_dialog_edittext, null);
        customView.setBackgroundDrawable(CornerUtils.cornerDrawable(Color.parseColor("#FFFFFF"), DensityUtil.dip2px(activity, 10)));

        TextView tv_title = customView.findViewById(R.id.tv_title);
        final EditText edit_content = customView.findViewById(R.id.edit_content);

        tv_title.setText(title);
        edit_content.setText(content);
        // Puts the cursor after the prefilled text, for example at position 5 for the content
        // "hello".
        edit_content.setSelection(edit_content.getText().length());

        TextView btn1 = customView.findViewById(R.id.btn1);
        btn1.setText(btn1Text);
        btn1.setOnClickListener(btn1Listener);

        TextView btn2 = customView.findViewById(R.id.btn2);
        btn2.setText(btn2Text);
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The EditText is passed instead of the clicked button, so the listener can cast
                // the view it receives and read the entered text.
                btn2Listener.onClick(edit_content);
            }
        });

        mDialog = new CustomDialog(activity, customView, 0.9f);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.create();
        mDialog.show();
    }

    public static void showWeuiEditTextDialog(Activity activity, String title, String content,
                                              String btn1Text, View.OnClickListener btn1Listener,
                                              String btn2Text, final View.OnClickListener btn2Listener,
                                              final DialogEditTextWatcher watcher) {

        if (activity.isFinishing() || activity.isDestroyed()) return;
        dismissDialog();

        View customView = activity.getLayoutInflater().inflate(R.layout.weui_dialog_edittext, null);
        customView.setBackgroundDrawable(CornerUtils.cornerDrawable(Color.parseColor("#FFFFFF"), DensityUtil.dip2px(activity, 10)));

        TextView tv_title = customView.findViewById(R.id.tv_title);
        final EditText edit_content = customView.findViewById(R.id.edit_content);

        tv_title.setText(title);
        edit_content.setText(content);
        edit_content.setSelection(edit_content.getText().length());

        final TextView tv_tips = customView.findViewById(R.id.tv_tips);
        // The tip line starts hidden and only appears after the first edit.
        tv_tips.setVisibility(View.GONE);

        TextView btn1 = customView.findViewById(R.id.btn1);
        btn1.setText(btn1Text);
        btn1.setOnClickListener(btn1Listener);

        final TextView btn2 = customView.findViewById(R.id.btn2);
        btn2.setText(btn2Text);
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn2Listener.onClick(edit_content);
            }
        });
        // The watcher is added after setText, so the prefilled content does not trigger it; btn2
        // stays enabled until the user first types.
        edit_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                if (watcher != null) {
                    watcher.beforeTextChanged(charSequence, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (watcher != null) {
                    watcher.onTextChanged(charSequence, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (watcher != null) {
                    // The caller's watcher runs first so it can set its click flag and tips from
                    // the new text before they are read below.
                    watcher.afterTextChanged(s);

                    btn2.setEnabled(watcher.isClickEnable());

                    // Tips are visible only when input is rejected and a tip exists; with
                    // isClickEnable false and tips "Too short" the tip shows and btn2 is disabled,
                    // while with isClickEnable true the tip hides even if tips is set.
                    if (watcher.isClickEnable() || TextUtils.isEmpty(watcher.getTips())) {
                        tv_tips.setVisibility(View.GONE);
                        tv_tips.setText(watcher.getTips());
                    } else {
                        tv_tips.setVisibility(View.VISIBLE);
                        tv_tips.setText(watcher.getTips());
                    }
                }
            }
        });

        mDialog = new CustomDialog(activity, customView, 0.9f);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.create();
        mDialog.show();
    }

    /**
     * The action sheet is not stored in mDialog, so dismissDialog does not close it and showing it
     * does not close an open message dialog.
     */
    public static void showActionSheetDialog(Activity activity, String title, String[] items, OnOperItemClickL listener) {

        if (activity.isFinishing() || activity.isDestroyed()) return;

        WeuiActionSheetDialog actionSheetDialog = new WeuiActionSheetDialog(activity, items, null);
        actionSheetDialog.title(title)
                .titleTextSize_SP(14.5f)
                .itemTextColor(Color.parseColor("#333333"))
                .show();

        // The item listener is set after show and replaces the null one passed to the constructor.
        actionSheetDialog.setOnOperItemClickL(listener);
    }

    /**
     * Base watcher for showWeuiEditTextDialog: a subclass implements the TextWatcher callbacks and
     * sets the click flag and tip text, which the dialog reads after each change.
     */
    public abstract static class DialogEditTextWatcher implements TextWatcher {
        /**
         * Starts false, so after the first edit the confirm button is disabled unless the subclass
         * sets it to true.
         */
        private boolean isClickEnable = false;
        /**
         * Starts null, which the dialog treats like an empty tip and keeps the tip line hidden.
         */
        private String tips;

        public boolean isClickEnable() {
            return isClickEnable;
        }

        public void setClickEnable(boolean clickEnable) {
            isClickEnable = clickEnable;
        }

        public String getTips() {
            return tips;
        }

        public void setTips(String tips) {
            this.tips = tips;
        }
    }
}
