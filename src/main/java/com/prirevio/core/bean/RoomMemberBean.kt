package com.prirevio.core.bean

import android.view.View

/**
 * The view defaults to null, so a member can exist before any View is bound to it.
 */
data class RoomMemberBean(var id:Long,var detail: MemberData,var view: View? = null)
