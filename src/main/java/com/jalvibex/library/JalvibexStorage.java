package com.jalvibex.library;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jalvibex.library.contracts.common.CryptoProvider;
import com.jalvibex.library.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collection;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Files of the reporting library under one root folder: one data folder per report (by UUID)
 * holding its screenshots (PNG), linked video pieces and crash dumps. Screenshots of an encrypted
 * report are sealed with AES-GCM under the key the host's {@link CryptoProvider} gives for the
 * report's session id; the dead-end session's data is never written.
 */
public class JalvibexStorage {

    private static final String TAG = "JalvibexStorage";
    private static final String REPORTS_FOLDER = "reports";
    private static final String GENERATION_FILE = "generation";
    private static final String SCREENSHOT_FILE = "screenshot.png";
    private static final String ANNOTATED_SCREENSHOT_FILE = "annotated_screenshot.png";
    private static final String AES_GCM = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    private final File mRoot;
    private final int mGeneration;

    /** Opens the storage and starts a new generation (one per launch, counted on disk). */
    public JalvibexStorage(File root) {
        mRoot = root;
        mRoot.mkdirs();
        mGeneration = nextGeneration();
    }

    /** Data folder of a report. */
    public String getDataPath(String uuid) {
        return new File(new File(mRoot, REPORTS_FOLDER), uuid).getPath();
    }

    /** Number of this launch's generation of recorded data (1 for the first launch). */
    public int getGeneration() {
        return mGeneration;
    }

    /**
     * Puts the files into a folder under their own names: a hard link where the file system
     * allows it, otherwise a copy. Missing files are skipped.
     *
     * @param replaceExisting true to replace a file of the same name already in the folder
     */
    public void linkFiles(Collection<String> keys, String path, boolean replaceExisting) {
        File folder = new File(path);
        folder.mkdirs();
        for (String key : keys) {
            File source = new File(key);
            if (!source.isFile()) {
                Logger.warning(TAG, "file to link not found: " + key);
                continue;
            }
            File target = new File(folder, source.getName());
            try {
                if (target.exists()) {
                    if (!replaceExisting) {
                        continue;
                    }
                    Files.delete(target.toPath());
                }
                try {
                    Files.createLink(target.toPath(), source.toPath());
                } catch (IOException | UnsupportedOperationException linkFailed) {
                    Files.copy(source.toPath(), target.toPath());
                }
            } catch (IOException e) {
                Logger.error(TAG, "could not link " + key, e);
            }
        }
    }

    public void saveScreenshot(String uuid, Bitmap screenshot, String encryptionSessionId) {
        save(uuid, SCREENSHOT_FILE, screenshot, encryptionSessionId);
    }

    public void saveAnnotatedScreenshot(String uuid, Bitmap screenshot, String encryptionSessionId) {
        save(uuid, ANNOTATED_SCREENSHOT_FILE, screenshot, encryptionSessionId);
    }

    /** The stored screenshot of a report; null when there is none or it cannot be read. */
    public Bitmap loadScreenshot(String uuid, String encryptionSessionId) {
        return load(uuid, SCREENSHOT_FILE, encryptionSessionId);
    }

    public Bitmap loadAnnotatedScreenshot(String uuid, String encryptionSessionId) {
        return load(uuid, ANNOTATED_SCREENSHOT_FILE, encryptionSessionId);
    }

    /** Short name the library's screens use for {@link #loadScreenshot}. */
    public Bitmap f(String uuid, String encryptionSessionId) {
        return loadScreenshot(uuid, encryptionSessionId);
    }

    /** A null bitmap writes nothing. */
    private void save(String uuid, String fileName, Bitmap bitmap, String encryptionSessionId) {
        if (bitmap == null) {
            return;
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        byte[] data = png.toByteArray();
        try {
            if (!StringUtils.isNullOrEmpty(encryptionSessionId)) {
                data = seal(data, encryptionSessionId);
                if (data == null) {
                    return;
                }
            }
            File folder = new File(getDataPath(uuid));
            folder.mkdirs();
            try (OutputStream out = new FileOutputStream(new File(folder, fileName))) {
                out.write(data);
            }
        } catch (IOException | GeneralSecurityException e) {
            Logger.error(TAG, "could not save " + fileName + " of " + uuid, e);
        }
    }

    private Bitmap load(String uuid, String fileName, String encryptionSessionId) {
        File file = new File(getDataPath(uuid), fileName);
        if (!file.isFile()) {
            return null;
        }
        try {
            byte[] data = Files.readAllBytes(file.toPath());
            if (!StringUtils.isNullOrEmpty(encryptionSessionId)) {
                data = open(data, encryptionSessionId);
                if (data == null) {
                    return null;
                }
            }
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (IOException | GeneralSecurityException e) {
            Logger.error(TAG, "could not load " + fileName + " of " + uuid, e);
            return null;
        }
    }

    /** IV followed by the AES-GCM sealed data; null when the session has no usable key. */
    private byte[] seal(byte[] data, String sessionId) throws GeneralSecurityException {
        Key key = sessionKey(sessionId);
        if (key == null) {
            return null;
        }
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(AES_GCM);
        cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, iv));
        cipher.updateAAD(sessionId.getBytes(StandardCharsets.UTF_8));
        byte[] sealed = cipher.doFinal(data);
        byte[] result = Arrays.copyOf(iv, IV_LENGTH + sealed.length);
        System.arraycopy(sealed, 0, result, IV_LENGTH, sealed.length);
        return result;
    }

    private byte[] open(byte[] data, String sessionId) throws GeneralSecurityException {
        Key key = sessionKey(sessionId);
        if (key == null || data.length < IV_LENGTH) {
            return null;
        }
        Cipher cipher = Cipher.getInstance(AES_GCM);
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
        cipher.updateAAD(sessionId.getBytes(StandardCharsets.UTF_8));
        return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
    }

    /** The host's key for a session; null for the dead-end session or when there is none. */
    private Key sessionKey(String sessionId) {
        if (EncryptionSessions.getDeadEndSessionId().equals(sessionId)) {
            return null;
        }
        CryptoProvider provider = Jalvibex.get().getCryptoProvider();
        Key key = provider != null ? provider.getKey(sessionId) : null;
        if (key == null) {
            Logger.warning(TAG, "no key for encryption session " + sessionId);
        }
        return key;
    }

    private int nextGeneration() {
        File file = new File(mRoot, GENERATION_FILE);
        int generation = 0;
        try {
            if (file.isFile()) {
                generation = Integer.parseInt(new String(Files.readAllBytes(file.toPath()),
                        StandardCharsets.UTF_8).trim());
            }
        } catch (IOException | NumberFormatException e) {
            Logger.warning(TAG, "generation file unreadable, starting again");
        }
        generation++;
        try {
            Files.write(file.toPath(), String.valueOf(generation).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Logger.error(TAG, "could not write the generation", e);
        }
        return generation;
    }
}
