package com.talrino.mobile.olivegarden.network.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A mobile-pay code that failed, stored with Room: how many times in a row it failed and when it
 * last failed (epoch milliseconds). MobilePayUtils locks the code once errorCount reaches the
 * site's attempt threshold and drops entries older than a day.
 */
@Entity
public class BlockedPaymentCode {

    /** The payment code. */
    @PrimaryKey
    @NonNull
    public String code = "";

    /** Failures counted so far. */
    public int errorCount;

    /** Time of the last failure, epoch milliseconds. */
    public long errorTime;
}
