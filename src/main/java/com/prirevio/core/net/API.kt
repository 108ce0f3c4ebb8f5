/*
 * Declares the app's HTTP endpoints as a Retrofit service for login and passwords, friends,
 * groups, rooms, wallet and payments, the shop, custom emoji and the file disk. An instance comes
 * from Retrofit.create, and its builder must supply the base URL, a JSON converter and an RxJava 2
 * call adapter for these return types to work. Each path starts with a slash, so it resolves
 * against the host root and drops any path segment in the base URL. Most calls are POSTs whose
 * arguments travel as query-string parameters rather than in a body. The interface keeps no state
 * between calls.
 */
package com.prirevio.core.net

import com.prirevio.core.bean.AliBean
import com.prirevio.core.bean.BankBean
import com.prirevio.core.bean.BaseBean
import com.prirevio.core.bean.CommonBean
import com.prirevio.core.bean.ConfigBean
import com.prirevio.core.bean.DirBean
import com.prirevio.core.bean.DiskModel
import com.prirevio.core.bean.EmojiManagerBean
import com.prirevio.core.bean.FileBean
import com.prirevio.core.bean.FriendBean
import com.prirevio.core.bean.GroupInfoBean
import com.prirevio.core.bean.ListBean
import com.prirevio.core.bean.MoneyLog
import com.prirevio.core.bean.OrderBean
import com.prirevio.core.bean.PageBean
import com.prirevio.core.bean.ReportType
import com.prirevio.core.bean.RoomMemberBean
import com.prirevio.core.bean.ShopBean
import com.prirevio.core.bean.SpaceBean
import com.prirevio.core.bean.TokenBean
import com.prirevio.core.bean.TransferBean
import com.prirevio.core.bean.TransferData
import com.prirevio.core.bean.UserInfoBean
import com.prirevio.core.bean.VersionBean
import com.prirevio.core.bean.WithdrawalBean
import com.prirevio.core.bean.WxBean
import com.prirevio.core.sql.FriendModel
import com.prirevio.core.sql.GroupMember
import com.prirevio.core.sql.GroupModel
import io.reactivex.Observable
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.Url

interface API {

    /**
     * 获取国家区域
     */
    @GET("/api/Passport/get_country_code")
    fun area(): Observable<ListBean<AreaData>>

    @FormUrlEncoded
    @POST("/api/UserReport/report_add")
    fun reportAdd(@FieldMap reportAddOption: Map<String, String>): Observable<BaseBean>

    /**
     * A plain GET with no parameters, whose list comes back wrapped in ListBean in the same way as
     * the other list endpoints.
     */
    @GET("/api/UserReport/report_type_list")
    fun reportTypeList(): Observable<ListBean<ReportType>>

    /**
     * 发送验证码
     */
    @POST("/api/Sms/send")
    fun send(@Query("mobile") mobile: String, @Query("event") event: String, @Query("country") country: String): Observable<BaseBean>

    /**
     * 忘记密码
     */
    @POST("/api/Passport/forget_password")
    fun forget(
        @Query("mobile") mobile: String, @Query("new_password") new_password: String
        , @Query("re_password") re_password: String, @Query("captcha") captcha: String
    ): Observable<BaseBean>

    /**
     * 修改密码
     */
    @POST("/api/User/update_password")
    fun change(
        @Query("old_password") mobile: String, @Query("new_password") new_password: String
        , @Query("re_password") re_password: String
    ): Observable<BaseBean>

    /**
     * 忘记支付密码
     */
    @POST("/api/User/forget_pay_password")
    fun forgetPay(
        @Query("new_password") new_password: String
        , @Query("re_password") re_password: String, @Query("captcha") captcha: String
    ): Observable<BaseBean>

    /**
     * 修改支付密码
     */
    @POST("/api/User/update_pay_password")
    fun changePay(@Query("pay_password") new_password: String, @Query("old_password") re_password: String): Observable<BaseBean>

    /**
     * 登录
     */
    @POST("/api/Passport/login")
    fun login(@Query("account") account: String, @Query("password") password: String): Observable<UserInfoBean>

