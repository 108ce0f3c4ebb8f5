package com.prirevio.chat.official

import androidx.appcompat.app.AlertDialog
import com.prirevio.core.bean.BaseBean

internal class DialogHelperShowDel11(
    private val owner: DialogHelperShowDel1,
    private val alertDialog: AlertDialog
) : Function1<BaseBean, Unit> {

    override fun invoke(it: BaseBean) {
        owner.dialogHelper.dialog?.dismiss()
        alertDialog.dismiss()
    }

}
