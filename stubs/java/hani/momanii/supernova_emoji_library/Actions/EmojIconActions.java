// Stand-in for the SuperNova emoji library's emoji keyboard: the button toggles a row of emoji above it, in place of the soft keyboard.
package hani.momanii.supernova_emoji_library.Actions;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

/**
 * Unlike the SuperNova library's popup with its pages of emoji, this stub opens a single row of
 * nine fixed emoji and has no delete key.
 */
public class EmojIconActions {
    public interface KeyboardListener {
        void onKeyboardOpen();

        void onKeyboardClose();
    }

    private static final int[] EMOJI = {0x1F600, 0x1F602, 0x1F60D, 0x1F609, 0x1F618, 0x1F622, 0x1F621, 0x1F44D, 0x2764};
    private final Context context;
    private final View rootView;
    private final EmojiconEditText editText;
    private final ImageView emojiButton;
    private int keyboardIcon, smileyIcon;
    private KeyboardListener keyboardListener;
    private PopupWindow panel;

    public EmojIconActions(Context context, View rootView, EmojiconEditText editText, ImageView emojiButton) {
        this.context = context;
        this.rootView = rootView;
        this.editText = editText;
        this.emojiButton = emojiButton;
    }

    public void ShowEmojIcon() {
        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (panel != null && panel.isShowing()) {
                    closePanel();
                } else {
                    openPanel();
                }
            }
        });
    }

    public void setIconsIds(int keyboardIcon, int smileyIcon) {
        this.keyboardIcon = keyboardIcon;
        this.smileyIcon = smileyIcon;
        emojiButton.setImageResource(smileyIcon);
    }

    public void setKeyboardListener(KeyboardListener keyboardListener) {
        this.keyboardListener = keyboardListener;
    }

    private void openPanel() {
        if (panel == null) {
            LinearLayout row = new LinearLayout(context);
            row.setBackgroundColor(0xFFF5F5F5);
            for (int codePoint : EMOJI) {
                final String emoji = new String(Character.toChars(codePoint));
                TextView key = new TextView(context);
                key.setText(emoji);
                key.setTextSize(24);
                key.setPadding(12, 12, 12, 12);
                key.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int start = Math.max(editText.getSelectionStart(), 0);
                        int end = Math.max(editText.getSelectionEnd(), 0);
                        editText.getText().replace(Math.min(start, end), Math.max(start, end), emoji);
                    }
                });
                row.addView(key);
            }
            panel = new PopupWindow(row, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int[] location = new int[2];
        emojiButton.getLocationInWindow(location);
        panel.showAtLocation(rootView, Gravity.BOTTOM, 0, rootView.getRootView().getHeight() - location[1]);
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
        emojiButton.setImageResource(keyboardIcon);
        // Here the listener follows the panel: opening it calls onKeyboardClose and closing it
        // calls onKeyboardOpen, whereas the library calls these when the soft keyboard itself
        // shows or hides.
        if (keyboardListener != null) {
            keyboardListener.onKeyboardClose();
        }
    }

    private void closePanel() {
        panel.dismiss();
        editText.requestFocus();
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, 0);
        emojiButton.setImageResource(smileyIcon);
        if (keyboardListener != null) {
            keyboardListener.onKeyboardOpen();
        }
    }
}
