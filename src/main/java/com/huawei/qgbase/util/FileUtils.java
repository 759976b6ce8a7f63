/*
 * Checks a downloaded file against an expected SHA-256 hex string and an expected length, and
 * offers helpers to create, name, delete and search files. checkRpkHash takes the digest from
 * HashUtils.digestSha2 and hex-encodes it with Hex before comparing.
 */
package com.huawei.qgbase.util;

import com.huawei.qgbase.log.QGLog;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * File util.
 *
 */
public class FileUtils {
    private static final String TAG = "FileUtil";

    /**
     * checkRpkHash
     *
     * @param file file
     * @param fileHash fileHash
     * @return checkRpkHash
     */
    public static boolean checkRpkHash(File file, String fileHash) {
        // A null file always fails, while a null expected hash skips the check and passes.
        if (file == null) {
            return false;
        }
        if (fileHash == null) {
            return true;
        }
        byte[] hash = HashUtils.digestSha2(file);
        String hashString = Hex.encodeHexString(hash, true);
        // Compared without regard to case, so upper- or lower-case expected hex both match.
        if (!hashString.equalsIgnoreCase(fileHash)) {
            return false;
        }
        return true;
    }

    /**
     * checkRpkSize
     *
     * @param file file
     * @param fileSize fileSize
     * @return checkRpkSize
     */
    public static boolean checkRpkSize(File file, Long fileSize) {
        if (file == null){
            return false;
        }
        // 0 and -1 mean no expected size, so any length passes.
        if (fileSize == 0 || fileSize == -1) {
            return true;
        }
        if (file.length() != fileSize) {
            QGLog.e(TAG, "check rpk size failed. fileSize: " + file.length() + ", expected size: " + fileSize);
            return false;
        }
        return true;
    }

    /**
     * createFileIfNeed
     *
     * @param file file
     * @param isDir isDir
     * @throws IOException exception
     */
    public static void createFileIfNeed(File file, boolean isDir) throws IOException {
        // Does nothing when the path already exists, whatever its kind. The parent is created
        // first because mkdir and createNewFile do not create missing parents; a path with no
        // parent throws.
        if (!file.exists()) {
            File parentFile = file.getParentFile();
            if (parentFile == null || !(parentFile.exists() || parentFile.mkdirs())) {
                throw new IOException("create dir failed.");
            }

            if (isDir) {
                if (!file.mkdir()) {
                    throw new IOException("create dir failed.");
                }
            } else {
                if (!file.createNewFile()) {
                    throw new IOException("create file failed.");
                }
            }
        }
    }

    /**
     * createRandomFileInDir
     *
     * @param parentDirPath parentDirPath
     * @param fileSuffix fileSuffix
     * @return createRandomFileInDir
     */
    public static File createRandomFileInDir(String parentDirPath, String fileSuffix) {
        // A random UUID with its dashes removed gives 32 hex characters; a null suffix leaves no
        // extension. Only the File object is built; nothing is created on disk.
        String fileName = UUID.randomUUID().toString().replace("-", "");
        if (fileSuffix != null) {
            fileName = fileName + "." + fileSuffix;
        }
        return new File(parentDirPath, fileName);
    }

    /**
     * deleteFile
     *
     * @param file file
     * @return deleteFile
     */
    public static Boolean deleteFile(File file) {
        // False for null or missing files, otherwise whether the delete succeeded.
        return file != null && file.exists() && file.delete();
    }

    /**
     * searchFile
     *
     * @param dirFile dirFile
     * @param fileName fileName
     * @return searchFile
     * @throws IOException exception
     */
    public static String searchFile(File dirFile, String fileName) throws IOException {
        // Depth-first and case-insensitive; a match returns the canonical path of the directory
        // holding the entry, not of the entry. The name test runs before recursion, so a matching
        // subdirectory is reported through its parent.
        if (dirFile == null || !dirFile.isDirectory()) {
            return null;
        }
        File[] subFiles = dirFile.listFiles();
        if (subFiles == null) {
            return null;
        }
        for (File file : subFiles) {
            if (file.getName().equalsIgnoreCase(fileName)) {
                return dirFile.getCanonicalPath();
            }
            if (file.isDirectory()) {
                String foundPath = searchFile(file, fileName);
                if (foundPath != null) {
                    return foundPath;
                }
            }
        }
        return null;
    }


}
