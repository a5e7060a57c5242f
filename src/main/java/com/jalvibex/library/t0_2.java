package com.jalvibex.library;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Short-named stroke drawn on a screenshot: its colour and its points, each as a fraction
 * (0..1) of the drawing's width and height, so a stroke keeps its place at any view size.
 * Both Parcelable and Serializable, since screens pass lists of strokes either way.
 */
public class t0_2 implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    private final int mColor;
    private float[] mPoints;
    private int mSize;

    public t0_2(int color) {
        mColor = color;
        mPoints = new float[32];
    }

    protected t0_2(Parcel in) {
        mColor = in.readInt();
        mPoints = in.createFloatArray();
        mSize = mPoints.length;
    }

    public int getColor() {
        return mColor;
    }

    /** Adds a point, as fractions of the width and height (kept within 0..1). */
    public void addPoint(float xFraction, float yFraction) {
        if (mSize + 2 > mPoints.length) {
            mPoints = Arrays.copyOf(mPoints, mPoints.length * 2);
        }
        mPoints[mSize++] = Math.max(0f, Math.min(1f, xFraction));
        mPoints[mSize++] = Math.max(0f, Math.min(1f, yFraction));
    }

    /** Number of points. */
    public int getPointCount() {
        return mSize / 2;
    }

    public float getX(int index) {
        return mPoints[index * 2];
    }

    public float getY(int index) {
        return mPoints[index * 2 + 1];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mColor);
        dest.writeFloatArray(Arrays.copyOf(mPoints, mSize));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<t0_2> CREATOR = new Creator<t0_2>() {
        @Override
        public t0_2 createFromParcel(Parcel in) {
            return new t0_2(in);
        }

        @Override
        public t0_2[] newArray(int size) {
            return new t0_2[size];
        }
    };
}
