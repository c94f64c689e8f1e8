package app.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog builder listing fonts, each name drawn in its own typeface. Tapping a name makes it the
 * selected typeface and tells the listener; the host reads getSelectedTypeface() when the
 * positive button is pressed.
 */
public class FontPickerDialog extends AlertDialog.Builder {

    public interface OnTypefaceSelectedListener {
        void onTypefaceSelected(Typeface typeface);
    }

    public List<String> fontNames = new ArrayList<>();
    public List<Typeface> typefaces = new ArrayList<>();
    public OnTypefaceSelectedListener typefaceListener;
    public Typeface selectedTypeface;

    public FontPickerDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * Names and typefaces are matched by index.
     */
    public FontPickerDialog setFontList(List<String> names, List<Typeface> faces) {
        fontNames = names;
        typefaces = faces;
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_list_item_single_choice, names) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTypeface(typefaces.get(position));
                return view;
            }
        };
        setSingleChoiceItems(adapter, -1, (dialog, which) -> selectFont(which));
        return this;
    }

    public FontPickerDialog setFonts(List<String> names, List<Typeface> faces) {
        return setFontList(names, faces);
    }

    public FontPickerDialog setOnTypefaceSelectedListener(OnTypefaceSelectedListener listener) {
        typefaceListener = listener;
        return this;
    }

    public final void selectFont(int position) {
        selectedTypeface = typefaces.get(position);
        if (typefaceListener != null) {
            typefaceListener.onTypefaceSelected(selectedTypeface);
        }
    }

    /**
     * Null until a font is tapped.
     */
    public Typeface getSelectedTypeface() {
        return selectedTypeface;
    }
}
