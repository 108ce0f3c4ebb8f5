/*
 * Wraps Glide image loading in one-call helpers that set a placeholder, a scaling mode and, for
 * some, rounded corners, and opens a full-screen gallery through ImagePreview. Most loaders log
 * and return when any argument is null instead of throwing. Several rounded loaders add a
 * processing query to URLs containing "aliyun" so that a small, compressed copy is fetched.
 * showList reports the starting image's URL to an optional OnPicturePreviewListener, and reports
 * it again on each page change, so callers can follow which image is on screen.
 */
package com.prirevio.core.glide

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import cc.shinichi.library.ImagePreview
import cc.shinichi.library.bean.ImageInfo
import cc.shinichi.library.view.listener.OnBigImagePageChangeListener
import cc.shinichi.library.view.listener.OnOriginProgressListener
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.prirevio.core.R
import com.prirevio.core.util.DisplayUtils

object GlideLoader {

    /**
     * This method is used to load image in circle.
     * @param context The user context.
     * @param url The image url. Both Local and Network.
     * @param imageView The image view to load.
     */
    fun loadCircle(context: Context?, url: String?, imageView: ImageView?) {
        // A null argument is only logged; no request is made and nothing is thrown.
        if (context == null || url == null || imageView == null) {
            Log.d("Glide", "param is null")
            return
        }
        // The default placeholder shows while the request runs, and circleCrop clips the result to
        // a circle.
        GlideApp.with(context).load(url).placeholder(R.drawable.ic_default).circleCrop().into(imageView)
    }

    fun loadNormal(context: Context?, url: String?, imageView: ImageView?) {
        if (context == null || url == null || imageView == null) {
            Log.d("Glide", "param is null")
            return
        }
        // No placeholder is set here, unlike the other loaders.
        GlideApp.with(context).load(url).centerCrop().into(imageView)
    }
    fun loadBankImg(view: ImageView? , code :String){
        // Only the view is null-checked and it also scopes the request; the bank code becomes the
        // file name, so code ABC loads ABC.png from the logo folder.
        view?.let {
            GlideApp.with(view).load("https://oss.example/BANK-LOGO/$code.png")
                .placeholder(R.drawable.ic_bank_default).centerCrop().into(view)
        }
    }
    /**
     * This method is used to load image in res.
     * @param context The user context.
     * @param url The image res. id.
     * @param imageView The image view to load.
     */
    fun loadRes(context: Activity?, url: Int?, imageView: ImageView?) {
        if (context == null || url == null || imageView == null) {
            Log.d("Glide", "param is null")
            return
        }
        // Here url is a drawable resource id, and centerInside fits it in the view without
        // cropping.
        GlideApp.with(context).load(url)
            .placeholder(R.drawable.ic_default).centerInside().into(imageView)
    }

    /**
     * 原图加载
     */
    fun loadInside(context: Activity?, url: String?, imageView: ImageView?) {
        if (context == null || url == null || imageView == null) {
            Log.d("Glide", "param is null")
            return
        }
        // centerInside keeps the whole image visible and only shrinks it when it is larger than
        // the view.
        GlideApp.with(context).load(url)
            .placeholder(R.drawable.ic_default).centerInside().into(imageView)
    }

    /**
     * 8dp圆角加载
     */
    fun loadRound(context: Activity?, url: String?, imageView: ImageView?) {
        if (context == null || url == null || imageView == null) {
            Log.d("Glide", "param is null")
            return
        }
        // CenterCrop runs before RoundedCorners, so the corners are cut on the cropped bitmap; if
        // dip2px returns null, the radius falls back to 16 pixels.
        val options = RequestOptions()
            .transform(CenterCrop(), RoundedCorners(DisplayUtils.dip2px(8f) ?: 16))
        //压缩图片阿里云裁剪
       val file = if (url.contains("aliyun")) "$url?x-oss-process=image/auto-orient,1/resize,m_lfit,w_96/quality,q_25/sharpen,100" else url;
        GlideApp.with(context).load(
           file
        ).placeholder(R.drawable.ic_default).centerCrop()
            .apply(options)
            .into(imageView)
    }

    /**
     * 8dp圆角加载
     */
    fun loadRound(context: View?, url: String?, imageView: ImageView?) {
        // This overload takes a View instead of an Activity, so the request follows that view's
        // lifecycle.
        if (context == null || url == null || imageView == null) {
            Log.d("Glide", "param is null")
            return
        }
        val options = RequestOptions()
            .transform(CenterCrop(), RoundedCorners(DisplayUtils.dip2px(8f) ?: 16))
        //压缩图片阿里云裁剪
        val file = if (url.contains("aliyun")) "$url?x-oss-process=image/auto-orient,1/resize,m_lfit,w_96/quality,q_25/sharpen,100" else url;
        // Cropping here comes only from the transform in options, with no separate centerCrop
        // call.
        GlideApp.with(context).load(file)
            .placeholder(R.drawable.ic_default).apply(options).into(imageView)
    }

