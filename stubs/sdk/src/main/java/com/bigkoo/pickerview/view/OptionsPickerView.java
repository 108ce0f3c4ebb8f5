// Replacement for Android-PickerView (not served): a dialog at the bottom of the screen with one to
// three linked wheels (the second column lists the entries under the first column's row, the third
// those under the second's). Confirm hands the chosen rows to the OnOptionsSelectListener.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

/**
 * Unlike Android-PickerView, which draws its own wheel views and by default shows inside the
 * activity's decor view, this stub builds a platform Dialog holding three NumberPickers.
 */
public class OptionsPickerView<T> {
    private final PickerOptions options;
    private List<? extends T> options1Items;
    private List<? extends List<? extends T>> options2Items;
    private List<? extends List<? extends List<? extends T>>> options3Items;
    private Dialog dialog;
    private NumberPicker wheel1;
    private NumberPicker wheel2;
    private NumberPicker wheel3;

    public OptionsPickerView(PickerOptions options) {
        this.options = options;
    }

    public void setPicker(List<? extends T> optionsItems) {
        setPicker(optionsItems, null, null);
    }

    public void setPicker(List<? extends T> options1Items, List<? extends List<? extends T>> options2Items) {
        setPicker(options1Items, options2Items, null);
    }

    /** Rows of the second list are the entries under the first list's row of the same index. */
    public void setPicker(List<? extends T> options1Items, List<? extends List<? extends T>> options2Items,
                          List<? extends List<? extends List<? extends T>>> options3Items) {
        this.options1Items = options1Items;
        this.options2Items = options2Items;
        this.options3Items = options3Items;
        if (dialog != null) fillAll();
    }

    public void show() {
        if (dialog == null) dialog = createDialog();
        // Each show refills every wheel and selects row 0, so an earlier choice is not kept from
        // one show to the next, unlike the library's picker, which keeps its wheels' positions.
        fillAll();
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }

    private Dialog createDialog() {
        Dialog d = new Dialog(options.context);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = options.context.getResources().getDisplayMetrics().density;
        int pad = (int) (12 * density);

        LinearLayout root = new LinearLayout(options.context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);

        LinearLayout bar = new LinearLayout(options.context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setBackgroundColor(0xFFF5F5F5);
        TextView cancel = button("取消", pad);
        cancel.setOnClickListener(v -> d.dismiss());
        TextView title = new TextView(options.context);
        title.setText(options.textContentTitle);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(0xFF000000);
        TextView confirm = button("确定", pad);
        confirm.setOnClickListener(v -> {
            if (options.optionsSelectListener != null) {
                options.optionsSelectListener.onOptionsSelect(selected(wheel1), selected(wheel2), selected(wheel3), v);
            }
            d.dismiss();
        });
        bar.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        bar.addView(confirm, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (44 * density)));

        LinearLayout wheels = new LinearLayout(options.context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheel1 = wheel();
        wheel2 = wheel();
        wheel3 = wheel();
        for (NumberPicker w : new NumberPicker[]{wheel1, wheel2, wheel3}) {
            wheels.addView(w, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        // Changing the first wheel refills the lower wheels and puts them back on row 0, whereas
        // the library by default keeps a lower wheel's row where it still fits, unless
        // isRestoreItem is set.
        wheel1.setOnValueChangedListener((p, oldVal, newVal) -> {
            fill(wheel2, level2(newVal));
            fill(wheel3, level3(newVal, 0));
        });
        wheel2.setOnValueChangedListener((p, oldVal, newVal) -> fill(wheel3, level3(selected(wheel1), newVal)));
        root.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        d.setContentView(root);
        Window window = d.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return d;
    }

    private TextView button(String text, int pad) {
        TextView b = new TextView(options.context);
        b.setText(text);
        b.setGravity(Gravity.CENTER);
        b.setPadding(pad, 0, pad, 0);
        b.setTextColor(0xFF057DFF);
        return b;
    }

    private NumberPicker wheel() {
        NumberPicker w = new NumberPicker(options.context);
        w.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        w.setWrapSelectorWheel(false);
        // The library applies the colour and size on every version, but NumberPicker only has
        // these setters from Android 10.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            w.setTextColor(options.textColorCenter);
            w.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, options.textSizeContent,
                    options.context.getResources().getDisplayMetrics()));
        }
        return w;
    }

    private void fillAll() {
        if (wheel1 == null) return;
        fill(wheel1, options1Items);
        wheel2.setVisibility(options2Items == null ? View.GONE : View.VISIBLE);
        wheel3.setVisibility(options3Items == null ? View.GONE : View.VISIBLE);
        fill(wheel2, level2(0));
        fill(wheel3, level3(0, 0));
    }

    private List<? extends T> level2(int i1) {
        if (options2Items == null || i1 >= options2Items.size()) return null;
        return options2Items.get(i1);
    }

    private List<? extends T> level3(int i1, int i2) {
        if (options3Items == null || i1 >= options3Items.size()) return null;
        List<? extends List<? extends T>> under = options3Items.get(i1);
        if (under == null || i2 >= under.size()) return null;
        return under.get(i2);
    }

    /** Shows the items' texts; an empty or missing list shows one blank row. */
    private void fill(NumberPicker w, List<?> items) {
        int n = items == null ? 0 : items.size();
        String[] labels = new String[Math.max(1, n)];
        labels[0] = "";
        for (int i = 0; i < n; i++) {
            Object item = items.get(i);
            labels[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText()
                    : String.valueOf(item);
        }
        w.setDisplayedValues(null);
        w.setMinValue(0);
        w.setMaxValue(labels.length - 1);
        w.setDisplayedValues(labels);
        w.setValue(0);
        w.setTag(n);
    }

    /** The chosen row, or 0 for a hidden or empty wheel. */
    private static int selected(NumberPicker w) {
        if (w == null || w.getVisibility() != View.VISIBLE) return 0;
        Object n = w.getTag();
        return n instanceof Integer && (Integer) n > 0 ? w.getValue() : 0;
    }
}
