/*
 * Wraps bitmap encoding in a Single, so the work runs only when it is subscribed and on the
 * subscriber's scheduler.
 */
package com.calvenia.uikit.util;

import android.graphics.Bitmap;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.io.ByteArrayOutputStream;

/**
 * Compresses a Bitmap in the given format and emits the encoded bytes.
 */
public final class BitmapCompressor implements SingleOnSubscribe<byte[]> {
    public final Bitmap.CompressFormat format;
    public final Bitmap bitmap;

    public BitmapCompressor(Bitmap.CompressFormat format, Bitmap bitmap) {
        this.format = format;
        this.bitmap = bitmap;
    }

    @Override
    public void subscribe(SingleEmitter<byte[]> e) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 80 out of 100 applies to lossy formats such as JPEG; PNG is lossless and ignores
        // it.
        bitmap.compress(format, 80, out);
        // The whole encoding is buffered in memory before it is emitted.
        e.onSuccess(out.toByteArray());
    }
}
