/* Stand-in for FlycoDialog's OnOperItemClickL (com.flyco.dialog), which no registry serves. */
package com.flyco.dialog.listener;

import android.view.View;
import android.widget.AdapterView;

/**
 * Item click of an action sheet; position follows the order of its items.
 */
public interface OnOperItemClickL {
    void onOperItemClick(AdapterView<?> parent, View view, int position, long id);
}
