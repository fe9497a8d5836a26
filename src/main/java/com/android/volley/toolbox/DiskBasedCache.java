/*
 * Keeps HTTP cache entries on disk, one file per key under a root directory, with an in-memory map
 * from key to file size that drives least-recently-used eviction. A new instance starts with an
 * empty map, so initialize must run before lookups, because get returns null for any key the map
 * does not hold. put prunes, writes a header and the body, then records the file's length; get
 * reads the same fields back in the same order, so the two must change together. Each public
 * method that touches the map is synchronized, and switchCache resets the map and rereads a new
 * root.
 */
package com.android.volley.toolbox;

import com.android.volley.Cache;
import com.android.volley.VolleyLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Cache that keeps each entry in its own file under a root directory, dropping the least recently
 * used entries when the total size passes a limit. Project copy replacing the served Volley class;
 * it adds switchCache to move the cache to another root directory.
 */
public class DiskBasedCache implements Cache {

    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes.
     */
    private static final int DEFAULT_MAX_SIZE = 5 * 1024 * 1024;

    /** Marks a file written by this class. */
    private static final int MAGIC = 0x43414348;

    /** After a prune the cache fills at most this share of the limit. */
    private static final float PRUNE_TARGET = 0.9f;

    /**
     * Not final, so that switchCache can repoint it; getFileForKey always resolves names against
     * the current value.
     */
    private File mRootDirectory;

    private final int mMaxSizeInBytes;

    /** File size of each cached key, least recently used first. */
    private final LinkedHashMap<String, Long> mSizes = new LinkedHashMap<String, Long>(16, 0.75f,
            true);

    /**
     * Sum of the sizes in mSizes; track, untrack, prune and clear each adjust it together with the
     * map.
     */
    private long mTotalSize;

    /**
     * Neither constructor touches the disk; entries already on disk stay unknown until initialize
     * reads them.
     */
    public DiskBasedCache(File rootDirectory, int maxSizeInBytes) {
        mRootDirectory = rootDirectory;
        mMaxSizeInBytes = maxSizeInBytes;
    }

    public DiskBasedCache(File rootDirectory) {
        this(rootDirectory, DEFAULT_MAX_SIZE);
    }

    /**
     * Uses rootDirectory from now on: the entries under the old root are forgotten and those
     * already under the new one are read in.
     */
    public synchronized void switchCache(File rootDirectory) {
        // Clearing before initialize keeps sizes from the old root out of the total; the old
        // root's files are left on disk.
        mRootDirectory = rootDirectory;
        mSizes.clear();
        mTotalSize = 0;
        initialize();
    }

