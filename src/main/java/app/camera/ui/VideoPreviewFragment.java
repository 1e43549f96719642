/*
 * Plays one saved video. newInstance stores the path, a stamp text and a flag in the arguments;
 * once the view exists, the video starts and the stamp is shown.
 */
package app.camera.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.base.BaseFragment;

import com.starvideo.shakiraproeditor.R;

public class VideoPreviewFragment extends BaseFragment
{
    private static final String ARG_PATH = "path";
    private static final String ARG_STAMP = "stamp";
    private static final String ARG_FLAG = "flag";

    public static VideoPreviewFragment newInstance(String path, String stamp, boolean flag) {
        Bundle args = new Bundle();
        args.putString(ARG_PATH, path);
        args.putString(ARG_STAMP, stamp);
        args.putBoolean(ARG_FLAG, flag);
        VideoPreviewFragment fragment = new VideoPreviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_preview, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        VideoView video = view.findViewById(R.id.videoView);
        video.setVideoPath(requireArguments().getString(ARG_PATH));
        // Playback begins without any user action. VideoView keeps the start request and begins
        // playing once the file is prepared.
        video.start();
        TextView stamp = view.findViewById(R.id.tvStamp);
        stamp.setText(requireArguments().getString(ARG_STAMP));
    }
}
