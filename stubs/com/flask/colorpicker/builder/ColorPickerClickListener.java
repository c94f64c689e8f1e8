/*
 * Working replacement for the colour wheel library (com.flask.colorpicker), written from its
 * callers: what the colour dialog's OK button hands over.
 */
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    /**
     * @param selectedColor the picked colour
     * @param allColors     the picked colours (this dialog picks one)
     */
    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
