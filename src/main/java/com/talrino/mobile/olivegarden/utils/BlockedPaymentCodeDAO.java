package com.talrino.mobile.olivegarden.utils;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.talrino.mobile.olivegarden.network.model.BlockedPaymentCode;

/**
 * Room access to the mobile-pay codes that failed, used to lock a code after repeated failures.
 */
@Dao
public interface BlockedPaymentCodeDAO {

    /**
     * The stored entry for a payment code, or null when the code never failed (or has expired).
     */
    @Query("SELECT * FROM BlockedPaymentCode WHERE code = :code LIMIT 1")
    BlockedPaymentCode loadByCode(String code);

    /**
     * Stores a first failure; a code already stored is replaced.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(BlockedPaymentCode blockedPaymentCode);

    /**
     * Writes back the count and time of a code already stored.
     */
    @Update
    void update(BlockedPaymentCode blockedPaymentCode);

    /**
     * Removes every code whose last failure is older than the cut-off (epoch millis).
     */
    @Query("DELETE FROM BlockedPaymentCode WHERE errorTime < :cutoffMillis")
    void deleteExpiredCode(long cutoffMillis);
}