    /**
     * 验证验证码
     */
    @POST("/api/sms/check")
    fun checkCaptcha(@Query("mobile") mobile: String, @Query("event") event: String, @Query("captcha") captcha: String): Observable<BaseBean>

    /**
     * 手机验证码登录
     */
    @POST("/api/Passport/mobilelogin")
    fun register(@Query("mobile") mobile: String, @Query("captcha") captcha: String): Observable<UserInfoBean>

    /**
     * 获取服务器
     */
    @POST("/api/Passport/server_list")
    fun servers(): Observable<ListBean<String>>

    /**
     * 修改用户信息
     */
    @POST("/api/User/update_profile")
    fun update(@Query("type") type: String, @Query("update_info") update_info: String): Observable<BaseBean>

    /**
     * 获取信息
     */
    @POST("/api/User/profile")
    fun profile(): Observable<TokenBean>

    /**
     * 刷新连接token
     */
    @POST("/api/User/update_chat_token")
    fun force(): Observable<TokenBean>

    /**
     * 获取版本
     */
    @POST("/api/Passport/sys_version")
    fun version(@Query("type") type: String): Observable<VersionBean>

    /**
     * 退出登录
     */
    @POST("/api/User/sign_out")
    fun logout(): Observable<BaseBean>

    /**
     * PC登录
     */
    @POST("/api/Passport/use_qr_login")
    fun scanPC(
        @Query("token") token: String, @Query("machine_num") machine_num: String,
        @Query("remember_msg") remember_msg: Int
    ): Observable<BaseBean>

    /**
     * 用户搜索
     */
    @POST("/api/Friend/search_friend")
    fun friend(@Query("id") id: String): Observable<FriendBean>

    /**
     * 用户二维码
     */
    @POST("/api/User/user_qr")
    fun qr(): Observable<CommonBean>

    /**
     * 批量用户搜索
     */
    @POST("/api/Friend/search_friends")
    fun friends(@Query("keyword") id: String): Observable<ListBean<FriendModel>>

    /**
     * 登出PC
     */
    @POST("/api/User/pc_logout")
    fun logoutPc(): Observable<BaseBean>

    /**
     * 历史账单
     */
    @POST("/api/User/order_list")
    fun bills(@Query("page") page: String): Observable<PageBean<MoneyLog>>

    /**
     * 用户添加
     */
    @POST("/api/Friend/add_friend")
    fun addFriend(@Query("friend_id") friend_id: String, @Query("remark") remark: String, @Query("display_phone") phone: String, @Query("from") from: String): Observable<BaseBean>

    /**
     * 同意添加
     */
    @POST("/api/Friend/pass_friend")
    fun passFriend(@Query("friend_id") friend_id: String): Observable<BaseBean>

    /**
     * 申请列表
     */
    @POST("/api/Friend/check_friend_list")
    fun applys(@Query("page") page: String): Observable<PageBean<FriendModel>>

    /**
     * 拒绝
     */
    @POST("/api/Friend/remove_friend")
    fun delApply(@Query("friend_id") friend_id: String): Observable<BaseBean>

    /**
     * 删除好友
     */
    @POST("/api/Friend/del_friend")
    fun delFriend(@Query("friend_id") id: String): Observable<BaseBean>

    /**
     * 设置朋友属性
     */
    @POST("/api/Friend/set_friend")
    fun updateFriend(
        @Query("friend_id") friend_id: String,
        @Query("remark") remark: String,
        @Query("is_collect") is_collect: String,
        @Query("alias") alias: String,
        @Query("is_back") is_back: String,
        @Query("display_phone") display_phone: String,
        @Query("message_retention") message_retention: String,
        @Query("message_disturb") message_disturb: String
    ): Observable<BaseBean>

    /**
     * 获取好友信息
     */
    @POST("/api/Friend/search_friend")
    fun friendChat(@Query("chat_id") id: String): Observable<FriendBean>

    /**
     * 授予成员邀请权限
     */
    @POST("/api/ChatGroup/give_user_able_invite")
    fun groupAble(@Body group: Any): Observable<ListBean<String>>

