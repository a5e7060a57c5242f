package org.apache.commonscopy.io;

import java.io.File;
import java.io.IOException;

/**
 * File helpers bundled (under their own package) with the reporting library.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Deletes a directory with everything in it. A missing directory is left alone.
     *
     * @throws IOException when the path is not a directory or something cannot be deleted
     */
    public static void deleteDirectory(File directory) throws IOException {
        if (!directory.exists()) {
            return;
        }
        if (!directory.isDirectory()) {
            throw new IOException(directory + " is not a directory");
        }
        File[] children = directory.listFiles();
        if (children == null) {
            throw new IOException("Cannot list " + directory);
        }
        for (File child : children) {
            // A symbolic link is removed itself, never followed.
            if (child.isDirectory() && !isSymlink(child)) {
                deleteDirectory(child);
            } else if (!child.delete() && child.exists()) {
                throw new IOException("Cannot delete " + child);
            }
        }
        if (!directory.delete()) {
            throw new IOException("Cannot delete " + directory);
        }
    }

    private static boolean isSymlink(File file) {
        return java.nio.file.Files.isSymbolicLink(file.toPath());
    }
}