	/**
     * 原图 8dp圆角加载
     */
    fun loadRoundNormal(context: View?, url: String?, imageView: ImageView?) {
        if (context == null || url == null || imageView == null) {
            Log.d("Glide", "param is null")
            return
        }
        // Uses the same 8dp rounding, but the url is loaded as given, without the compression
        // query, so the full image is fetched.
        val options = RequestOptions()
            .transform(CenterCrop(), RoundedCorners(DisplayUtils.dip2px(8f) ?: 16))
        GlideApp.with(context).load(url)
            .placeholder(R.drawable.ic_default).apply(options).into(imageView)
    }   
// 6dp圆角加载
    fun loadRoundSmall(context: View?, url: String?, imageView: ImageView?) {
        if (context == null || url == null || imageView == null) {
            Log.d("Glide", "param is null")
            return
        }
        // Uses a 6dp radius with a 12-pixel fallback, and the same url rewrite as loadRound.
        val options = RequestOptions()
            .transform(CenterCrop(), RoundedCorners(DisplayUtils.dip2px(6f) ?: 12))
        //压缩图片阿里云裁剪
        val file = if (url.contains("aliyun")) "$url?x-oss-process=image/auto-orient,1/resize,m_lfit,w_96/quality,q_25/sharpen,100" else url;
        GlideApp.with(context).load(file)
            .placeholder(R.drawable.ic_default).apply(options).into(imageView)
    }

    fun showList(activity: Activity?, imageInfoList: List<ImageInfo>, index: Int,listener:OnPicturePreviewListener? = null) {
        // An empty list opens nothing and never calls the listener.
        if (imageInfoList.isEmpty()) {
            return
        }
        // A negative index starts at the first image, so -1 becomes 0.
        val i = if (index < 0) 0 else index;
        // Reports the starting image right away, so the caller knows it before any page change.
        listener?.let {
            it.currentPosition(imageInfoList[i].originUrl);
        }
        // The chained setters configure the preview and start() opens it; the later setIndex(i) is
        // the one that sets the first page.
        ImagePreview.getInstance()
            .setContext(activity)
            .setIndex(0)
            .setImageInfoList(imageInfoList)
            .setIndex(i)
            .setLoadStrategy(ImagePreview.LoadStrategy.Default)
            .setFolderName("SampleApp")
            .setZoomTransitionDuration(300)
            .setShowErrorToast(true)
            // 启用点击图片关闭
            .setEnableClickClose(true)
            // 启用上拉/下拉关闭
            .setEnableDragClose(true)
            // 启用上拉关闭
            .setEnableUpDragClose(true)
            // 显示关闭页面按钮，并自定义按钮图标
            .setShowCloseButton(true)
            .setCloseIconResId(R.drawable.ic_action_close)
            // 显示下载按钮，并自定义按钮图标
            .setShowDownButton(true)
            .setDownIconResId(R.drawable.icon_download_new)
            // 显示页码指示器，并自定义样式
            .setShowIndicator(true)
            .setIndicatorShapeResId(R.drawable.shape_indicator_bg)
            // 加载错误占位图
            .setErrorPlaceHolder(R.drawable.load_failed)
            .setBigImageClickListener { _, _, _ ->
                // 图片被点击回调
            }
            .setBigImageLongClickListener { _, _, _ ->
                // 图片被长按回调
                false
            }
            .setBigImagePageChangeListener(object : OnBigImagePageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    // 页面被滑动
                    Log.d("ImagePreview", "onPageScrolled: ")
                }

                // position indexes the same imageInfoList, so it maps straight to the originUrl
                // sent to the listener.
                override fun onPageSelected(position: Int) {
                    // 页面被选中
                    Log.d("ImagePreview", "onPageSelected: ")
                    listener?.let {
                        it.currentPosition(imageInfoList[position].originUrl);
                    }
                }

                override fun onPageScrollStateChanged(state: Int) {
                    // 滚动状态改变
                    Log.d("ImagePreview", "onPageScrollStateChanged: ")
                }
            })
            // 初始化一个自定义的ProgressView
            .setProgressLayoutId(
                ImagePreview.PROGRESS_THEME_CIRCLE_TEXT,
                object : OnOriginProgressListener {
                    // progress is shown as a percentage: 42 moves the bar to 42 and sets the text
                    // to "42%", with both views looked up inside parentView on each update.
                    override fun progress(parentView: View, progress: Int) {
                        Log.d("ImagePreview", "progress: $progress")
                        parentView.findViewById<ProgressBar>(R.id.sh_progress_view).progress = progress
                        parentView.findViewById<TextView>(R.id.sh_progress_text).text = "$progress%"
                    }

                    // Finishing only writes a log line and changes no views.
                    override fun finish(parentView: View) {
                        Log.d("ImagePreview", "finish: ")
                    }
                }
            )
            // 开始预览
            .start()
    }
}
