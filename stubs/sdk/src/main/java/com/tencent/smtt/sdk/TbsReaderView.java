// Stand-in for the Tencent TBS file reader (a renderer; the real one loads the X5 core over the
// network): a FrameLayout that shows a text file's content as plain text, and for any other file
// type a notice that it cannot be previewed.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

public class TbsReaderView extends FrameLayout {
    private static final List<String> TEXT_TYPES =
            Arrays.asList("txt", "log", "json", "xml", "csv", "md", "html", "htm", "ini", "conf");
    /** Larger text files are cut to this many bytes. */
    private static final int MAX_TEXT_BYTES = 512 * 1024;

    private final TextView text;
    private String fileType = "";

    public interface ReaderCallback {
        void onCallBackAction(Integer actionType, Object args, Object result);
    }

    /**
     * The callback is never stored or called here; the real view reports its reader events through
     * it.
     */
    public TbsReaderView(Context context, ReaderCallback callback) {
        super(context);
        ScrollView scroll = new ScrollView(context);
        text = new TextView(context);
        text.setTextIsSelectable(true);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        scroll.addView(text);
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** True for any file with an extension: text is shown, other types get the notice. */
    public boolean preOpen(String type, boolean isDownloadIfNeed) {
        // isDownloadIfNeed is ignored; the real view may download a reader plugin for the type.
        fileType = type == null ? "" : type.toLowerCase();
        return !fileType.isEmpty();
    }

    /** Opens the bundle's "filePath". */
    public void openFile(Bundle bundle) {
        String path = bundle == null ? null : bundle.getString("filePath");
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile()) {
            notice("File not found: " + (file == null ? "" : file.getName()));
            return;
        }
        if (!TEXT_TYPES.contains(fileType)) {
            notice("No preview for ." + fileType + " files: " + file.getName());
            return;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while (out.size() < MAX_TEXT_BYTES && (n = in.read(buf)) > 0) out.write(buf, 0, n);
            text.setGravity(Gravity.START);
            text.setText(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            notice("Cannot read " + file.getName());
        }
    }

    private void notice(String message) {
        text.setGravity(Gravity.CENTER);
        text.setText(message);
    }

    /**
     * Releases nothing here; the real view frees its reader in onStop.
     */
    public void onStop() {
    }
}
