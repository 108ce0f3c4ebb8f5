/*
 * Drives picking an image from the camera, the system picker or a multi-select album, optionally
 * passes a single image through the system crop activity, and reports the resulting local path to
 * a PictureSelectListener. Callers start a flow with camera, album or album2, then forward their
 * own onActivityResult here, which dispatches on the request code. The camera and crop steps share
 * mutable state: fileName names the file in HttpRetro.cacheDir being written, and outImageUri
 * points at it, both set by initSavedFile before the external activity starts. getFilePathByUri
 * turns returned URIs into filesystem paths by querying content providers.
 */
package com.prirevio.core.util

import android.app.Activity
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.text.TextUtils
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import com.yanzhenjie.album.Album
import com.prirevio.core.net.HttpRetro
import java.io.File
import java.io.IOException

class PictureUtils(private var activity: Activity?, private var pictureSelectListener :PictureSelectListener? = null) {
    /**
     * Output URI handed to the camera and read back after cropping; for the camera on N and later
     * it is a FileProvider content URI, otherwise a file URI.
     */
    private var outImageUri: Uri? = null
    /**
     * When true, initSavedFile never reuses the current URI or deletes an existing file, but moves
     * to a new timestamped name.
     */
    private var isContinuous = false
    /**
     * Cleared by closeCrop; when false, single camera or album picks are reported directly without
     * the crop step.
     */
    private var isNeedCrop = true
    /**
     * Current output file name inside HttpRetro.cacheDir; every name assigned ends in -crop.jpg.
     */
    private var fileName = "${System.currentTimeMillis()}-crop.jpg"
    /**
     * Previous file name kept when a crop needs a new name; that file is scheduled for deletion
     * once the crop result arrives.
     */
    private var oldFileName :String?= null
    private var isScale = true
    /**
     * Pixel size and ratio sent as extras to the crop activity.
     */
    private var outputX = 400
    private var outputY = 400
    private var aspectX = 400
    private var aspectY = 401  //设置不同的值就会带有打开的框的比例
    companion object{
        /**
         * Request codes passed to startActivityForResult and matched in onActivityResult.
         */
        const val TAKE_PHOTO_CODE = 1000
        const val CHOOSE_PHOTO_CODE = 2000
        const val PICTURE_CROP_CODE = 3000
        const val CHOOSE_PHOTO_CODE_MULTI = 2002
        /**
         * Opens a system chooser for any openable file; the catch turns a failure to start it,
         * such as no file manager being installed, into a toast.
         */
        fun openFiles(mContext :Activity){
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            val uri: Uri = Uri.fromFile(HttpRetro.cacheDir)
            intent.data = uri
            intent.type = "*/*"
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            val x = ActivityUtils.REQUEST_FOR_CHAT_BROWSE_FILE
            try {
                ActivityCompat.startActivityForResult(
                    mContext, Intent.createChooser(intent, "请选择一个要上传的文件"),
                    x, null
                )
            } catch (ex: Exception) {
                Toast.makeText(mContext, "请安装文件管理器", Toast.LENGTH_SHORT).show()
            }
        }
    }

    fun closeCrop(){
        isNeedCrop = false

    }
    /**
     * Sets outImageUri (and possibly fileName) before the camera or crop activity starts. Example:
     * on the first camera call outImageUri is null, so the file is created and a content URI
     * stored; a later call outside continuous mode returns early and reuses that URI, so a crop
     * after a camera shot keeps the camera's fileName.
     */
    private fun initSavedFile(isCrop :Boolean ,mContext: Context) {

        if (!isContinuous && outImageUri != null && !TextUtils.isEmpty(fileName)) {
            if (!isCrop && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && "file" == outImageUri?.scheme) {
                // On N and later a stored file URI is swapped for a FileProvider URI for the
                // camera, using the package name as the authority.
                outImageUri = FileProvider.getUriForFile(activity ?: throw NullPointerException(), "${activity?.packageName}", File(HttpRetro.cacheDir, fileName))
            }
            return
        }
        val file = File(HttpRetro.cacheDir, fileName)
        try {
            if (file.exists()){
                // In crop or continuous mode a clashing name is not deleted; the method recurses
                // with a new millisecond timestamp name until no file exists.
                if (isContinuous || isCrop){
                    if (isCrop){
                        oldFileName = fileName
                    }
                    fileName = "${System.currentTimeMillis()}-crop.jpg"
                    initSavedFile(isCrop, mContext)
                    return
                } else{
                    file.delete()
                }
            }
            // A failed createNewFile is only printed, so outImageUri is still assigned below.
            file.createNewFile()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // Crop output always gets a file URI; camera output on N and later gets a content URI.
        outImageUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !isCrop) {
            //contentUri的路径使用过FileProvider里配置的xml文件寻找的。
            FileProvider.getUriForFile(activity ?: throw NullPointerException(), "${activity?.packageName}", file)
        } else {
            Uri.fromFile(file)
        }
    }

