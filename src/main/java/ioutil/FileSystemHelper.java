package ioutil;

import java.io.File;

/**
 * Deleting and measuring cache files and folders.
 */
public class FileSystemHelper {

    /** Deletes a file, or a folder with everything in it. */
    public static void delete(File file) {
        if (file == null) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** The bytes of all files in a folder and its subfolders (or of the one file). */
    public static long getFolderSize(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getFolderSize(child);
        }
        return size;
    }
}
