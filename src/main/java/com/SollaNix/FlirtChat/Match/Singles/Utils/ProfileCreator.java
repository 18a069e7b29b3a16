/*
 * Builds a square avatar drawable from name parts. If the first non-empty part starts with a digit
 * or '+', it draws a coloured tile with the default user image. Otherwise it draws the initials of
 * one or two parts. colorUser becomes a string key whose hash picks the background colour, so the
 * same value always gives the same colour. It returns null when both parts are empty or an
 * exception occurs.
 */
package com.SollaNix.FlirtChat.Match.Singles.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class ProfileCreator {

    /**
     * This is the width and height in pixels of every tile produced here.
     */
    int tileSize = 100;
    /**
     * The provider is created lazily and reused only on the digit branch; the letter branch builds
     * a new one on each call.
     */
    LetterTileProvider tileProvider;

    public Drawable setProfileTile(String[] parts, int colorUser, Context context) {
        try {
            // With both parts empty this goes to the final return null; a null array or null
            // first part is caught and also gives null.
            if (parts[0].length() > 0 || parts.length >= 2 && parts[1].length() > 0) {
                char ch = (parts[0].length() > 0 ? parts[0] : parts[1]).charAt(0);
                // For example, parts {"+4412"} starts with '+', so this returns an image tile
                // rather than letters.
                if (('0' <= ch && ch <= '9') || ch == '+') {
                    try {
                        if (tileProvider == null) {
                            tileProvider = new LetterTileProvider(context);
                        }
                        // Turning colorUser into the key string means equal colorUser values hash
                        // to the same colour index.
                        Bitmap tile = tileProvider.getImageTile("" + colorUser, tileSize, tileSize);
                        return new BitmapDrawable(tile);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;

                } else {
                    LetterTileProvider tp = new LetterTileProvider(context);
                    Bitmap tile;
                    if (parts.length >= 2 && parts[0].length() > 0 && parts[1].length() > 0) {
                        // For example, {"anna","lee"} gives "al", which getLetterTile uppercases
                        // to "AL".
                        tile = tp.getLetterTile(("" + parts[0].charAt(0) + parts[1].charAt(0)), "" + colorUser, tileSize, tileSize);
                    } else if (parts[0] != null && parts[0].length() > 0) {
                        // A single part, or an empty second part, gives one initial.
                        tile = tp.getLetterTile(("" + parts[0].charAt(0)), "" + colorUser, tileSize, tileSize);
                    } else if (parts[1] != null && parts[1].length() > 0) {
                        tile = tp.getLetterTile(("" + parts[1].charAt(0)), "" + colorUser, tileSize, tileSize);

                    } else {
                        tile = tp.getLetterTile("##", "" + colorUser, tileSize, tileSize);
                    }

                    return new BitmapDrawable(tile);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // This is reached only when both the first and second parts are empty.
        return null;
    }
}
