/*
 * Hosts an image tool bar and decides which of its tools are shown. Zoom in and zoom out stay
 * hidden in every case. To-top and rotate are shown only when the fragment was created with the
 * card-tools argument set to true. Taps go to the host when it implements the tools view's
 * listener interface; onAttach captures that listener before onCreateView hands it to the view,
 * because attaching happens before view creation.
 */
package app.editor;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solvenor.catcamera.R;
import com.solvenor.catcamera.widget.ImageDetailToolsView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.base.BaseFragment;

public class ImageToolsFragment extends BaseFragment {

    public ImageDetailToolsView toolsView;
    public ImageDetailToolsView.ImageDetailToolsListener listener;

    public static ImageToolsFragment newInstance() {
        return new ImageToolsFragment();
    }

    /**
     * Argument: true keeps the to-top and rotate tools, for screens whose cards can be brought to
     * the front and turned (free style).
     */
    public static final String ARG_CARD_TOOLS = "card_tools";

    public static ImageToolsFragment newInstance(boolean cardTools) {
        ImageToolsFragment fragment = new ImageToolsFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_CARD_TOOLS, cardTools);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ImageDetailToolsView.ImageDetailToolsListener) {
            listener = (ImageDetailToolsView.ImageDetailToolsListener) context;
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        View view = inflater.inflate(R.layout.fragment_image_tools, container, false);
        toolsView = view.findViewById(R.id.image_detail_tools_view);
        if (listener != null) {
            toolsView.setOnFrameDetailToolsClickListener(listener);
        }
        // All four tools are hidden first, so the argument check below makes visible only the two
        // it names. A fragment from newInstance() has no arguments and keeps all four hidden.
        toolsView.setToTopVisibility(View.GONE);
        toolsView.setZoomInVisibility(View.GONE);
        toolsView.setZoomOutVisibility(View.GONE);
        toolsView.setRotateVisibility(View.GONE);
        if (getArguments() != null && getArguments().getBoolean(ARG_CARD_TOOLS)) {
            toolsView.setToTopVisibility(View.VISIBLE);
            toolsView.setRotateVisibility(View.VISIBLE);
        }
        return view;
    }
}
