/*
 * Extracts a zip archive into a target directory and removes that directory again if extraction
 * fails. doUnzip opens the streams, creates the directory if needed and delegates to unzip, which
 * walks the entries in stream order, resolves each name through formalizeFileName and copies file
 * data in 4096-byte chunks. unzip enforces two archive-wide limits, an entry count and a
 * cumulative byte total, by throwing IOException, which doUnzip turns into cleanup and a null
 * result. deleteFile is the recursive removal used for that cleanup.
 */
package com.huawei.qgbase.util;

import android.text.TextUtils;

import com.huawei.qgbase.log.QGLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unzip files
 */
public class UnzipUtils {
    private static final int BUFFER = 4096;
    /**
     * Byte cap of 209,715,200 (200 MiB) applied to the sum of all entries, not to each entry on
     * its own.
     */
    private static final int TOO_BIG = 200 * 1024 * 1024;
    /**
     * Entry cap of 8192; extraction fails once the 8193rd entry has been processed.
     */
    private static final int TOO_MANY = 8 * 1024;

    private static final String TAG = "UnzipsUtils";

    /**
     * delete file
     * @param file File
     * @return boolean
     */
    public static boolean deleteFile(File file) {
        if (!file.exists()) {
            return true;
        } else if (file.isFile()) {
            if (file.delete()) {
                return true;
            }
            QGLog.e(TAG, "delete file error");
        } else if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null) {
                return false;
            }

            // Children are deleted depth-first and their results ignored; a child that stays
            // behind makes the delete of this directory fail, which then yields false.
            for (File f : files) {
                deleteFile(f);
            }

            if (file.delete()) {
                return true;
            }
            QGLog.e(TAG, "delete file dir error");
        } else {
            // The path exists but is neither a file nor a directory; it is left in place and
            // reported as success.
            QGLog.d(TAG, "Other cases.");
            return true;
        }

        return false;
    }

    /**
     * do unzip
     * @param zipFile File
     * @param unzippedPath String
     * @return direction
     */
    public static File doUnzip(File zipFile, String unzippedPath) {
        if (zipFile == null || TextUtils.isEmpty(unzippedPath)) {
            return null;
        }

        FileInputStream fis;
        ZipInputStream zis;
        try {
            fis = new FileInputStream(zipFile);
            zis = new ZipInputStream(fis);
        } catch (Exception e) {
            QGLog.e(TAG, "open file input stream failed.");
            return null;
        }
        File unzippedFile = new File(unzippedPath);
        if (!unzippedFile.exists()) {
            QGLog.i(TAG, "unzippedFile not exists");
            // mkdirs also creates any missing parent directories.
            boolean mkdir = unzippedFile.mkdirs();
            if (!mkdir) {
                QGLog.w(TAG, "unzippedFile mkdir failed.");
                HashUtils.closeStream(zis);
                return null;
            }
        }

        try {
            unzip(zis, unzippedPath);
        } catch (IOException e) {
            QGLog.e(TAG, "unzip failed.");
            // Deletes the whole target directory, including files it held before this call, so
            // partial output is not left behind.
            deleteFile(unzippedFile);
            return null;
        } finally {
            HashUtils.closeStream(zis);
            HashUtils.closeStream(fis);
        }
        return unzippedFile;
    }

    /**
     * do unzip
     * @param zipFilePath String
     * @param unzippedPath String
     * @return file
     */
    public static File doUnzip(String zipFilePath, String unzippedPath) {
        // Only the path string is checked here; a missing file is caught later when the stream is
        // opened, which also returns null.
        if (zipFilePath == null || TextUtils.isEmpty(unzippedPath)) {
            return null;
        }

        File zipFile = new File(zipFilePath);
        return doUnzip(zipFile, unzippedPath);
    }

    /**
     * Return the formal name if it is safe,
     * else throw exception.
     */
    private static String formalizeFileName(String inputName, String parentPath) throws IOException {
        File file = new File(parentPath, inputName);
        String formalPath = file.getCanonicalPath();
        File parent = new File(parentPath);

        String parentFormalPath = parent.getCanonicalPath();
        // Comparing canonical paths with a trailing separator rejects names that leave the target:
        // with parent /data/out, entry ../x resolves to /data/x and lacks the /data/out/ prefix;
        // the separator also stops /data/out2/a from matching, and a name resolving to the
        // directory itself is rejected too.
        if (!formalPath.startsWith(parentFormalPath + File.separator)) {
            throw new IOException("file path invalid.");
        }
        return formalPath;
    }


    /**
     * Unzip
     * @param zis ZipInputStream
     * @param unzippedPath String
     * @throws IOException IOException
     */
    private static void unzip(ZipInputStream zis, String unzippedPath) throws IOException {
        File file;
        ZipEntry zipEntry;
        int entryCount = 0;
        int total = 0;
        byte[] bufArray = new byte[BUFFER];

        while ((zipEntry = zis.getNextEntry()) != null) {
            String entryName = formalizeFileName(zipEntry.getName(), unzippedPath);
            file = new File(entryName);
            if (!zipEntry.isDirectory()) {
                FileUtils.createFileIfNeed(file, false);
                BufferedOutputStream dest = null;
                try {
                    dest = new BufferedOutputStream(new FileOutputStream(entryName), BUFFER);
                    int count;
                    // total is checked before each read, so the last chunk can push it up to one
                    // buffer past TOO_BIG; the check after closeEntry then throws.
                    while (total <= TOO_BIG
                            && (count = zis.read(bufArray, 0, BUFFER)) != -1) {
                        dest.write(bufArray, 0, count);
                        total += count;
                    }
                    dest.flush();
                } finally {
                    HashUtils.closeStream(dest);
                }
            } else {
                FileUtils.createFileIfNeed(file, true);
            }

            zis.closeEntry();
            entryCount++;
            if (entryCount > TOO_MANY) {
                throw new IOException("Too many files to unzip.");
            }
            if (total > TOO_BIG) {
                throw new IOException("File being unzipped is too big.");
            }
        }
        QGLog.i(TAG, "end unzip");
    }
}
