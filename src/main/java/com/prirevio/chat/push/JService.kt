package com.prirevio.chat.push

import cn.jpush.android.service.JCommonService

/**
 * 极光推送服务
 */
class JService : JCommonService()
