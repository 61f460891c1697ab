/*
 * Opens files from the app's asset bundle as forward-only streams and serves reads at any offset,
 * either by skipping ahead or by reopening from the start. It also works out two directories under
 * the app's external files area. The @Keep methods take the untyped handle returned by openForRead
 * and hand the work to the nested File. For any other object they return 0 or -1. A File tracks
 * how far its stream has been consumed, and measures its length on demand by skipping to the end.
 * I/O failures are printed and recorded in the File's error flag, which nothing here clears; they
 * are not thrown to callers.
 */
package com.welletec.fatappframework;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import androidx.annotation.Keep;

import com.welletec.fatapptrunk.Lifecycle;

import java.io.IOException;
import java.io.InputStream;

public class ResourceAccess {

    public static class File {
        /**
         * -1 means the length has not been measured yet; length() measures it on the first call
         * and caches it here.
         */
        public long length = -1;
        public boolean error;
        public String name;
        public String altName;
        /**
         * Byte offset of the stream's next unread byte; read compares the requested offset against
         * it to choose between reopening and skipping.
         */
        public long position;
        public InputStream stream;

        public File(AssetManager assets, String name, String altName) throws IOException {
            this.name = name;
            this.altName = altName;
            reopen(assets);
        }

        /**
         * Opens name first and falls back to altName. If both fail, the exception from the primary
         * name is rethrown. Position is reset to 0 because a freshly opened stream starts at byte
         * 0.
         */
        private void reopen(AssetManager assets) throws IOException {
            if (stream != null) {
                stream.close();
            }
            stream = null;
            IOException firstException = null;
            try {
                stream = assets.open(name);
            } catch (IOException e) {
                firstException = e;
            }
            boolean altWorked = false;
            if (stream == null && altName != null) {
                try {
                    stream = assets.open(altName);
                    altWorked = true;
                } catch (IOException ignored) {}
            }
            if (stream == null) {
                throw firstException;
            }
            if (altWorked) {
                // If the alternative worked, assume we want to access via that file from now
                // onwards, and don't attempt to open the original again if we need to reopen
                // this file.
                name = altName;
                altName = null;
            }
            position = 0;
        }

