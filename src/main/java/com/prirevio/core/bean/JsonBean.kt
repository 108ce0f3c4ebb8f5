/*
 * Region tree for a picker: each entry holds cities, each city holds area names, and the picker
 * shows the entry's name.
 */
package com.prirevio.core.bean

import com.contrarywind.interfaces.IPickerViewData

/**
 * @Describe 省市区
 */
class JsonBean : IPickerViewData {
    var name: String = ""
    var city: List<CityBean> = ArrayList()
    override fun getPickerViewText(): String {
        return name;
    }

    class CityBean {
        var name: String = ""
        var area: List<String> = ArrayList()
    }
}