    /**
     * 收回成员邀请权限
     */
    @POST("/api/ChatGroup/back_user_able_invite")
    fun groupBack(@Body group: Any): Observable<ListBean<String>>

    /**
     * 获取群列表
     */
    @POST("/api/ChatGroup/group_list")
    fun groupList(@Query("keyword") keyword: String, @Query("is_communication") is_communication: String, @Query("last_active_at") last_active_at: String): Observable<ListBean<GroupModel>>

    /**
     * 获取群信息
     */
    @POST("/api/ChatGroup/group_info")
    fun group(@Query("chat_group_id") chat_group_id: String, @Query("gid") gid: String): Observable<GroupInfoBean>

    /**
     * 分享二维码获取头像
     */
    @POST("/api/ChatGroup/search_group")
    fun groupQr(@Query("chat_group_id") chat_group_id: String, @Query("gid") gid: String): Observable<GroupInfoBean>

    /**
     * 设置群信息
     */
    @POST("/api/ChatGroup/edit_group")
    fun updateGroup(
        @Query("chat_group_id") chat_group_id: String, @Query("group_name") group_name: String,
        @Query("alias") alias: String, @Query("message_disturb") message_disturb: String,
        @Query("is_communication") is_communication: String
    ): Observable<ListBean<String>>

    /**
     * 群转移
     */
    @POST("/api/ChatGroup/transfer_group_admin")
    fun groupAdmin(@Query("chat_group_id") chat_group_id: String, @Query("receiver_id") receiver_id: Int): Observable<ListBean<String>>

    /**
     * 进群验证
     */
    @POST("/api/ChatGroup/is_invite_user")
    fun groupInvite(@Query("chat_group_id") chat_group_id: String, @Query("status") status: Int): Observable<ListBean<String>>

    /**
     * 成员列表
     */
    @POST("/api/ChatGroup/member_group")
    fun groupMember(@Query("chat_group_id") chat_group_id: String, @Query("status") status: String): Observable<ListBean<GroupMember>>

    /**
     * 添加群成员
     */
    @POST("/api/ChatGroup/invite_group")
    fun inviteGroup(@Body group: Any): Observable<ListBean<String>>

    /**
     * 加入群
     */
    @POST("/api/ChatGroup/join_group")
    fun joinGroup(@Body group: Any): Observable<ListBean<String>>

    /**
     * 退出群
     */
    @POST("/api/ChatGroup/out_group")
    fun quitGroup(@Body group: Any): Observable<BaseBean>

    /**
     * 群删除
     */
    @POST("/api/ChatGroup/del_group")
    fun delGroup(@Query("chat_group_id") chat_group_id: String): Observable<BaseBean>

    /**
     * 创建群组
     */
    @POST("/api/ChatGroup/add_group")
    fun createGroup(@Body group: Any): Observable<GroupInfoBean>

    /**
     * 用户注销
     */
    @POST("/api/User/change_account")
    fun logoff(): Observable<BaseBean>

    /**
     * 添加银行卡
     */
    @POST("/api/User/add_bank")
    fun addBank(
        @Query("real_name") real_name: String,
        @Query("idcard") id_no: String,
        @Query("bank_card") bank_card: String,
        @Query("mobile") mobile: String
    ): Observable<BaseBean>


    /**
     * 删除银行卡
     */
    @POST("/api/User/del_bank")
    fun delBank(@Query("bank_id") id: String): Observable<BaseBean>


    /**
     * 朋友通讯录
     */
    @POST("/api/Friend/friends_book")
    fun friendBook(@Body list: Any): Observable<ListBean<FriendModel>>

    /**
     * 好友模糊搜索
     */
    @POST("/api/Friend/friend_list")
    fun friendList(@Query("keyword") keyword: String): Observable<ListBean<FriendModel>>

    /**
     * 获取配置
     */
    @POST("/api/User/all_setting")
    fun config(): Observable<ListBean<ConfigBean>>

    /**
     * 设置密码
     */
    @POST("/api/User/set_password")
    fun password(@Query("new_password") new_password: String, @Query("re_password") re_password: String): Observable<BaseBean>


