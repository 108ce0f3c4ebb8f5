// Replacement for Android-PickerView (not served): receives the chosen row of each column (0 for an
// unused column) and the confirm button.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
