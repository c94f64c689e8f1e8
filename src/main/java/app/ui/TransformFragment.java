/*
 * Forwards the transform tool chosen in a TransformToolsView to the host activity through
 * TransformListener. The host is captured in onAttach, and nothing is sent when the activity does
 * not implement the interface.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solvenor.catcamera.R;
import com.solvenor.catcamera.widget.TransformToolsView;

import app.editor.TransformType;

import app.base.BaseFragment;

public class TransformFragment extends BaseFragment implements TransformToolsView.TransformToolsListener {

    public TransformToolsView toolsView;
    public TransformListener listener;

    public static TransformFragment newInstance() {
        return new TransformFragment();
    }

    public interface TransformListener {
        void onToolApplied(TransformType toolType);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // listener stays null when the host does not implement TransformListener, so taps are then
        // ignored.
        if (context instanceof TransformListener) {
            listener = (TransformListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_transform, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolsView = view.findViewById(R.id.transform_tools);
        // This fragment receives the tool view's selections and passes them on in
        // onTransformSelected.
        toolsView.setOnTransformToolsViewClickListener(this);
    }

    @Override
    public void onTransformSelected(TransformType toolType) {
        // The tool type goes to the host unchanged; this fragment keeps no state about the chosen
        // tool.
        if (listener != null) {
            listener.onToolApplied(toolType);
        }
    }
}
