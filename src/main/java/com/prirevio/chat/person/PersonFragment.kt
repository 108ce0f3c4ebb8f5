/*
 * Shows the signed-in user's profile page and routes taps on its rows to other screens.
 * onFirstView attaches the click handlers once, and onResumeView fills the avatar, nickname, sign,
 * ID and sex icon from MyApplication.self each time the page becomes visible, so edits made
 * elsewhere appear on return. The wallet row is gated on the user having both realname and id_no,
 * and the scan row asks for camera permission before opening the scanner.
 */
package com.prirevio.chat.person

import android.content.Intent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.prirevio.chat.R
import com.prirevio.chat.contact.ServiceDetailActivity
import com.prirevio.chat.history.ScanActivity
import com.prirevio.chat.shop.ShopActivity
import com.prirevio.core.MyApplication
import com.prirevio.core.base.BaseFragment
import com.prirevio.core.glide.GlideLoader
import com.prirevio.core.util.ActivityUtils
import com.prirevio.core.util.CustomDialog
import cc.shinichi.library.bean.ImageInfo

class PersonFragment : BaseFragment() {

    override fun bindView() = R.layout.fragment_person

    override fun onFirstView() {
        super.onFirstView()
        // Rows are looked up as nullable, so a view missing from the layout leaves its action
        // unbound instead of throwing.
        requireView().findViewById<ImageView?>(R.id.ivQR)?.setOnClickListener {
            startActivity(Intent(mContext, MyQrActivity::class.java))
        }
        requireView().findViewById<LinearLayout?>(R.id.llSet)?.setOnClickListener {
            startActivity(Intent(mContext, SettingActivity::class.java))
        }
        requireView().findViewById<LinearLayout?>(R.id.llWallet)?.setOnClickListener {
            // When MyApplication.self is null the tap does nothing at all, neither dialog nor
            // screen.
            MyApplication.self?.let {
                // Either field being null or empty is enough to show the verification dialog
                // instead of the wallet.
                if (it.realname.isNullOrEmpty() || it.id_no.isNullOrEmpty()) {
                    CustomDialog.authDialogShow(mContext!!)
                } else {
                    startActivity(Intent(mContext, WalletActivity::class.java))
                }
            }
        }
        requireView().findViewById<LinearLayout?>(R.id.llInfo)?.setOnClickListener {
            startActivity(Intent(mContext, InfoActivity::class.java))
        }
        requireView().findViewById<RelativeLayout?>(R.id.rl_user)?.setOnClickListener {
            startActivity(Intent(mContext, InfoActivity::class.java))
        }
        requireView().findViewById<LinearLayout?>(R.id.llScan)?.setOnClickListener {
            ActivityUtils.permission(mContext!!, "android.permission.CAMERA") {
                // Started through the host activity, so the scan result with
                // REQUEST_FOR_SCAN_PICTURE arrives in that activity's onActivityResult, not in
                // this fragment.
                activity?.startActivityForResult(Intent(mContext, ScanActivity::class.java), ActivityUtils.REQUEST_FOR_SCAN_PICTURE)
            }
        }
        requireView().findViewById<LinearLayout?>(R.id.ll_service)?.setOnClickListener {
            startActivity(Intent(mContext, ServiceDetailActivity::class.java))
        }
        requireView().findViewById<LinearLayout?>(R.id.ll_about)?.setOnClickListener {
            startActivity(
                Intent(mContext, AboutActivity::class.java)
                    .putExtra("activity_intent_single_data", "http://www.homepage.example/")
            )
        }
        // Unlike the rows above, this lookup is non-null, so the layout must contain ll_shop or
        // this line throws.
        requireView().findViewById<LinearLayout>(R.id.ll_shop).setOnClickListener {
            startActivity(Intent(mContext, ShopActivity::class.java))
        }
    }

    override fun onResumeView(isVisibleToUser: Boolean) {
        super.onResumeView(isVisibleToUser)
        // Hidden pages skip the refresh, so the profile is redrawn only when the user can see it.
        if (isVisibleToUser) {
            MyApplication.self?.let { mine ->
                GlideLoader.loadRound(
                    mContext,
                    mine.avatar,
                    requireView().findViewById<ImageView>(R.id.ivAvatar)
                )
                requireView().findViewById<TextView?>(R.id.tvNick)?.text = mine.nickname
                requireView().findViewById<TextView?>(R.id.tvSign)?.text = mine.sign
                requireView().findViewById<TextView?>(R.id.tvId)?.text =
                    "ID: ${mine.display_id}"
                requireView().findViewById<ImageView?>(R.id.ivSex)?.setImageResource(
                    when (mine.sex) {
                        1 -> R.drawable.ic_icon_boy
                        2 -> R.drawable.ic_icon_girl
                        else -> R.drawable.ic_icon_sex_none
                    }
                )
                // Re-set on every visible resume, replacing the previous listener, so the preview
                // always uses the avatar read in this pass.
                requireView().findViewById<ImageView?>(R.id.ivAvatar)?.setOnClickListener {
                    val info = ImageInfo()
                    // With no avatar, the default image is previewed; the same path serves as both
                    // origin and thumbnail.
                    val path =
                        if (mine.avatar.isNullOrEmpty()) "https://oss-bucket.example/BANK-LOGO/default_logo.png" else mine.avatar
                    info.setOriginUrl(path)
                    info.setThumbnailUrl(path)
                    // Opens the preview on index 0 of a one-image list.
                    GlideLoader.showList(this@PersonFragment.mContext!!, listOf(info), 0)
                }
            }
        }
    }

}
