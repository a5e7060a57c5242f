package com.talrino.mobile.olivegarden.utils;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.talrino.mobile.olivegarden.network.model.BlockedPaymentCode;

/**
 * The app's local Room database. It holds the failed mobile-pay codes (see
 * {@link MobilePayUtils}), opened as "blocked-payment-code".
 */
@Database(entities = {BlockedPaymentCode.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    /**
     * Access to the failed mobile-pay codes.
     */
    public abstract BlockedPaymentCodeDAO blockedPaymentCodeDAO();
}
