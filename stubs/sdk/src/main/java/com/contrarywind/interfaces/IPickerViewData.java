// Replacement for Android-PickerView (not served): an item that gives the picker its row text.
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