    /**
     * Reads the key of every file under the root, so the cache knows what it holds. Files that
     * cannot be read are deleted.
     */
    @Override
    public synchronized void initialize() {
        // A missing root is created and left empty, so nothing gets tracked.
        if (!mRootDirectory.exists()) {
            if (!mRootDirectory.mkdirs()) {
                VolleyLog.e("Unable to create cache dir %s", mRootDirectory.getAbsolutePath());
            }
            return;
        }
        // listFiles returns null when the root is not a directory or cannot be read.
        File[] files = mRootDirectory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            DataInputStream in = null;
            try {
                in = open(file);
                // Only the magic number and key are read, so startup cost does not grow with body
                // size; the full file length, header included, is what counts toward the limit.
                String key = readHeaderKey(in);
                track(key, file.length());
            } catch (IOException e) {
                // Any file whose magic number does not match, or whose key is null, ends up here
                // and is removed.
                file.delete();
            } finally {
                closeQuietly(in);
            }
        }
    }

    @Override
    public synchronized Entry get(String key) {
        // mSizes is access-ordered, so this lookup also marks the key as most recently used and
        // moves it away from the next prune.
        if (mSizes.get(key) == null) {
            return null;
        }
        File file = getFileForKey(key);
        DataInputStream in = null;
        try {
            in = open(file);
            if (!key.equals(readHeaderKey(in))) {
                // Another key with the same file name has overwritten it.
                return null;
            }
            Entry entry = new Entry();
            // Fields are read in exactly the order put writes them.
            entry.etag = readString(in);
            entry.serverDate = in.readLong();
            entry.lastModified = in.readLong();
            entry.ttl = in.readLong();
            entry.softTtl = in.readLong();
            int headerCount = in.readInt();
            Map<String, String> headers = new HashMap<String, String>();
            for (int i = 0; i < headerCount; i++) {
                headers.put(readString(in), readString(in));
            }
            entry.responseHeaders = headers;
            // The body length comes from the file; if the file is shorter, readFully throws an
            // EOFException, which lands in the catch below.
            entry.data = new byte[in.readInt()];
            in.readFully(entry.data);
            return entry;
        } catch (IOException e) {
            VolleyLog.d("Cache read failed for %s: %s", file.getAbsolutePath(), e);
            // A damaged file is deleted and untracked, so later calls do not try it again.
            remove(key);
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    @Override
    public synchronized void put(String key, Entry entry) {
        // Only the body length is asked for here; the header bytes are counted once track records
        // the finished file's length.
        prune(entry.data.length);
        File file = getFileForKey(key);
        DataOutputStream out = null;
        try {
            // The directory may have been deleted from outside, e.g. when the user cleared caches.
            if (!mRootDirectory.exists()) {
                mRootDirectory.mkdirs();
            }
            // Opening the stream truncates any file already under this name.
            out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
            out.writeInt(MAGIC);
            writeString(out, key);
            writeString(out, entry.etag);
            out.writeLong(entry.serverDate);
            out.writeLong(entry.lastModified);
            out.writeLong(entry.ttl);
            out.writeLong(entry.softTtl);
            Map<String, String> headers = entry.responseHeaders;
            out.writeInt(headers == null ? 0 : headers.size());
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    writeString(out, header.getKey());
                    writeString(out, header.getValue());
                }
            }
            out.writeInt(entry.data.length);
            out.write(entry.data);
            // Closing flushes the buffer before file.length is read; out is then nulled so the
            // catch does not close it a second time.
            out.close();
            out = null;
            // track first untracks the key, so overwriting an entry replaces its old size instead
            // of adding to it.
            track(key, file.length());
        } catch (IOException e) {
            VolleyLog.d("Cache write failed for %s: %s", file.getAbsolutePath(), e);
            closeQuietly(out);
            file.delete();
            // Drops the key from the map, since the file that backed it is gone.
            untrack(key);
        }
    }

    @Override
    public synchronized void invalidate(String key, boolean fullExpire) {
        // get and put lock the same object, so these nested calls re-enter the lock; the whole
        // entry is rewritten with its expiry times zeroed.
        Entry entry = get(key);
        if (entry != null) {
            entry.softTtl = 0;
            if (fullExpire) {
                entry.ttl = 0;
            }
            put(key, entry);
        }
    }

    @Override
    public synchronized void remove(String key) {
        // Neither the delete nor the untrack fails when the key was never stored.
        getFileForKey(key).delete();
        untrack(key);
    }

    @Override
    public synchronized void clear() {
        // Only files directly under the root are deleted.
        File[] files = mRootDirectory.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        mSizes.clear();
        mTotalSize = 0;
    }

    public File getFileForKey(String key) {
        // Two keys that give the same name share one file; get notices this by comparing the
        // stored key.
        return new File(mRootDirectory, fileName(key));
    }

    /**
     * Drops least recently used entries until neededSpace more bytes fit under the limit.
     */
    private void prune(int neededSpace) {
        // Example with the default limit of 5,242,880 bytes: a total of 5,000,000 plus 300,000
        // needed reaches the limit, so pruning starts.
        if (mTotalSize + neededSpace < mMaxSizeInBytes) {
            return;
        }
        Iterator<Map.Entry<String, Long>> iterator = mSizes.entrySet().iterator();
        // Pruning goes below 90% of the limit rather than just under it, so the next few puts do
        // not each prune; in the example, entries go until the total is under 4,718,592 minus
        // 300,000, i.e. 4,418,592 bytes.
        while (iterator.hasNext() && mTotalSize + neededSpace >= mMaxSizeInBytes * PRUNE_TARGET) {
            Map.Entry<String, Long> eldest = iterator.next();
            // The iterator starts at the least recently used key because the map is
            // access-ordered.
            getFileForKey(eldest.getKey()).delete();
            mTotalSize -= eldest.getValue();
            iterator.remove();
        }
    }

    private void track(String key, long size) {
        // Removing first keeps mTotalSize from counting an overwritten key twice.
        untrack(key);
        mSizes.put(key, size);
        mTotalSize += size;
    }

    private void untrack(String key) {
        Long old = mSizes.remove(key);
        if (old != null) {
            mTotalSize -= old;
        }
    }

    private static DataInputStream open(File file) throws IOException {
        return new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
    }

    private static String readHeaderKey(DataInputStream in) throws IOException {
        // The magic number tells this class's files apart from anything else in the directory.
        if (in.readInt() != MAGIC) {
            throw new IOException("Not a cache file");
        }
        String key = readString(in);
        // A stored length of -1 reads back as null, which put never writes as a key.
        if (key == null) {
            throw new IOException("Cache file without key");
        }
        return key;
    }

    /** Strings are stored as a byte count (-1 for null) and UTF-8 bytes. */
    private static void writeString(DataOutputStream out, String value) throws IOException {
        if (value == null) {
            out.writeInt(-1);
        } else {
            // The count is in bytes, not characters: "é" writes a count of 2.
            byte[] bytes = value.getBytes("UTF-8");
            out.writeInt(bytes.length);
            out.write(bytes);
        }
    }

    private static String readString(DataInputStream in) throws IOException {
        int length = in.readInt();
        // Any negative count reads as null; a count of zero gives an empty string.
        if (length < 0) {
            return null;
        }
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        return new String(bytes, "UTF-8");
    }

    private static String fileName(String key) {
        try {
            // The name is the 32 lowercase hex digits of the MD5 digest of the key's UTF-8 bytes.
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(key.getBytes("UTF-8"));
            StringBuilder name = new StringBuilder();
            for (byte b : hash) {
                // Masking with 0xff turns a negative byte such as -1 into 255, written "ff"; %02x
                // pads small values, so 10 becomes "0a".
                name.append(String.format("%02x", b & 0xff));
            }
            return name.toString();
        } catch (NoSuchAlgorithmException e) {
            // Without MD5 the name is the key's hashCode in decimal, which can carry a minus sign.
            return String.valueOf(key.hashCode());
        } catch (IOException e) {
            // The same fallback is used if UTF-8 encoding fails.
            return String.valueOf(key.hashCode());
        }
    }

    private static void closeQuietly(Closeable closeable) {
        // Null is accepted because streams that failed to open arrive here still null.
        if (closeable != null) {
            try {
                // Close errors are ignored, since by then the data has been read or the write has
                // already failed.
                closeable.close();
            } catch (IOException e) {
            }
        }
    }
}
