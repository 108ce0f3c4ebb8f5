package com.prirevio.core.bean

import android.view.View

/**
 * The view defaults to null, so a member can exist before any View is bound to it; it is no part
 * of the JSON, so Gson leaves it out.
 */
data class RoomMemberBean(var id:Long,var detail: MemberData,@Transient var view: View? = null)
