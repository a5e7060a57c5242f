package com.jalvibex.library.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * File helpers used on the report data folders.
 */
public final class FastFileUtils {

    /** Outcome of {@link #createFolders}. */
    public enum CreateFolderResult {
        /** The folder was made. */
        Success,
        /** The folder was already there. */
        FileExists,
        /** The folder could not be made (or the path is a file). */
        Failed
    }

    private FastFileUtils() {
    }

    /**
     * Makes a folder with its missing parents.
     *
     * @param path      folder to make
     * @param recreate  true to delete an existing folder first, so it starts empty
     */
    public static CreateFolderResult createFolders(String path, boolean recreate) {
        if (path == null) {
            return CreateFolderResult.Failed;
        }
        File folder = new File(path);
        if (folder.exists()) {
            if (!folder.isDirectory()) {
                return CreateFolderResult.Failed;
            }
            if (!recreate) {
                return CreateFolderResult.FileExists;
            }
            try {
                org.apache.commonscopy.io.FileUtils.deleteDirectory(folder);
            } catch (IOException e) {
                return CreateFolderResult.Failed;
            }
        }
        return folder.mkdirs() || folder.isDirectory() ? CreateFolderResult.Success : CreateFolderResult.Failed;
    }

    /** Copies a file, replacing the target. */
    public static void copyFile(File source, File target) throws IOException {
        try (FileChannel in = new FileInputStream(source).getChannel();
             FileChannel out = new FileOutputStream(target).getChannel()) {
            long size = in.size();
            long done = 0;
            while (done < size) {
                done += in.transferTo(done, size - done, out);
            }
        }
    }
}
