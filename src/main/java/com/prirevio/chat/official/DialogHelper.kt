package com.prirevio.chat.official

import android.util.Log
import com.prirevio.chat.R
import java.io.File
import kotlin.text.contains
import kotlin.text.endsWith

/**
 * 转换文件大小
 *
 * @param fileSize
 * @return B/K/M/G
 */
fun size(fileSize: Long): String {
    try {
        val fileSizeString: String
        // Each range's lower bound is one above the unit, so exactly 1024 shows as "1024B" and
        // 1048576 as "1024.00K", never "1.00M".
        when (fileSize) {
            in 1073741825..Long.MAX_VALUE -> {
                // Example: 1610612736 / 1073741824.0 = 1.5, formatted as "1.50G".
                val d = fileSize / 1073741824.0
                fileSizeString = String.format("%.2fG", d)
                return fileSizeString
            }
            in 1048577..1073741824 -> {
                val d = fileSize / 1048576.0
                fileSizeString = String.format("%.2fM", d)
                return fileSizeString
            }
            in 1025..1048576 -> {
                val d = fileSize / 1024.0
                fileSizeString = String.format("%.2fK", d)
                return fileSizeString
            }
            else -> {
                // Zero and negative sizes also fall here and print as whole bytes, e.g. "0B".
                val size = fileSize
                fileSizeString = String.format("%dB", size)
                return fileSizeString
            }
        }
    } catch (e: NumberFormatException) {
        e.printStackTrace()
    }
    return fileSize.toString()
}

/**
 * 获取rID
 */
fun type(dir:String):Int{
    // The checks are ordered, case-insensitive substring matches, so the first hit wins: "docx"
    // gives the Word icon, and any name containing "file" gets the folder icon before its
    // extension is checked.
    return when {
        dir.contains("file",true)->R.drawable.ic_chat_file_dir
        dir.contains("doc",true)->R.drawable.ic_chat_file_word
        dir.contains("xls",true)->R.drawable.ic_chat_file_excel
        dir.contains("ppt",true)->R.drawable.ic_chat_file_ppt
        // Matches "jpg", "jpeg" and "png", but also any other name containing "jp" or "pn".
        dir.contains("jp",true)||dir.contains("pn",true)->R.drawable.ic_chat_file_pic
        dir.contains("zip",true)||dir.contains("rar",true)||dir.contains("7z",true)->R.drawable.ic_chat_file_rar
        // "mp" covers mp3 and mp4 alike, so audio and video share the media icon.
        dir.contains("mp",true)||dir.contains("wav",true)||dir.contains("avi",true)||dir.contains("rmvb",true)->R.drawable.ic_chat_file_media
        dir.contains("pdf",true)->R.drawable.ic_chat_file_pdf
        else->R.drawable.ic_chat_file_other
    }
}

/**
 * path 可以是一个具体的文件路径,可以是文件夹路径
 * 删除成功后返回true,失败为false
 */
fun delete(fileName: String): Boolean {
    Log.d("delete",fileName)
    val file = File(fileName)
    if (!file.exists()) {
        // 如果文件不存在, 返回false
        return false
    } else {
        if (file.isFile) {
            // 处理文件删除的业务
            return deleteFile(fileName)
        } else {
            // 处理目录删除的业务
            return deleteDirectory(fileName)
        }
    }
}

/**
 * 删除单个文件
 * */
private fun deleteFile(fileName: String): Boolean {
    val file = File(fileName)
    return if (file.exists() && file.isFile) {
        file.delete()
    } else false
}

private fun deleteDirectory(dir: String): Boolean {
    // 如果dir不以文件分隔符结尾, 自动添加文件分隔符
    val dirName = if (dir.endsWith(File.separator)) dir else dir + File.separator
    val dirFile = File(dirName)
    // 如果对应的文件不存在或不是目录
    if (!dirFile.exists() || !dirFile.isDirectory) {
        return false
    }
    // listFiles() can return null, for example when the directory cannot be read; the loop is then
    // skipped and only the final delete is tried.
    val listFiles = dirFile.listFiles()
    // Results of the child deletes are ignored; if any child remains, the final delete of the
    // non-empty directory returns false.
    listFiles?.forEach {f ->
        // 删除子文件
        if (f.isFile) {
            deleteFile(f.absolutePath)
        }
        // 删除子目录
        else {
            deleteDirectory(f.absolutePath)
        }
    }
    return dirFile.delete()
}