        /**
         * The field is cleared only when close succeeds; if close throws, the old stream reference
         * stays in place.
         */
        public void close() {
            try {
                stream.close();
                stream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Counts the remaining bytes in 1 MiB skips, starting from the current position, until a
         * skip returns 0 or fails. For a 2.5 MiB asset opened fresh, the skips return 1048576,
         * 1048576, 524288 and then 0, so length becomes 2621440. The stream is left at the end, so
         * the next read reopens it.
         */
        public void determineLength(AssetManager assets) {
            long sz;
            do {
                try {
                    sz = stream.skip(1024*1024);
                } catch (IOException e) {
                    e.printStackTrace();
                    error = true;
                    sz = 0;
                }
                if (sz > 0) {
                    position += sz;
                }
            } while (sz > 0);
            // After a skip failure, length is the position reached so far and the error flag is
            // set.
            length = position;
        }

        /**
         * Fills at most one buffer with a single read call and returns the byte count. It returns
         * 0 at end of stream, on an I/O error, or when skipping stops before the offset. For
         * example, at position 100 a request for offset 50 reopens the stream (position 0), skips
         * 50, then reads.
         */
        public int read(AssetManager assets, long offset, byte[] buffer) {
            try {
                if (offset < position) {
                    reopen(assets);
                }
                if (offset > position) {
                    long sz;
                    do {
                        try {
                            // Skips the remaining distance; the loop ends once position equals
                            // offset (a skip of 0 returns 0) or when the stream ends early.
                            sz = stream.skip(offset-position);
                        } catch (IOException e) {
                            e.printStackTrace();
                            error = true;
                            sz = 0;
                        }
                        position += sz;
                    } while (sz > 0);
                }
                if (offset == position) {
                    int bytesRead = stream.read(buffer, 0, buffer.length);
                    if (bytesRead > 0) {
                        position += bytesRead;
                        return bytesRead;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                error = true;
            }
            return 0;
        }
    }

    public final AssetManager mAssets;
    public final java.io.File mDocStorePath;
    public final java.io.File mExAssetPath;

    /**
     * If the external files directory or its parent is null, the NullPointerException is caught
     * and that path stays null. Every method below checks for this.
     */
    public ResourceAccess(final Context context) {
        mAssets = context.getAssets();
        java.io.File extFileDir = context.getExternalFilesDir(null);
        java.io.File docStorePath = null;
        try {
            docStorePath = new java.io.File(extFileDir.getPath(), "docstore");
        } catch (NullPointerException ignored) {}
        mDocStorePath = docStorePath;

        java.io.File exAssetPath = null;
        try {
            // A files directory such as .../data/app.id/files gives
            // .../data/app.id.exassets/files, a sibling of the package directory with the same
            // leaf name.
            exAssetPath = new java.io.File(
                    new java.io.File(
                            extFileDir.getParentFile().getParentFile(),
                            extFileDir.getParentFile().getName() + ".exassets"),
                    extFileDir.getName());
        } catch (NullPointerException ignored) {}
        mExAssetPath = exAssetPath;
    }

    @Keep
    void close(Object o) {
        if (o instanceof File) {
            File f = (File) o;
            f.close();
        }
    }

    @Keep
    int error(Object o) {
        if (o instanceof File) {
            return ((File) o).error ? 1 : 0;
        }
        return 0;
    }

    /**
     * Returns -1 for non-File handles. Otherwise it measures once and then returns the cached
     * value.
     */
    @Keep
    long length(Object o) {
        if (o instanceof File) {
            File f = (File) o;
            if (f.length < 0) {
                f.determineLength(mAssets);
            }
            return f.length;
        }
        return -1;
    }

    @Keep
    Object openForRead(String filename, boolean optional) {
        String altName = null;
        if (filename.endsWith(".zip")) {
            altName = filename + ".ogg";
        }
        File f = null;
        try {
            f = new File(mAssets, filename, altName);
        } catch (IOException e) {
            if (!optional) {
                Log.w("FatApps", "Failed to open file " + filename + (altName == null ? "" : (" | " + altName)) + " for read");
            }
        }
        return f;
    }

    @Keep
    int read(Object o, long offset, byte[] buffer) {
        if (o instanceof File) {
            File f = (File) o;
            return f.read(mAssets, offset, buffer);
        }
        return 0;
    }

    @SuppressWarnings("unused")
    @Keep
    void release() {

    }

    @Keep
    String getDocStorePath() {
        return mDocStorePath != null ? mDocStorePath.getAbsolutePath() : null;
    }

    @Keep
    long getFreeSpace() {
        // Reports 0 when the doc store cannot be used.
        return haveDocStore() ? mDocStorePath.getFreeSpace() : 0;
    }

    @Keep
    boolean haveDocStore() {
        // External storage must be mounted. mkdirs creates the directory if needed, and because
        // mkdirs returns false for a directory that already exists, isDirectory covers that case.
        if (mDocStorePath != null) {
            String state = Environment.getExternalStorageState();
            return state != null && Environment.MEDIA_MOUNTED.equals(state) &&
                    (mDocStorePath.mkdirs() || mDocStorePath.isDirectory());
        }
        return false;
    }

    @Keep
    boolean haveExAssets() {
        // Unlike haveDocStore, this only checks that the path exists and does not create it.
        if (mExAssetPath != null) {
            String state = Environment.getExternalStorageState();
            if (state != null && Environment.MEDIA_MOUNTED.equals(state)) {
                return mExAssetPath.exists();
            }
        }
        return false;
    }

    @Keep
    String getExAssetPath() {
        return mExAssetPath != null ? mExAssetPath.getAbsolutePath() : null;
    }

    @Keep
    void requireDocStore() {
        // The dialog is posted to Lifecycle.gHandler rather than shown here. This method returns
        // right away and gives the caller no status.
        if (!haveDocStore()) {
            Lifecycle.gHandler.post(FatAppAlerts::showDocStoreErrorDialog);

        }
    }
}
