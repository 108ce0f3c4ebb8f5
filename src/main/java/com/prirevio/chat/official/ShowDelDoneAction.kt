/*
 * After a successful delete, closes the helper's dialog, reached through the confirming action,
 * and then the alert. If the helper has no dialog, only the alert closes.
 */
package com.prirevio.chat.official

import androidx.appcompat.app.AlertDialog
import com.prirevio.core.bean.BaseBean

internal class ShowDelDoneAction(
    private val owner: ShowDelConfirmAction,
    private val alertDialog: AlertDialog
) : Function1<BaseBean, Unit> {

    override fun invoke(it: BaseBean) {
        owner.dialogHelper.dialog?.dismiss()
        alertDialog.dismiss()
    }

}
