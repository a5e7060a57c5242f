package org.apache.commonscopy.io;

/**
 * File-name helpers bundled (under their own package) with the reporting library. Paths use '/'.
 */
public final class FilenameUtils {

    private FilenameUtils() {
    }

    /**
     * Joins a base path and a name: an absolute name is returned as it is, otherwise the name is
     * appended to the base with one '/' between ("/d/u1" + "v1.mp4" gives "/d/u1/v1.mp4").
     * Returns null when the name is null, or the base is null and the name relative.
     */
    public static String concat(String basePath, String fullFilenameToAdd) {
        if (fullFilenameToAdd == null) {
            return null;
        }
        if (fullFilenameToAdd.startsWith("/")) {
            return fullFilenameToAdd;
        }
        if (basePath == null) {
            return null;
        }
        if (basePath.isEmpty()) {
            return fullFilenameToAdd;
        }
        return basePath.endsWith("/") ? basePath + fullFilenameToAdd : basePath + "/" + fullFilenameToAdd;
    }

    /** The last part of a path (after the last '/' or '\'); null for null. */
    public static String getName(String fileName) {
        if (fileName == null) {
            return null;
        }
        int index = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
        return fileName.substring(index + 1);
    }
}
