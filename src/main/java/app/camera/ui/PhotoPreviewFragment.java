/*
 * Shows one saved photo. newInstance packs the file path and a stamp text into the arguments; once
 * the view exists, the file is decoded into the image and the stamp is shown in a text view.
 */
package app.camera.ui;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.base.BaseFragment;

import com.starvideo.shakiraproeditor.R;

public class PhotoPreviewFragment extends BaseFragment
{
    private static final String ARG_PATH = "path";
    private static final String ARG_STAMP = "stamp";

    /**
     * The values go in arguments rather than constructor parameters so they survive the system
     * recreating the fragment.
     */
    public static PhotoPreviewFragment newInstance(String path, String stamp) {
        Bundle args = new Bundle();
        args.putString(ARG_PATH, path);
        args.putString(ARG_STAMP, stamp);
        PhotoPreviewFragment fragment = new PhotoPreviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_photo_preview, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ImageView photo = view.findViewById(R.id.imgPhoto);
        // If the file is missing or can't be decoded, decodeFile returns null and the ImageView is
        // left without an image.
        photo.setImageBitmap(BitmapFactory.decodeFile(requireArguments().getString(ARG_PATH)));
        TextView stamp = view.findViewById(R.id.tvStamp);
        stamp.setText(requireArguments().getString(ARG_STAMP));
    }
}
