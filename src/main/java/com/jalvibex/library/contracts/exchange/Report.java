/*
 * Serializable issue report contract: id and type are read-only here, while severity, summary and
 * description are editable. It also carries labels, attachments, free-form attributes, a
 * screenshot and a video export.
 */
package com.jalvibex.library.contracts.exchange;

import android.graphics.Bitmap;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalvibex.library.data.IssueSeverity;
import com.jalvibex.library.data.IssueType;
import com.jalvibex.library.s_2;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

@Keep
public interface Report extends Serializable {
    /**
     * Unlike most fields here, id and type have no setters in this interface.
     */
    String getId();

    IssueType getType();

    IssueSeverity getSeverity();
    void setSeverity(IssueSeverity severity);

    String getSummary();
    void setSummary(String summary);

    String getDescription();
    void setDescription(String description);

    List<String> getLabels();
    void addLabel(String label);
    void clearLabels();

    List<Attachment> getAttachments();
    /**
     * The creation methods return the new Attachment so the caller can then set its name, file
     * name or MIME type.
     */
    Attachment createAndAddAttachment(String attachmentName);
    Attachment createAndAddAttachment(byte[] dataBytes);
    Attachment createAndAddAttachmentFromFile(String dataFilePath);
    void addCustomAttachment(Attachment attachment);
    void clearAttachments();

    void setAttribute(String name, Object value);
    void removeAttribute(String name);
    Map<String, Object> getAttributes();
    void clearAllAttribute();


    /**
     * fileName may be null; the outcome goes to the callback.
     */
    void exportVideo(@Nullable String fileName, @NonNull s_2 callback);

    void setScreenshot(@NonNull Bitmap screenshot);
    Bitmap getScreenshot();
    boolean isScreenshotChanged();
}