    /**
     * The output file is prepared first because the capture intent writes the full image to
     * EXTRA_OUTPUT; the result arrives as TAKE_PHOTO_CODE.
     */
    fun camera(mContext :Context) {
        initSavedFile(false,mContext)
        val imageCapture = Intent("android.media.action.IMAGE_CAPTURE")
        imageCapture.putExtra(MediaStore.EXTRA_OUTPUT, outImageUri)
        activity!!.startActivityForResult(imageCapture, TAKE_PHOTO_CODE)
    }

    /**
     * Picks one image from any content picker; its URI comes back in data under CHOOSE_PHOTO_CODE.
     */
    fun album(){
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "image/*"
        activity!!.startActivityForResult(intent, CHOOSE_PHOTO_CODE)
    }

    /**
     * Opens the Album library for several images; results under CHOOSE_PHOTO_CODE_MULTI are parsed
     * as a path list and never cropped.
     */
    fun album2(context :Activity){
        Album.startAlbum(context,
            CHOOSE_PHOTO_CODE_MULTI,  // 指定请求码。
            9,// 指定选择数量。
            Color
                .parseColor("#FFCD00"),
            0
        )

    }
    /**
     * Compares the text after the last dot with "gif", case-sensitively: "a.gif" gives true,
     * "a.GIF" false, and ".gif" false because its only dot is at index 0.
     */
    fun isGif(pictureUri :String?) :Boolean{
        try {
            if (pictureUri != null && pictureUri.lastIndexOf(".")>0) {
                val s = pictureUri.substring(pictureUri.lastIndexOf(".") + 1)
                if (s == "gif") {
                    return true
                }
            }
        } catch (e: java.lang.Exception) {

        }
        return false
    }
    /**
     * Waits 300 ms on a Handler bound to the calling thread's looper, then prepares the crop
     * output file and starts the crop activity.
     */
    private fun cropPicture(pictureUri :Uri,mContext :Context){
        val handler = Handler()
        handler.postDelayed({
            initSavedFile(true,mContext)
            val cropIntent = Intent("com.android.camera.action.CROP")
            cropIntent.setDataAndType(pictureUri, "image/*")
            cropIntent.putExtra("crop", "true")
            cropIntent.putExtra("aspectX", aspectX)
            cropIntent.putExtra("aspectY", aspectY)
            cropIntent.putExtra("outputX", outputX)
            cropIntent.putExtra("outputY", outputY)
            cropIntent.putExtra("scale", isScale)
            // With return-data false the cropped image is expected in the file named by fileName
            // rather than as a returned bitmap.
            cropIntent.putExtra("return-data", false)
            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(File(HttpRetro.cacheDir, fileName)))
            cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.name)
            // These flags let the crop activity read a content source URI and write the output.
            cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            activity!!.startActivityForResult(cropIntent, PICTURE_CROP_CODE)
        }, 300L)

    }
    /**
     * Any result other than RESULT_OK is ignored, so a cancelled picker reports nothing to the
     * listener.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?,mContext :Context) {
        if (resultCode == Activity.RESULT_OK) {
            // Only the camera branch uses this file, since the capture wrote into it.
            val image = File(HttpRetro.cacheDir, fileName)
            when (requestCode) {
                TAKE_PHOTO_CODE -> {//camera
                    // Camera files always end in -crop.jpg, so isGif is false here and cropping
                    // depends only on isNeedCrop.
                    if (isNeedCrop && !isGif(image.toString())) {
                        // The crop source is a file URI before N and a FileProvider URI from N on.
                        val imageUri = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                            Uri.fromFile(image)
                        } else {
                            //将File对象转换为内容提供者中对象的文件对象
                            FileProvider.getUriForFile(activity ?: throw NullPointerException(), "${activity?.packageName}", image)

                        }
                        cropPicture(imageUri,mContext)
                    } else {
                        pictureSelectListener?.onPictureSelect(image.absolutePath)
                    }
                }
                CHOOSE_PHOTO_CODE -> {//album
                    val pictureUri = data?.data
                    // An empty or null path goes to throwError and stops processing.
                    val imagePath: String? = getFilePathByUri(activity, pictureUri)
                    if (TextUtils.isEmpty(imagePath)) {
                        pictureSelectListener?.throwError(NullPointerException("没有找到对应的路径"))
                        return
                    }
                    // GIF files skip cropping and are reported as picked.
                    if (isNeedCrop && !isGif(imagePath)) {
                        val f = File(imagePath ?: throw NullPointerException())
                        val imageUri = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                            Uri.fromFile(f)
                        } else {
                            //将File对象转换为内容提供者中对象的文件对象
                            FileProvider.getUriForFile(activity ?: throw NullPointerException(), "${activity?.packageName}", f)
                        }
                        cropPicture(imageUri,mContext)
                    } else {
                        pictureSelectListener?.onPictureSelect(imagePath)
                    }
                }
                CHOOSE_PHOTO_CODE_MULTI -> {//album
                    // An empty path list is reported through throwError instead of onListSelect.
                    val pathList: List<String> = Album.parseResult(data)
                    if (pathList.isEmpty()){
                        pictureSelectListener?.throwError(NullPointerException("没有找到对应的路径"))

                    }else{
                        pictureSelectListener?.onListSelect(pathList)
                    }
                }

                PICTURE_CROP_CODE -> {//crop
                    // For the file URI that crop output uses, getFilePathByUri returns its path
                    // directly.
                    val imagePath: String? = getFilePathByUri(activity,outImageUri)
                    if (!TextUtils.isEmpty(oldFileName)) {
                        // deleteOnExit only schedules removal for when the VM terminates, not now.
                        File(HttpRetro.cacheDir, oldFileName.toString()).deleteOnExit()
                    }
                    if (TextUtils.isEmpty(imagePath)) {
                        pictureSelectListener?.throwError(NullPointerException("没有找到对应的路径"))
                    } else {
                        pictureSelectListener?.onPictureSelect(imagePath)
                    }
                }
            }
        }
    }

    /**
     * Only onPictureSelect has to be implemented; throwError defaults to printing the stack trace
     * and onListSelect to doing nothing.
     */
    interface PictureSelectListener {
        fun onPictureSelect(imagePath :String?)
        fun throwError(e :Exception){
            e.printStackTrace()
        }
        fun onListSelect(imagePath :List<String>){

        }
    }

    /**
     * Reads the first row: a _data column gives the file path, otherwise _display_name is resolved
     * inside HttpRetro.cacheDir; a null cursor, no row or neither column gives null.
     */
    private fun getImagePath(context : Context, uri: Uri, selection: String?): String? {
        var path: String? = null
        val cursor: Cursor? = context.getContentResolver().query(uri, null, selection, null, null)
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = if (cursor.getColumnNames().contains("_data")){
                    cursor.getString(cursor.getColumnIndex("_data"))
                } else if (cursor.getColumnNames().contains("_display_name")) {
                    cacheFilePath(cursor.getString(cursor.getColumnIndex("_display_name")))
                }else{
                    null
                }
            }
            cursor.close()
        }
        return path
    }


    /**
     * Returns cacheDir/name only if its canonical path lies inside cacheDir: "a.jpg" passes,
     * "../a.jpg" resolves outside and gives null. Whether the file exists is not checked.
     */
    private fun cacheFilePath(name: String?): String? {
        val base = HttpRetro.cacheDir
        val file = File(base, name)
        return if (file.canonicalPath.startsWith(base.canonicalPath + File.separator)) file.path else null
    }

    /**
     * Returns null for a null context or URI, and for document URIs from providers other than
     * media and downloads.
     */
    private fun getFilePathByUri(context: Context?, uri: Uri?): String? {
        var path: String? = null
        if (context != null && uri != null) {
            if (DocumentsContract.isDocumentUri(
                    context,
                    uri
                )
            ) { //判断是否是document类型的Uri
                val docId: String = DocumentsContract.getDocumentId(uri)
                if ("com.android.providers.media.documents" == uri.authority) { //判断是否来自多媒体文件
                    // Example: document id "image:42" yields "42", which selects that _ID among
                    // external images.
                    val id = docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }
                        .toTypedArray()[1] // Split at colon, use second item in the array
                    val selection: String = MediaStore.Images.Media._ID.toString() + "=" + id
                    path = getImagePath(context,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        selection
                    )
                } else if ("com.android.providers.downloads.documents" == uri.authority) {
                    // A numeric downloads document id is appended to the public downloads URI; any
                    // other id is queried through the document URI itself.
                    val numericId: Long? = docId.toLongOrNull()
                    if (numericId != null) {
                        val contentUri: Uri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), numericId)
                        path = getImagePath(context,contentUri, null)
                    } else {
                        path = getImagePath(context, uri, null)
                    }
                }
            } else if ("content".equals(uri.scheme!!, ignoreCase = true)) { //如果是content类型的Uri
                path = getImagePath(context,uri, null)
            } else if ("file".equals(uri.scheme!!, ignoreCase = true)) { //如果是file类型的Uri，直接获取图片对应的路径
                path = uri.path
            }
        }
        return path
    }
}
