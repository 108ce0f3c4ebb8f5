/*
 * Reports which external navigation apps are installed by scanning the package list from
 * PackageManager.getInstalledPackages(0) and matching package names against three fixed constants.
 * Each check walks the list and returns true on the first name containing its constant. mapRunning
 * returns true if any of the three matches. MapActivity uses these results to show or hide its
 * navigation menu entries.
 */
package com.prirevio.chat.chat

import android.content.Context

object MapUtils {

    private val BAIDU_PACKAGENAME = "com.baidu.BaiduMap"
    private val TENCENT_PACKAGENAME = "com.tencent.map"
    private val GAODE_PACKAGENAME = "com.autonavi.minimap"

    fun baiduRunning(context: Context): Boolean {
        val packageManager = context.packageManager
        // 获取所有已安装程序的包信息
        val packageInfoList = packageManager
                .getInstalledPackages(0)
        // The list is fetched again on every call, so the four checks made when one dialog opens
        // query PackageManager four times.
        for (i in packageInfoList!!.indices) {
            val pn = packageInfoList[i].packageName
            // contains rather than equals: any package name holding the constant as a substring
            // also matches.
            if (pn.contains(BAIDU_PACKAGENAME)) {
                return true
            }
        }
        return false
    }

    fun tencentRunning(context: Context): Boolean {
        val packageManager = context.packageManager
        // 获取所有已安装程序的包信息
        val packageInfoList = packageManager
                .getInstalledPackages(0)
        for (i in packageInfoList!!.indices) {
            val pn = packageInfoList[i].packageName
            if (pn.contains(TENCENT_PACKAGENAME)) {
                return true
            }
        }
        return false
    }

    fun gaodeRunning(context: Context): Boolean {
        val packageManager = context.packageManager
        // 获取所有已安装程序的包信息
        val packageInfoList = packageManager
                .getInstalledPackages(0)
        for (i in packageInfoList!!.indices) {
            val pn = packageInfoList[i].packageName
            if (pn.contains(GAODE_PACKAGENAME)) {
                return true
            }
        }
        return false
    }

    fun mapRunning(context: Context): Boolean {
        val packageManager = context.packageManager
        // 获取所有已安装程序的包信息
        val packageInfoList = packageManager.getInstalledPackages(0)
        // Same scan as the single checks, but it stops at the first package matching any of the
        // three constants; an empty list gives false.
        for (i in packageInfoList!!.indices) {
            val pn = packageInfoList[i].packageName
            if (pn.contains(BAIDU_PACKAGENAME)) {
                return true
            } else if (pn.contains(TENCENT_PACKAGENAME)) {
                return true
            } else if (pn.contains(GAODE_PACKAGENAME)) {
                return true
            }
        }
        return false
    }

}