    /**
     * 设置支付密码
     */
    @POST("/api/User/set_pay_password")
    fun setPay(@Query("pay_password") pay_password: String): Observable<BaseBean>


    /**
     * 绑定手机
     */
    @POST("/api/User/update_mobile")
    fun mobile(@Query("captcha") mobile: String): Observable<BaseBean>

    /**
     * 绑定手机
     */
    @POST("/api/User/confirm_mobile")
    fun mobileReset(@Query("captcha") mobile: String, @Query("new_mobile") new_mobile: String): Observable<BaseBean>

    /**
     * 重置密码
     */
    @POST("/api/Passport/confirm_mobile")
    fun confirmResetPwd(@Query("mobile") mobile: String, @Query("captcha") captcha: String): Observable<BaseBean>

    /**
     * 获取所有银行卡
     */
    @POST("/api/User/my_bank")
    fun banks(): Observable<ListBean<BankBean>>

    /**
     * 创建房间
     */
    @POST("/api/ChatRoom/create_room")
    fun createRoom(@Body group: Any): Observable<BaseBean>

    /**
     * 删除房间
     */
    @POST("/api/ChatRoom/del_room")
    fun delRoom(@Query("gid") gid: String): Observable<BaseBean>

    /**
     * 加入房间
     */
    @POST("/api/ChatRoom/join_room")
    fun join(@Query("chat_id") chat_id: String, @Query("gid") gid: String): Observable<BaseBean>

    /**
     * 离开房间
     */
    @POST("/api/ChatRoom/leave_room")
    fun leaveRoom(@Body group: Any): Observable<BaseBean>

    /**
     * 房间信息
     */
    @POST("/api/ChatRoom/room_detail")
    fun room(@Query("gid") gid: String, @Query("device") device: String = "android"): Observable<ListBean<RoomMemberBean>>

    /**
     * 商品列表
     */
    @POST("/api/shop/goods_list")
    fun shops(): Observable<ListBean<ShopBean>>

    /**
     * 购买商品
     */
    @POST("/api/shop/buy")
    fun confirm(
        @Query("pay_pass") pay_pass: String, @Query("goods_id") goods_id: Int,
        @Query("num") num: Int, @Query("name") name: String, @Query("phone") phone: String,
        @Query("area") area: String, @Query("address") address: String
    ): Observable<BaseBean>

    /**
     * 提现
     */
    @POST("/api/User/user_withdrawal")
    fun withdrawal(@Query("amount") amount: String, @Query("account") account: String, @Query("realname") realname: String): Observable<BaseBean>

    /**
     * 检测支付密码
     */
    @POST("/api/User/checkPayword")
    fun checkPay(@Query("payword") new_password: String): Observable<BaseBean>

    /**
     * 自定义表情列表
     */
    @POST("/api/UserEmoji/emoji_list")
    fun emojiList(@Query("page") page: String): Observable<ListBean<EmojiManagerBean>>

    /**
     * 自定义表情添加
     */
    @POST("/api/UserEmoji/emoji_add")
    fun emojiAdd(@Query("url") url: String): Observable<BaseBean>

    /**
     * 自定义表情删除
     */
    @POST("/api/UserEmoji/emoji_del")
    fun emojiDel(@Body emoji_id: RequestBody): Observable<BaseBean>

    /**
     * 微信充值
     */
    @POST("/api/User/user_recharge")
    fun rechargeWx(@Query("mode") mode: Int = 2, @Query("amount") amount: String): Observable<WxBean>

    /**
     * 支付宝充值
     */
    @POST("/api/User/user_recharge")
    fun rechargeAli(@Query("mode") mode: Int = 1, @Query("amount") amount: String): Observable<AliBean>

    /**
     * 获取订单状态
     */
    @POST("/api/User/order_status_check")
    fun checkStatus(@Query("order_num") order_num: String): Observable<BaseBean>

    /**
     * 充值订单状态
     */
    @POST("/api/User/wr_order")
    fun queryPay(@Query("order_num") order_num: String): Observable<WithdrawalBean>

