/*
 * Binds dialog_language, checking its four required children in this order: title, list, cancel,
 * ok. inflate creates the tree detached, and bind wraps it only when all four are found. The first
 * one missing stops binding with a NullPointerException naming that id. The cancel and ok buttons
 * are typed as TextView, so any TextView subclass in the layout satisfies them.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elrelin.mirrorphotoeditor.R;

/**
 * Binding of dialog_language: the title, the language list and the two buttons.
 */
public final class DialogLanguageBinding implements ViewBinding {
    @NonNull
    public final LinearLayout root;

    @NonNull
    public final TextView tvTitle;

    @NonNull
    public final RecyclerView rcLanguage;

    @NonNull
    public final TextView btnCancel;

    @NonNull
    public final TextView btnOk;

    public DialogLanguageBinding(
            @NonNull LinearLayout rootView,
            @NonNull TextView tvTitle,
            @NonNull RecyclerView rcLanguage,
            @NonNull TextView btnCancel,
            @NonNull TextView btnOk
    ) {
        this.root = rootView;
        this.tvTitle = tvTitle;
        this.rcLanguage = rcLanguage;
        this.btnCancel = btnCancel;
        this.btnOk = btnOk;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static DialogLanguageBinding inflate(@NonNull LayoutInflater inflater) {
        // Detached inflation with a null parent; the caller attaches getRoot() itself.
        return bind(inflater.inflate(R.layout.dialog_language, null, false));
    }

    @NonNull
    public static DialogLanguageBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so the error below names the first missing one.
        int id = R.id.tvTitle;
        TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
        if (tvTitle != null) {
            // The list's id in the layout is rc_language; only the field name is camel-cased.
            id = R.id.rc_language;
            RecyclerView rcLanguage = ViewBindings.findChildViewById(rootView, id);
            if (rcLanguage != null) {
                id = R.id.btnCancel;
                TextView btnCancel = ViewBindings.findChildViewById(rootView, id);
                if (btnCancel != null) {
                    id = R.id.btnOk;
                    TextView btnOk = ViewBindings.findChildViewById(rootView, id);
                    if (btnOk != null) {
                        // The cast throws ClassCastException if the layout's root is not a
                        // LinearLayout.
                        return new DialogLanguageBinding(
                                (LinearLayout) rootView,
                                tvTitle,
                                rcLanguage,
                                btnCancel,
                                btnOk
                        );
                    }
                }
            }
        }

        // id names the first lookup that failed. For example, it is R.id.btnCancel when the title
        // and list are present but the cancel button is not.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
