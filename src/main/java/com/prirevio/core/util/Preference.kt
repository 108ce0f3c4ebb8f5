/*
 * Keeps app settings in one private SharedPreferences file, with per-user upload and download
 * records stored as Gson JSON under keys built from the user id. Each write opens its own androidx
 * edit block, which applies asynchronously by default. clear wipes every entry at once, token and
 * records included.
 */
package com.prirevio.core.util

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import com.google.gson.Gson
import com.prirevio.core.MyApplication
import com.prirevio.core.bean.DiskBean
import com.prirevio.core.bean.DiskData

object Preference {

    private const val preference = "preference_kotlin_file"

    /**
     * Opened when the object is first used, so MyApplication.context must already be set by then.
     */
    private val pref = MyApplication.context.getSharedPreferences(preference, Context.MODE_PRIVATE)

    fun getChatTop(key: String): MutableSet<String>? {
        return pref.getStringSet(key, null)
    }

    fun editChatTop(key: String, id: String) {
        // The set returned by getStringSet must not be modified, so a copy is toggled: an id
        // already present is removed, otherwise it is added.
        var strings = getChatTop(key)?.toMutableSet()
        if (strings == null) {
            strings = mutableSetOf()
        }
        if (strings.contains(id)) {
            strings.remove(id)
        } else {
            strings.add(id)
        }
        pref.edit {
            putStringSet(key, strings)
        }
    }


    private const val tokenKey = "preference_user_access_token"

    val token: String get() {
        return pref.getString(tokenKey, "") ?: ""
    }

    fun putToken(value: String) {
        pref.edit {
            putString(tokenKey, value)
        }
    }

    private const val agreement = "preference_user_agreement"

    fun getAgreement(): Boolean {
        // Reads true until putAgreement stores false; only clear removes that value again.
        return pref.getBoolean(agreement, true)
    }

    fun putAgreement() {
        pref.edit {
            putBoolean(agreement, false)
        }
    }

    private const val showOverlay = "preference_user_showOverlay"

    fun showOverlay(): Boolean {
        return pref.getBoolean(showOverlay, true)
    }

    fun hideOverlay() {
        pref.edit {
            putBoolean(showOverlay, false)
        }
    }


    fun clear() {
        pref.edit {
            clear()
        }

    }

    private const val connect = "preference_user_connect"
    fun putConnectInfo(info: String) {
        pref.edit {
            putString(connect, info)
        }
    }

    /**
     * The TCP server as "host:port", picked from the server list; before one is picked the host
     * is the setting "chat.tcp.host" (a JVM system property), by default this machine.
     */
    val connectInfo: String get() {
        val host = System.getProperty("chat.tcp.host", "127.0.0.1")
        return pref.getString(connect, host) ?: host
    }

    fun getUpload(uId: String, id:String): DiskBean? {
        return try {
            // Key is "uid" + uId + "-upload" + id, e.g. uId "7" and id "3" give "uid7-upload3"; a
            // missing key yields "", which, like bad JSON, ends in the catch and returns null.
            val getString = pref.getString("uid" + uId + "-upload"+id, "")
            val fromJson: DiskBean = Gson().fromJson(getString, DiskBean::class.java)
            fromJson
        }catch (e:Exception){
            null
        }
    }
    fun getUpload(uId: String): MutableList<DiskBean> {
        // Scans every stored entry and decodes each one whose key contains the user's upload
        // prefix; a matching value that is not a string throws.
        return pref.all.filter {
            it.key.contains("uid" + uId + "-upload")
        }.map {
            val fromJson: DiskBean = Gson().fromJson(it.value as String, DiskBean::class.java)
            fromJson
        }.toMutableList()
    }


    fun setUpload(diskBean: DiskBean){
        pref.edit{
            putString("uid" + diskBean.uid + "-upload" + diskBean.id, Gson().toJson(diskBean))
        }
    }
    fun getDownload(uId: String): MutableList<DiskData> {
        return pref.all.filter {
            it.key.contains("uid" + uId + "-download")
        }.map {
            val fromJson: DiskData = Gson().fromJson(it.value as String, DiskData::class.java)
            fromJson
        }.toMutableList()
    }


    fun setDownload(uid:Int,diskBean: MutableList<DiskData>){
        // All entries go into one edit and are applied together; entries with the same id
        // overwrite each other, and the last one wins.
        pref.edit{
            diskBean.forEach {
                putString("uid" + uid + "-download" + it.id, Gson().toJson(it))
            }
        }
    }
    fun setDownload(uid:Int,diskBean: DiskData){
        pref.edit{
            putString("uid" + uid + "-download" + diskBean.id, Gson().toJson(diskBean))
        }
    }


    //    用户同步到那一步
    fun putKey(uid: Long, key: Long) {
        pref.edit {
            putLong("uid$uid-syncKey", key)
        }
    }

    fun getKey(): Long? {
        // Reads back with the current chat_id rather than a passed uid, so it finds only keys
        // written by putKey with that same number.
        val l = MyApplication.self?.chat_id
        return if (l != null) {
            val chatKey = pref.getLong("uid$l-syncKey", -1L)
            // -1 marks an absent key and is reported as null.
            if (chatKey == -1L) {
                return null
            }
            return chatKey
        } else
            null
    }
}
