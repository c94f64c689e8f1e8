/*
 * Fragment with a single seek bar for an alpha value. newInstance stores the starting value in the
 * arguments and onCreate reads it back. onViewCreated sets the bar to that value and forwards each
 * later progress change to the host when the host implements AlphaListener.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.solvenor.catcamera.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.base.BaseFragment;

public class AlphaFragment extends BaseFragment {
    public static final String ARG_ALPHA = "alpha_key";
    public int alpha;
    // UI elements
    public SeekBar alphaSeekBar;
    public AlphaListener callback;

    public static AlphaFragment newInstance(int alpha) {
        Bundle arguments = new Bundle();
        arguments.putInt(ARG_ALPHA, alpha);
        AlphaFragment alphaFragment = new AlphaFragment();
        alphaFragment.setArguments(arguments);
        return alphaFragment;
    }

    public AlphaFragment() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host becomes the listener only if it implements AlphaListener; otherwise callback
        // stays null and progress changes go nowhere.
        if (context instanceof AlphaListener) {
            callback = (AlphaListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Falls back to 0xFF when the key is absent; with no arguments at all, alpha keeps its
            // default of 0.
            alpha = getArguments().getInt(ARG_ALPHA, 0xFF);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_alpha, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        alphaSeekBar = view.findViewById(R.id.seek_bar_alpha);
        // Set before the listener is attached, so the initial value is not reported back to the
        // host.
        alphaSeekBar.setProgress(alpha);
        alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is not checked, so later programmatic setProgress calls are forwarded
                // just like touches.
                if (callback != null) {
                    callback.onAlphaChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    public interface AlphaListener {
        void onAlphaChanged(int alpha);
    }
}
