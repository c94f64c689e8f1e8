/*
 * Text editing panel for a TextInfo passed in its arguments. onCreateView inflates the layout,
 * binds the views and click listeners, then fills the controls from textInfo. bindTextInfo also
 * attaches the text watcher and the editor action listener, so both exist only when textInfo is
 * present. Style toggles flip bits in textInfo's paint flags or its italic field, recolour their
 * button to the selected colour or white, and tell the host. The alignment, colour and font
 * buttons likewise notify the host through TextEditListener, captured in onAttach when the host
 * implements it, while chosen colours come back through setTextColor and setBackgroundColor.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.Layout;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvenor.catcamera.R;
import com.solvenor.catcamera.photoeditor.TextInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.base.BaseFragment;

import app.data2.KeyboardUtils;

public class TextEditFragment extends BaseFragment {

    /**
     * Most callbacks carry no payload; only the text and the alignment are passed as values.
     */
    public interface TextEditListener {
        void onTextChanged(String text);

        void onUnderlineChanged();

        void onStrikeChanged();

        void onItalicChanged();

        void onBoldChanged();

        void onTextBackgroundColorChange();

        void onAlignmentChanged(Layout.Alignment alignment);

        void onFontRequested();

        void onTextColorChange();

        void onAddText();
    }

    /**
     * Read from the arguments in onCreate; the toggles and colour setters write into it, so it
     * must be non-null before any of them runs.
     */
    public TextInfo textInfo;
    public static final String ARG_TEXT_INFO = "text_key";
    public TextEditListener callback;
    public EditText editText;
    public ImageView backgroundColorButton;
    public ImageView textColorButton;
    public ImageView styleButton;
    public ImageView underlineButton;
    public ImageView strikeButton;
    public ImageView italicButton;
    public ImageView boldButton;
    public ImageView alignLeftButton;
    public ImageView alignCenterButton;
    public ImageView alignRightButton;
    public ImageView addTextButton;

    /**
     * The TextInfo is stored as a Parcelable in the arguments bundle, which is saved and restored
     * along with the fragment.
     */
    public static TextEditFragment newInstance(TextInfo textInfo) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_TEXT_INFO, textInfo);
        TextEditFragment fragment = new TextEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public TextEditFragment() {
    }

    private void bindViews(View view) {
        // The add text button is found by the cancel button's id, and clicking it calls onAddText
        // on the host.
        addTextButton = view.findViewById(R.id.btn_cancel);
        textColorButton = view.findViewById(R.id.btn_text_color);
        backgroundColorButton = view.findViewById(R.id.btn_background_color);
        styleButton = view.findViewById(R.id.btn_style);
        boldButton = view.findViewById(R.id.btn_bold);
        italicButton = view.findViewById(R.id.btn_italic);
        underlineButton = view.findViewById(R.id.btn_underline);
        strikeButton = view.findViewById(R.id.btn_strike);
        alignLeftButton = view.findViewById(R.id.btn_align_left);
        alignCenterButton = view.findViewById(R.id.btn_align_center);
        alignRightButton = view.findViewById(R.id.btn_align_right);
        editText = view.findViewById(R.id.edit_text);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof TextEditListener) {
            callback = (TextEditListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments textInfo stays null, and bindTextInfo then leaves the controls as
        // inflated.
        if (getArguments() != null) {
            textInfo = getArguments().getParcelable(ARG_TEXT_INFO);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Views are bound here rather than in onViewCreated, and bindViews must run first because
        // bindClickListeners and bindTextInfo dereference the bound fields.
        View view = inflater.inflate(R.layout.fragment_text_edit, container, false);
        bindViews(view);
        bindClickListeners();
        bindTextInfo();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void bindClickListeners() {
        addTextButton.setOnClickListener(this::onAddTextClick);
        textColorButton.setOnClickListener(this::onTextColorClick);
        backgroundColorButton.setOnClickListener(this::onBackgroundColorClick);
        styleButton.setOnClickListener(this::onStyleClick);
        boldButton.setOnClickListener(this::onBoldClick);
        italicButton.setOnClickListener(this::onItalicClick);
        underlineButton.setOnClickListener(this::onUnderlineClick);
        strikeButton.setOnClickListener(this::onStrikeClick);
        alignLeftButton.setOnClickListener(this::onAlignLeftClick);
        alignCenterButton.setOnClickListener(this::onAlignCenterClick);
        alignRightButton.setOnClickListener(this::onAlignRightClick);
    }

    public void dismissKeyboardDelayed() {
        // Returns early when the fragment is not added; otherwise focus is cleared first and the
        // keyboard is hidden 400 ms later through the edit text's post queue on the UI thread.
        if (!isAdded()) {
            return;
        }
        editText.clearFocus();
        editText.postDelayed(() -> hideKeyboard(), 400);
    }

    public final void hideKeyboard() {
        KeyboardUtils.hideKeyboard(editText);
    }

    /**
     * Consumes only the Done action, returning true so the editor stops handling it; any other
     * action returns false and keeps its default handling.
     */
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            dismissKeyboardDelayed();
            return true;
        }
        return false;
    }

    public final void onAlignRightClick(View view) {
        applyAlignRight();
    }

    public final void onAlignLeftClick(View view) {
        applyAlignLeft();
    }

    public final void onAlignCenterClick(View view) {
        applyAlignCenter();
    }

    private void onStrikeClick(View view) {
        toggleStrike();
    }

    private void onUnderlineClick(View view) {
        toggleUnderline();
    }

    private void onItalicClick(View view) {
        toggleItalic();
    }

    private void onBoldClick(View view) {
        toggleBold();
    }

    private void onStyleClick(View view) {
        notifyStyleClick();
    }

    private void onBackgroundColorClick(View view) {
        notifyBackgroundColorClick();
    }

    private void onTextColorClick(View view) {
        notifyTextColorClick();
    }

    private void onAddTextClick(View view) {
        notifyAddText();
    }

    /**
     * Runs from onCreateView after bindViews, and needs getContext() to be non-null for the
     * selected colour lookup.
     */
    public final void bindTextInfo() {
        if (textInfo != null) {
            editText.setText(textInfo.getText());
            textColorButton.setColorFilter(textInfo.getColor());
            backgroundColorButton.setColorFilter(textInfo.getBackgroundColor());
            Layout.Alignment alignment = textInfo.getAlignment();
            // A missing alignment is shown as centred.
            if (alignment == null) {
                alignment = Layout.Alignment.ALIGN_CENTER;
            }
            // Only matching buttons are tinted here; the others keep their inflated tint, since
            // nothing in this method sets them to white.
            int selectedColor = getContext().getResources().getColor(R.color.color_selected);
            // ALIGN_OPPOSITE lights the right button and ALIGN_NORMAL the left one, the same
            // mapping applyAlignRight and applyAlignLeft use.
            switch (alignment) {
                case ALIGN_CENTER:
                    alignCenterButton.setColorFilter(selectedColor);
                    break;
                case ALIGN_OPPOSITE:
                    alignRightButton.setColorFilter(selectedColor);
                    break;
                case ALIGN_NORMAL:
                    alignLeftButton.setColorFilter(selectedColor);
                    break;
            }
            if (textInfo.isItalic()) {
                italicButton.setColorFilter(selectedColor);
            }
            // The paint flags hold one bit per style, and each style is tested by its own
            // bit. For example, 40 (FAKE_BOLD 32 | UNDERLINE 8) highlights bold and underline
            // only.
            int paintFlags = textInfo.getPaintFlags();
            if ((paintFlags & Paint.FAKE_BOLD_TEXT_FLAG) != 0) {
                boldButton.setColorFilter(selectedColor);
            }
            if ((paintFlags & Paint.UNDERLINE_TEXT_FLAG) != 0) {
                underlineButton.setColorFilter(selectedColor);
            }
            if ((paintFlags & Paint.STRIKE_THRU_TEXT_FLAG) != 0) {
                strikeButton.setColorFilter(selectedColor);
            }
            // Reports the whole current text on every edit, not just the changed range.
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (callback != null) {
                        callback.onTextChanged(s.toString());
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // Routed through onEditorAction so that the Done key dismisses the keyboard.
            editText.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));
        }
    }

    /**
     * Ignored when the fragment is not added; otherwise it stores the colour in textInfo and tints
     * the button, without notifying the host.
     */
    public void setBackgroundColor(int color) {
        if (isAdded()) {
            textInfo.setBackgroundColor(color);
            backgroundColorButton.setColorFilter(color);
        }
    }

    /**
     * Same pattern as setBackgroundColor, for the text colour.
     */
    public void setTextColor(int color) {
        if (isAdded()) {
            textInfo.setColor(color);
            textColorButton.setColorFilter(color);
        }
    }

    /**
     * Highlights the right button, whitens the other two and reports ALIGN_OPPOSITE; the alignment
     * is not written into textInfo here.
     */
    public void applyAlignRight() {
        int selectedColor = getContext().getResources().getColor(R.color.color_selected);
        alignRightButton.setColorFilter(selectedColor);
        alignLeftButton.setColorFilter(Color.WHITE);
        alignCenterButton.setColorFilter(Color.WHITE);
        if (callback != null) {
            callback.onAlignmentChanged(Layout.Alignment.ALIGN_OPPOSITE);
        }
    }

    /**
     * Centre variant of the same pattern, reporting ALIGN_CENTER.
     */
    public void applyAlignCenter() {
        int selectedColor = getContext().getResources().getColor(R.color.color_selected);
        alignCenterButton.setColorFilter(selectedColor);
        alignLeftButton.setColorFilter(Color.WHITE);
        alignRightButton.setColorFilter(Color.WHITE);
        if (callback != null) {
            callback.onAlignmentChanged(Layout.Alignment.ALIGN_CENTER);
        }
    }

    /**
     * Left variant of the same pattern, reporting ALIGN_NORMAL.
     */
    public void applyAlignLeft() {
        int selectedColor = getContext().getResources().getColor(R.color.color_selected);
        alignLeftButton.setColorFilter(selectedColor);
        alignCenterButton.setColorFilter(Color.WHITE);
        alignRightButton.setColorFilter(Color.WHITE);
        if (callback != null) {
            callback.onAlignmentChanged(Layout.Alignment.ALIGN_NORMAL);
        }
    }

    /**
     * Each notify method forwards a button press to the host with no data, and does nothing when
     * no listener is attached.
     */
    public void notifyAddText() {
        if (callback != null) {
            callback.onAddText();
        }
    }

    public void notifyTextColorClick() {
        if (callback != null) {
            callback.onTextColorChange();
        }
    }

    public void notifyBackgroundColorClick() {
        if (callback != null) {
            callback.onTextBackgroundColorChange();
        }
    }

    public void notifyStyleClick() {
        if (callback != null) {
            callback.onFontRequested();
        }
    }

    /**
     * XOR flips only the FAKE_BOLD bit and keeps the others. For example, flags 8 (underline)
     * become 40, so bold turns on and its button takes the selected colour, while underline is
     * untouched.
     */
    public void toggleBold() {
        int paintFlags = textInfo.getPaintFlags();
        int newPaintFlags = paintFlags ^ Paint.FAKE_BOLD_TEXT_FLAG;
        // The state is read back from the new flags instead of being tracked separately, so the
        // highlight matches the stored bit.
        boolean enabled = (newPaintFlags & Paint.FAKE_BOLD_TEXT_FLAG) != 0;
        textInfo.setPaintFlags(newPaintFlags);
        if (enabled) {
            int selectedColor = getResources().getColor(R.color.color_selected);
            boldButton.setColorFilter(selectedColor);
        } else {
            boldButton.setColorFilter(Color.WHITE);
        }
        if (callback != null) {
            callback.onBoldChanged();
        }
    }

    public void toggleItalic() {
        // Italic is a separate boolean on textInfo rather than a paint flag, so it is toggled by
        // negation.
        boolean italic = !textInfo.isItalic();
        textInfo.setItalic(italic);
        if (italic) {
            int selectedColor = getResources().getColor(R.color.color_selected);
            italicButton.setColorFilter(selectedColor);
        } else {
            italicButton.setColorFilter(Color.WHITE);
        }
        if (callback != null) {
            callback.onItalicChanged();
        }
    }

    /**
     * XOR with STRIKE_THRU (16) flips only that bit. For example, flags 24 (strike 16 | underline
     * 8) become 8, so strike turns off and its button goes white.
     */
    public void toggleStrike() {
        int paintFlags = textInfo.getPaintFlags();
        int newPaintFlags = paintFlags ^ Paint.STRIKE_THRU_TEXT_FLAG;
        boolean enabled = (newPaintFlags & Paint.STRIKE_THRU_TEXT_FLAG) != 0;
        textInfo.setPaintFlags(newPaintFlags);
        if (enabled) {
            int selectedColor = getResources().getColor(R.color.color_selected);
            strikeButton.setColorFilter(selectedColor);
        } else {
            strikeButton.setColorFilter(Color.WHITE);
        }
        if (callback != null) {
            callback.onStrikeChanged();
        }
    }

    /**
     * XOR with UNDERLINE (8) flips only that bit. For example, flags 16 (strike) become 24, so
     * underline turns on while strike stays set.
     */
    public void toggleUnderline() {
        int paintFlags = textInfo.getPaintFlags();
        int newPaintFlags = paintFlags ^ Paint.UNDERLINE_TEXT_FLAG;
        boolean enabled = (newPaintFlags & Paint.UNDERLINE_TEXT_FLAG) != 0;
        textInfo.setPaintFlags(newPaintFlags);
        if (enabled) {
            int selectedColor = getResources().getColor(R.color.color_selected);
            underlineButton.setColorFilter(selectedColor);
        } else {
            underlineButton.setColorFilter(Color.WHITE);
        }
        if (callback != null) {
            callback.onUnderlineChanged();
        }
    }
}
