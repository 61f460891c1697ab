// Stand-in for AndroidX Core's FileProvider: shares the app's own files through content URIs.
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves files under the app's folders, read only. A URI's path is a root name followed by the
 * file's path under that root, e.g. content://authority/cache/images/a.png for a file in
 * getCacheDir(). The manifest declares the provider with its authority.
 */
public class FileProvider extends ContentProvider {
    private static final String[] ROOT_NAMES = { "files", "cache", "external_files", "external_cache" };
    private static final String[] COLUMNS = { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE };

    /**
     * null where the folder is not there, e.g. without external storage.
     */
    private static File rootDir(Context context, String name) {
        switch (name) {
            case "files": return context.getFilesDir();
            case "cache": return context.getCacheDir();
            case "external_files": return context.getExternalFilesDir(null);
            case "external_cache": return context.getExternalCacheDir();
            default: return null;
        }
    }

    private static File canonical(File file) {
        try {
            return file.getCanonicalFile();
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot resolve " + file, e);
        }
    }

    /**
     * Throws IllegalArgumentException for a file outside the app's folders.
     */
    public static Uri getUriForFile(Context context, String authority, File file) {
        String path = canonical(file).getPath();
        for (String name : ROOT_NAMES) {
            File root = rootDir(context, name);
            if (root == null) {
                continue;
            }
            String rootPath = canonical(root).getPath();
            if (path.startsWith(rootPath + File.separator)) {
                String relative = path.substring(rootPath.length() + 1);
                return new Uri.Builder()
                        .scheme(ContentResolver.SCHEME_CONTENT)
                        .authority(authority)
                        .encodedPath("/" + name + "/" + Uri.encode(relative, "/"))
                        .build();
            }
        }
        throw new IllegalArgumentException("Not in the app's folders: " + file);
    }

    /**
     * The file a URI names; FileNotFoundException if it names none in the app's folders.
     */
    private File fileForUri(Uri uri) throws FileNotFoundException {
        List<String> segments = uri.getPathSegments();
        File root = segments.size() < 2 ? null : rootDir(getContext(), segments.get(0));
        if (root == null) {
            throw new FileNotFoundException("No file for " + uri);
        }
        root = canonical(root);
        File file = canonical(new File(root, String.join(File.separator, segments.subList(1, segments.size()))));
        // A path with ".." must not lead out of the root.
        if (!file.getPath().startsWith(root.getPath() + File.separator)) {
            throw new FileNotFoundException("No file for " + uri);
        }
        return file;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * From the file's extension; application/octet-stream when it tells nothing.
     */
    @Override
    public String getType(Uri uri) {
        String type = URLConnection.guessContentTypeFromName(uri.getLastPathSegment());
        return type != null ? type : "application/octet-stream";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileForUri(uri), ParcelFileDescriptor.parseMode(mode));
    }

    /**
     * Answers the display name and size of the file, the columns a receiving app asks for.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file;
        try {
            file = fileForUri(uri);
        } catch (FileNotFoundException e) {
            return null;
        }
        if (projection == null) {
            projection = COLUMNS;
        }
        ArrayList<String> columns = new ArrayList<String>();
        ArrayList<Object> values = new ArrayList<Object>();
        for (String column : projection) {
            if (OpenableColumns.DISPLAY_NAME.equals(column)) {
                columns.add(column);
                values.add(file.getName());
            } else if (OpenableColumns.SIZE.equals(column)) {
                columns.add(column);
                values.add(file.length());
            }
        }
        MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]), 1);
        cursor.addRow(values.toArray());
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Read only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Read only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Read only");
    }
}
