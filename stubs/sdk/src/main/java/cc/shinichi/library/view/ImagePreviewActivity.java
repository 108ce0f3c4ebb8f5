// Replacement for BigImageViewPager (not served): the preview screen. It pages through the images
// ImagePreview collected, loading each with Glide (thumbnail first, then the full-size image), with
// a page indicator, a close button and a download button that saves the shown image into the app's
// pictures folder. Declare it in the manifest.
package cc.shinichi.library.view;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import cc.shinichi.library.ImagePreview;
import cc.shinichi.library.bean.ImageInfo;
import cc.shinichi.library.view.listener.OnBigImagePageChangeListener;
import cc.shinichi.library.view.listener.OnOriginProgressListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class ImagePreviewActivity extends ComponentActivity {
    private ImagePreview preview;
    private List<ImageInfo> images;
    private ViewPager pager;
    private TextView indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preview = ImagePreview.getInstance();
        images = preview.getImageInfoList();
        if (images.isEmpty()) {
            finish();
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        int size = (int) (40 * density);
        int margin = (int) (16 * density);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);

        pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        pager.setAdapter(new Pages());
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        indicator = new TextView(this);
        indicator.setTextColor(Color.WHITE);
        indicator.setGravity(Gravity.CENTER);
        indicator.setPadding(margin / 2, margin / 4, margin / 2, margin / 4);
        if (preview.getIndicatorShapeResId() != 0) indicator.setBackgroundResource(preview.getIndicatorShapeResId());
        indicator.setVisibility(preview.isShowIndicator() && images.size() > 1 ? View.VISIBLE : View.GONE);
        FrameLayout.LayoutParams indicatorParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        indicatorParams.topMargin = margin * 2;
        root.addView(indicator, indicatorParams);

        if (preview.isShowCloseButton()) {
            ImageView close = button(preview.getCloseIconResId(), android.R.drawable.ic_menu_close_clear_cancel);
            close.setOnClickListener(v -> finish());
            FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(size, size, Gravity.BOTTOM | Gravity.START);
            p.setMargins(margin, margin, margin, margin);
            root.addView(close, p);
        }
        if (preview.isShowDownButton()) {
            ImageView down = button(preview.getDownIconResId(), android.R.drawable.ic_menu_save);
            down.setOnClickListener(v -> download(images.get(pager.getCurrentItem())));
            FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(size, size, Gravity.BOTTOM | Gravity.END);
            p.setMargins(margin, margin, margin, margin);
            root.addView(down, p);
        }
        setContentView(root);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                OnBigImagePageChangeListener l = preview.getBigImagePageChangeListener();
                if (l != null) l.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
                OnBigImagePageChangeListener l = preview.getBigImagePageChangeListener();
                if (l != null) l.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                OnBigImagePageChangeListener l = preview.getBigImagePageChangeListener();
                if (l != null) l.onPageScrollStateChanged(state);
            }
        });
        int start = Math.max(0, Math.min(preview.getIndex(), images.size() - 1));
        pager.setCurrentItem(start, false);
        showIndicator(start);
    }

    private ImageView button(int iconResId, int fallbackResId) {
        ImageView b = new ImageView(this);
        b.setImageResource(iconResId != 0 ? iconResId : fallbackResId);
        b.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        return b;
    }

    private void showIndicator(int position) {
        indicator.setText((position + 1) + "/" + images.size());
    }

    private class Pages extends PagerAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            FrameLayout page = new FrameLayout(ImagePreviewActivity.this);
            ImageView image = new ImageView(ImagePreviewActivity.this);
            // Pages show a plain ImageView scaled to fit, with no pinch or double-tap zoom, unlike
            // BigImageViewPager's preview, which lets the user zoom into large images.
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            page.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            View progress = progressView();
            page.addView(progress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

            image.setOnClickListener(v -> {
                if (preview.getBigImageClickListener() != null) {
                    preview.getBigImageClickListener().onClick(ImagePreviewActivity.this, v, position);
                }
                if (preview.isEnableClickClose()) finish();
            });
            image.setOnLongClickListener(v -> preview.getBigImageLongClickListener() != null
                    && preview.getBigImageLongClickListener().onLongClick(ImagePreviewActivity.this, v, position));
            load(images.get(position), image, progress);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * A spinning circle with a percentage text. Their ids are the app's sh_progress_view and
     * sh_progress_text where the app defines them, so an OnOriginProgressListener can find them.
     */
    private View progressView() {
        FrameLayout box = new FrameLayout(this);
        ProgressBar circle = new ProgressBar(this);
        circle.setIndeterminate(true);
        int circleId = getResources().getIdentifier("sh_progress_view", "id", getPackageName());
        if (circleId != 0) circle.setId(circleId);
        box.addView(circle, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView text = new TextView(this);
        text.setTextColor(Color.WHITE);
        text.setText("0%");
        int textId = getResources().getIdentifier("sh_progress_text", "id", getPackageName());
        if (textId != 0) text.setId(textId);
        box.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        box.setTag(circleId != 0 && textId != 0);
        return box;
    }

    private void load(ImageInfo info, ImageView image, View progress) {
        String origin = info.getOriginUrl();
        String thumb = info.getThumbnailUrl();
        RequestBuilder<Drawable> request = Glide.with(this).load(origin);
        if (thumb != null && !thumb.isEmpty() && !thumb.equals(origin)) {
            request = request.thumbnail(Glide.with(this).load(thumb));
        }
        if (preview.getErrorPlaceHolder() != 0) request = request.error(preview.getErrorPlaceHolder());
        request.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                done(progress, false);
                if (preview.isShowErrorToast()) {
                    Toast.makeText(ImagePreviewActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                           DataSource dataSource, boolean isFirstResource) {
                done(progress, true);
                return false;
            }
        }).into(image);
    }

    private void done(View progress, boolean loaded) {
        OnOriginProgressListener l = preview.getOnOriginProgressListener();
        if (l != null) {
            // BigImageViewPager reports the full-size image's download percentage to this listener
            // as it loads. This stub passes only 100, once, after the image is shown, and only
            // when the app defines both sh_progress_view and sh_progress_text.
            if (loaded && Boolean.TRUE.equals(progress.getTag())) l.progress(progress, 100);
            l.finish(progress);
        }
        progress.setVisibility(View.GONE);
    }

    private void download(ImageInfo info) {
        String url = info.getOriginUrl();
        if (url == null || url.isEmpty()) return;
        File pictures = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File dir = new File(pictures != null ? pictures : getFilesDir(), preview.getFolderName());
        new Thread(() -> {
            String message;
            try {
                File cached = Glide.with(getApplicationContext()).downloadOnly().load(url).submit().get();
                if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
                String name = fileName(url);
                File out = new File(dir, System.currentTimeMillis() + "-" + name);
                try (InputStream in = new FileInputStream(cached); OutputStream os = new FileOutputStream(out)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) os.write(buf, 0, n);
                }
                message = "已保存至 " + out.getAbsolutePath();
            } catch (Exception e) {
                message = "保存失败";
            }
            String shown = message;
            runOnUiThread(() -> Toast.makeText(this, shown, Toast.LENGTH_SHORT).show());
        }, "ImagePreview-download").start();
    }

    private static String fileName(String url) {
        String name = url;
        int q = name.indexOf('?');
        if (q >= 0) name = name.substring(0, q);
        name = name.substring(name.lastIndexOf('/') + 1);
        if (name.isEmpty() || name.length() > 64) name = "image";
        if (!name.contains(".")) name += ".jpg";
        return name;
    }
}
