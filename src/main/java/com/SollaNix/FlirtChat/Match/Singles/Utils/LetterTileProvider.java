package com.SollaNix.FlirtChat.Match.Singles.Utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.SollaNix.FlirtChat.Match.Singles.R;

/**
 * Draws avatar bitmaps that share one Canvas, Paint and bounds Rect, so one instance must not draw
 * on two threads at once.
 */
public class LetterTileProvider {

    /**
     * Must not exceed the number of entries in R.array.letter_tile_colors, or pickColor reads past
     * the array.
     */
    private static final int NUM_OF_TILE_COLORS = 8;
    private final Rect mBounds;
    private final Canvas mCanvas;
    private final TextPaint mPaint;
    private final int mTileLetterFontSize;
    private final TypedArray mColors;
    private final String[] mFirstChar;
    private final Bitmap mDefaultBitmap;
    private final Context mContext;

    public LetterTileProvider(Context context) {
        final Resources res = context.getResources();
        mContext = context;

        mPaint = new TextPaint();
        mPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        mPaint.setColor(Color.WHITE);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setAntiAlias(true);

        mBounds = new Rect();
        mCanvas = new Canvas();
        // One-element buffer reused on every call, holding the upper-cased text to draw.
        mFirstChar = new String[1];
        mColors = res.obtainTypedArray(R.array.letter_tile_colors);
        mTileLetterFontSize = res.getDimensionPixelSize(R.dimen._16sdp);

        mDefaultBitmap = BitmapFactory.decodeResource(res, R.drawable.user_thumb);

    }

    /**
     * @param displayName is used to define the text in the tile.
     * @param key is used to pick the color of the tile.
     */
    public Bitmap getLetterTile(String displayName, String key, int width, int height) {
        // Both branches below draw the whole string; text longer than the tile is clipped, not
        // scaled.
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mCanvas.setBitmap(bitmap);

        final int color = pickColor(key);
        mCanvas.drawColor(color);

        if (displayName.length() == 1) {
            mFirstChar[0] = displayName.toUpperCase();
            //calculate font size
            mPaint.setTextSize(mTileLetterFontSize);
            mPaint.getTextBounds(mFirstChar[0], 0, displayName.length(), mBounds);
            // The baseline is dropped by half the text height so glyphs look vertically centred,
            // e.g. a 20px-high letter on a 100px tile gets y = 60.
            mCanvas.drawText(mFirstChar[0], 0, displayName.length(), width / 2, height / 2 + (mBounds.bottom - mBounds.top) / 2, mPaint);
        } else {
            mFirstChar[0] = displayName.toUpperCase();
            //calculate font size
            mPaint.setTextSize(mTileLetterFontSize);
            mPaint.getTextBounds(mFirstChar[0], 0, displayName.length(), mBounds);
            mCanvas.drawText(mFirstChar[0], 0, displayName.length(), width / 2, height / 2 + (mBounds.bottom - mBounds.top) / 2, mPaint);
        }

        return bitmap;
    }
    @SuppressLint("ResourceAsColor")
    public Bitmap getLetterOnly(String letter, int fontSize, int width, int height) {
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mCanvas.setBitmap(bitmap);

        mFirstChar[0] = letter.toUpperCase();
        //calculate font size
        mPaint.setTextSize(fontSize);
        // Draws with the shared paint in black, then gives it back its white for getLetterTile.
        mPaint.setColor(mContext.getResources().getColor(R.color.colorBlack));
        mPaint.getTextBounds(mFirstChar[0], 0, letter.length(), mBounds);
        mCanvas.drawText(mFirstChar[0], 0, letter.length(), width / 2, height / 2 + (mBounds.bottom - mBounds.top) / 2, mPaint);
        mPaint.setColor(Color.WHITE);
        return bitmap;
    }

    public Bitmap getImageTile(String key, int width, int height) {
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mCanvas.setBitmap(bitmap);

        final int color = pickColor(key);
        mCanvas.drawColor(color);

        // Centres the placeholder image; if it is larger than the tile the offsets go negative and
        // the edges are cropped.
        mCanvas.drawBitmap(mDefaultBitmap,
                (mCanvas.getWidth() - mDefaultBitmap.getWidth()) / 2,
                (mCanvas.getHeight() - mDefaultBitmap.getHeight()) / 2,
                null);
        return bitmap;
    }

    public Bitmap getImageTile(int width, int height, int color, Bitmap tempBitmap) {
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mCanvas.setBitmap(bitmap);

        mCanvas.drawColor(color);

        mCanvas.drawBitmap(tempBitmap,
                (mCanvas.getWidth() - tempBitmap.getWidth()) / 2,
                (mCanvas.getHeight() - tempBitmap.getHeight()) / 2,
                null);
        return bitmap;
    }

    /**
     * @param key The key used to generate the tile color
     * @return A new or previously chosen color used as the tile background color
     */
    private int pickColor(String key) {
        // String.hashCode() is not supposed to change across java versions, so
        // this should guarantee the same key always maps to the same color
        final int color = Math.abs(key.hashCode()) % NUM_OF_TILE_COLORS;
        // Math.abs(Integer.MIN_VALUE) stays negative, so a key hashing to it gives a negative
        // index; black is the default colour returned when the entry is not a colour.
        return mColors.getColor(color, Color.BLACK);

    }

    /**
     * @param c the character.
     * @return if the passed character is an alphabet in English.
     */
    public static boolean isEnglishLetterOrDigit(char c) {
        // Digits return false despite the method name.
        return 'A' <= c && c <= 'Z' || 'a' <= c && c <= 'z';
    }

}
