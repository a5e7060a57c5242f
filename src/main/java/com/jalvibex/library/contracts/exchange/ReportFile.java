/*
 * Serializable report-file descriptor with a file name, type string and attribute map.
 */
package com.jalvibex.library.contracts.exchange;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.Map;

@Keep
public interface ReportFile extends Serializable {
    String getFileName();
    Map<String, Object> getAttributes();
    String getType();
}
