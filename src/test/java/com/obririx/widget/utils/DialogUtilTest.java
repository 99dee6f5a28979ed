/*
 * Walks DialogUtil's static dialogs in one activity: the loading dialog, the success and failure
 * toasts, the two-button message dialog and the edit dialog. The test reaches their views through
 * the static fields mLoadingDialog and mDialog. The toasts show up in mLoadingDialog, the same
 * field the loading dialog uses.
 */
package com.obririx.widget.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obririx.widget.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilTest {

    @Test
    public void dialogsShowTheirContentAndCallBack() throws Exception {
        // setup() takes the activity to resumed, so dialogs can be shown on its window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<View> clicked = new ArrayList<>();

        DialogUtil.showLoadingDialog(activity, "Loading");
        assertTrue(DialogUtil.isLoadingShowing());
        assertEquals("Loading", ((TextView) DialogUtil.mLoadingDialog.findViewById(R.id.tv)).getText().toString());
        DialogUtil.dismissLoadingDialog();
        assertFalse(DialogUtil.isLoadingShowing());

        // A success toast closes itself after a second, but not a loading dialog shown after it.
        DialogUtil.showToastSuc(activity, "Done");
        // Keeps the toast's own Dialog, since a later call replaces mLoadingDialog.
        Dialog toast = DialogUtil.mLoadingDialog;
        // Waits 1.3 s of real time, past the one-second close, then idleMainLooper runs whatever
        // is due on the main looper.
        Thread.sleep(1300);
        ShadowLooper.idleMainLooper();
        assertFalse(toast.isShowing());
        DialogUtil.showToastFail(activity, "Failed");
        DialogUtil.showLoadingDialog(activity, "Again");
        Thread.sleep(1300);
        ShadowLooper.idleMainLooper();
        // The failure toast's close did not touch the loading dialog shown after it.
        assertTrue(DialogUtil.isLoadingShowing());
        DialogUtil.dismissLoadingDialog();

        // Both listeners append the view they receive, which lets the test check which button each
        // one got.
        DialogUtil.showWeuiDoubleBtnDialog(activity, "Title", "Content", "No", clicked::add, "Yes", clicked::add);
        Dialog dialog = DialogUtil.mDialog;
        View no = dialog.findViewById(R.id.btn1);
        View yes = dialog.findViewById(R.id.btn2);
        assertEquals("Content", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        no.performClick();
        yes.performClick();
        assertEquals(List.of(no, yes), clicked);

        // The edit dialog replaces the message dialog and hands its EditText to the second button's listener.
        DialogUtil.showWeuiEditTextDialog(activity, "Name", "Bob", "Cancel", clicked::add, "OK", clicked::add);
        // The earlier message dialog object is no longer showing once the edit dialog appears.
        assertFalse(dialog.isShowing());
        DialogUtil.mDialog.findViewById(R.id.btn2).performClick();
        EditText edit = DialogUtil.mDialog.findViewById(R.id.edit_content);
        // clicked already holds the two buttons, so index 2 is what the edit dialog's second
        // button passed on.
        assertSame(edit, clicked.get(2));
        // The third argument pre-fills the field.
        assertEquals("Bob", edit.getText().toString());
    }
}
