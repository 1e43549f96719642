/*
 * Shows one message in place of a preview. The factory stores whether video mode applies, and the
 * view picks the no-video or no-photo string from it.
 */
package app.camera.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.base.BaseFragment;

import com.starvideo.shakiraproeditor.R;

/** Shown in place of a preview when nothing has been captured in the mode yet. */
public class PlaceholderFragment extends BaseFragment
{
    private static final String ARG_VIDEO = "video";

    public static PlaceholderFragment newInstance(boolean video) {
        Bundle args = new Bundle();
        args.putBoolean(ARG_VIDEO, video);
        PlaceholderFragment fragment = new PlaceholderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root must be a TextView, or the cast fails. A missing argument reads as
        // false, which gives the photo message.
        TextView view = (TextView) inflater.inflate(R.layout.fragment_placeholder, container, false);
        view.setText(requireArguments().getBoolean(ARG_VIDEO) ? R.string.no_video : R.string.no_photo);
        return view;
    }
}
