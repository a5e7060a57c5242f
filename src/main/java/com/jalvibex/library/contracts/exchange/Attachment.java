/*
 * Serializable attachment description holding a name, file name and MIME type, with content
 * readable as a file path, bytes or string.
 */
package com.jalvibex.library.contracts.exchange;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public interface Attachment extends Serializable {
    String getFileName(String defaultFileName);

    /**
     * The setters return Attachment, so calls can be chained on one object.
     */
    Attachment setFileName(String fileName);

    String getName();

    Attachment setName(String attachmentName);

    Attachment setMimeType(String mimeType);

    String getMimeType();

    String getDataFilePath();

    byte[] getDataBytes();

    String getDataString();
}