    /**
     * 钱包转账
     */
    @POST("/api/User/transfer")
    fun transfer(@Query("receiver_id") receiver_id: String, @Query("money") money: String, @Query("mode") mode: String): Observable<TransferBean>

    /**
     * 钱包转账状态
     */
    @POST("/api/User/transfer_order")
    fun queryTransfer(@Query("order_num") order_num: String): Observable<TransferBean>

    /**
     * 获取最新订单
     */
    @POST("/api/User/get_last_transfer")
    fun lastRefund(): Observable<TransferBean>

    /**
     * 钱包转账确定
     */
    @POST("/api/user/transfer_rec")
    fun receive(@Query("order_num") order_num: String): Observable<BaseBean>

    /**
     * 钱包转账取消
     */
    @POST("/api/User/transfer_back")
    fun refund(@Query("order_num") order_num: String): Observable<BaseBean>

    /**
     * 获取订单列表
     */
    @POST("/api/shop/order_list")
    fun orders(@Query("page") page: String): Observable<PageBean<OrderBean>>

    /**
     * 获取转账信息
     */
    @POST("/api/User/transfer_list")
    fun transList(@Query("page") page: String): Observable<PageBean<TransferData>>

    /**
     * 注销用户
     */
    @POST("/api/User/del_account")
    fun delAccount(): Observable<BaseBean>

    /**
     * 汇总
     */
    @POST("/api/User/transfer_count")
    fun countOrder(): Observable<CommonBean>

    /**
     * 日志上传
     */
    @POST("/api/User/chat_error_log")
    fun logs(
        @Query("chat_id") chat_id: String, @Query("content") content: String,
        @Query("mobile") mobile: String
    ): Observable<BaseBean>


    /**
     * 上传图片
     */
    @Multipart
    @POST("/api/User/upload_image")
    fun upload(@Part part: MultipartBody.Part): Observable<CommonBean>


    /**
     * 网盘文件列表
     */
    @POST("/api/Fastdfs/list_dir")
    fun diskList(@Query("type") type: String): Observable<PageBean<DirBean>>

    /**
     * 空间信息
     */
    @POST("/api/Fastdfs/space_info")
    fun spaceInfo(): Observable<SpaceBean>


    /**
     * 类型变更
     */
    @POST("/api/Fastdfs/is_show")
    fun showDir(@Query("dir_id") dirId: Int): Observable<BaseBean>

    /**
     *删除目录
     */
    @POST("/api/Fastdfs/remove_file")
    fun delDir(@Query("dir_id") dir_id: String): Observable<BaseBean>


    /**
     *更新生成目录
     */
    @POST("/api/Fastdfs/update_dir_info")
    fun update_dir_info(
        @Query("dir_id") dir_id: String? = null,
        @Query("dir_name") dir_name: String? = null,
        @Query("is_saved") is_saved: String?=null,
        @Query("password") password: String? = null,
        @Query("is_restrict") is_restrict: String? = null,
        @Query("save_days") save_days: String? = null,
        @Query("download_time") download_time: String? = null
    ): Observable<ListBean<FileBean>>

    /**
     * 目录文件列表
     */
    @POST("/api/Fastdfs/list_file")
    fun fileList(@Query("dir_id") dir_id: String, @Query("take_code") take_code: String): Observable<ListBean<FileBean>>

    /**
     * 文件详情
     */
    @POST("/api/Fastdfs/dir_detail")
    fun dirDetail(@Query("type") type: String, @Query("param") param: String): Observable<DiskModel>

    /**
     *文件下载
     */
    @GET
    fun download2(
        @Url url: String, @Query("take_code") take_code: String,
        @Query("password") password: String
    ): Call<ResponseBody>

    /**
     * 文件分享下载获取
     */
    @GET
    fun download(@Url url: String): Call<ResponseBody>

    /**
     * 统计下载次数
     */
    @POST("/api/Fastdfs/count_download_time")
    fun countDownloadTime(
        @Query("dir_id") dir_id: String, @Query("take_code") take_code: String
    ): Observable<BaseBean>
}
