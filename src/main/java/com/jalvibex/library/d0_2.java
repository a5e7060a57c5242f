package com.jalvibex.library;

import com.jalvibex.library.data.JalvibexAppearance;

/**
 * Short-named inner facade of the library used by its screens: the screens' colours and the
 * report storage.
 */
public final class d0_2 {

    private static final d0_2 sInstance = new d0_2();

    private final JalvibexAppearance mAppearance = new JalvibexAppearance();

    private d0_2() {
    }

    public static d0_2 t() {
        return sInstance;
    }

    /** The screens' colours (the host may set them; null keeps the default). */
    public JalvibexAppearance h() {
        return mAppearance;
    }

    /** The report storage. */
    public JalvibexStorage B() {
        return Jalvibex.get().getStorage();
    }
}
