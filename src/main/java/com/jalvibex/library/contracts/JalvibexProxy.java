/*
 * Declares the callbacks a host implements to receive logged network events and video frames,
 * either as a GL texture handle or as a raw pixel buffer.
 */
package com.jalvibex.library.contracts;

import androidx.annotation.Keep;

import com.jalvibex.library.exchange.ExchangeNetworkEvent;

import java.nio.ByteBuffer;

@Keep
public interface JalvibexProxy {
    void logNetworkEvent(ExchangeNetworkEvent networkEvent);

    void onNewFrame(long nanoTime, int width, int height, long textureId, boolean flipped);

    void onNewFrame(ByteBuffer byteBuffer, int width, int height, int pixelStride, long timestamp);

    /**
     * Callers can check this before producing a GL frame.
     */
    boolean isReadyForNewGlFrame();

    void onNewFrame();
}
