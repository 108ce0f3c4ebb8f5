// Replacement for Album 1.x (not served in this form): picks images through the system's picker
// (ACTION_GET_CONTENT, several at once) and turns the picked items into file paths, copying
// content items into the app's cache.
package com.yanzhenjie.album;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class Album {
    private static Context appContext;
    private static int limit = Integer.MAX_VALUE;

    private Album() {
    }

    /**
     * Opens the picker for up to selectCount images; the result comes to the activity's
     * onActivityResult under requestCode. The system picker has its own colours, so toolbarColor and
     * statusBarColor are not used.
     */
    public static void startAlbum(Activity activity, int requestCode, int selectCount, int toolbarColor,
                                  int statusBarColor) {
        appContext = activity.getApplicationContext();
        limit = selectCount > 0 ? selectCount : Integer.MAX_VALUE;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, limit > 1);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The paths of the picked images, at most the count given to startAlbum; an item that cannot be
     * read is left out. Empty for a null intent.
     */
    public static List<String> parseResult(Intent data) {
        List<String> paths = new ArrayList<>();
        if (data == null) return paths;
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                Uri uri = clip.getItemAt(i).getUri();
                if (uri != null) uris.add(uri);
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        for (Uri uri : uris) {
            if (paths.size() >= limit) break;
            String path = toPath(uri, paths.size());
            if (path != null) paths.add(path);
        }
        return paths;
    }

    private static String toPath(Uri uri, int index) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) return uri.getPath();
        // appContext is set only by startAlbum in this process, so while it is null every content
        // item is left out. Album 1.x reads the paths from the result intent alone.
        if (appContext == null) return null;
        ContentResolver resolver = appContext.getContentResolver();
        File dir = new File(appContext.getCacheDir(), "album");
        if (!dir.isDirectory() && !dir.mkdirs()) return null;
        // Each picked content item is copied into a new file under the cache's album folder, and
        // the path returned is that copy's. Album 1.x shows its own gallery and returns the paths
        // where the images are already stored. A file item here keeps its own path.
        File out = new File(dir, System.currentTimeMillis() + "-" + index + "-" + displayName(resolver, uri));
        try (InputStream in = resolver.openInputStream(uri); OutputStream os = new FileOutputStream(out)) {
            if (in == null) return null;
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) os.write(buf, 0, n);
            return out.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            out.delete();
            return null;
        }
    }

    private static String displayName(ContentResolver resolver, Uri uri) {
        String name = null;
        try (Cursor c = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (c != null && c.moveToFirst()) name = c.getString(0);
        } catch (RuntimeException ignored) {
            // No name column: the last path segment below is used instead.
        }
        if (name == null) name = uri.getLastPathSegment();
        if (name == null) name = "image.jpg";
        return name.replace('/', '_');
    }
}
