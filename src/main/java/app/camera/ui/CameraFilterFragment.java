/*
 * Runs a live camera screen that shows the preview through a chain of selectable effects, saves
 * JPEG photos and records MP4 videos into folders under AppPaths.rootDir. onResume opens the
 * camera through openCamera, which sets the parameters, builds effectPipeline around the current
 * filter and glitch, and finds videoRecorder among the pipeline's entries; onPause releases the
 * camera and winds down any recording. Clicks go through onClick to toggles that flip shared flags
 * (videoMode, flashOn, recordAudio, touchMode and the two panel flags) and then redraw icons. The
 * two effect panels share one RecyclerView and the filterItems list, and onFilterSelected swaps
 * entries in effectPipeline and decides which of the two sliders is shown. Recording start and
 * stop come back through RecorderListener, which drives RecordClockTask and the control layout,
 * and a ShowcaseView tour built in setupShowcase walks through the controls.
 */
package app.camera.ui;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import b.a.a.b.d_2;
import b.a.a.b.g;
import b.a.a.e.a.k;

import app.base.BaseFragment;
import app.model.FilterItem;
import app.common.AppPaths;
import app.camera.adapter.FilterListAdapter;
import app.util.CameraSizeUtils;
import app.util.GlitchFilters;
import app.util.Logger;
import app.util.MediaUtils;
import c.c.a.x;

import cn.ezandroid.ezfilter.core.environment.SurfaceFitView;
import cn.ezandroid.ezfilter.core.environment.TextureFitView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

import com.bs.videoeffects.ui.activity.MainActivity;
import com.starvideo.shakiraproeditor.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CameraFilterFragment extends BaseFragment implements View.OnClickListener, FilterListAdapter.OnFilterClickListener
{
    public static final int DEFAULT_SLIDER_STEPS = 5;

    private ImageView hideButton;
    private ImageView touchButton;
    private ImageView switchCameraButton;
    private ImageView switchVideoButton;
    private ImageView switchPhotoButton;
    private ImageView recordButton;
    private ImageView flipButton;
    private ImageView previewImage;
    private ImageView flashButton;
    private ImageView captureButton;
    private ImageView glitchButton;
    private ImageView filterButton;
    private ImageView recordCircle;
    private TextView recordLabel;

    /**
     * Only one of these two views is shown, picked by SDK level 21 in initViews; openCamera and
     * configureCameraParameters repeat the same check, so all three places must agree on which
     * view is in use.
     */
    private TextureFitView textureView;
    private SurfaceFitView surfaceView;
    private Camera camera;
    /**
     * Read and written in configureCameraParameters; toggleFlash needs it non-null and reuses the
     * stored copy when turning the torch off.
     */
    private Camera.Parameters cameraParameters;
    /**
     * Rebuilt on every openCamera, so effect swaps in onFilterSelected and photo capture in
     * captureMedia need the camera to have been opened first.
     */
    private g effectPipeline;
    /**
     * Taken in openCamera from effectPipeline.g() as the entry that is an instance of k; it stays
     * null until then, which captureMedia and onPause check before using it.
     */
    private k videoRecorder;
    /**
     * A fresh RecordClockTask is made on each openCamera; RecorderListener posts it on handler
     * when recording starts and removes it when recording stops.
     */
    private Runnable clockRunnable;
    private FilterListAdapter filterAdapter;
    private RelativeLayout.LayoutParams buttonParams;
    private ProgressDialog progressDialog;
    private SeekBar glitchSeekBar;
    private SeekBar filterSeekBar;
    private RecyclerView filterRecycler;
    private OrientationListener orientationListener;
    private ShowcaseView showcaseView;

    /**
     * Device rotation snapped by OrientationListener to 0, 90, 180 or 270; it starts at 0 rather
     * than -1, so the first reading is compared against 0 instead of being taken outright.
     */
    private int orientation;
    /**
     * Indices into glitchFilters and filterEffects and into the item lists that refreshFilterList
     * loads; index 0 counts as no effect, so no slider is offered for it.
     */
    private int glitchIndex = 0;
    private int filterIndex = 0;
    /**
     * Effect strengths in 0..1, shown on the seek bars as 0..100; every new selection in
     * onFilterSelected resets the matching level to 0.5.
     */
    private float glitchLevel = 0.5f;
    private float filterLevel = 0.5f;

    /**
     * Which slider touch drags and which seek bar is visible: -1 for none, otherwise
     * glitchSliderId or filterSliderId.
     */
    private int activeSlider = -1;
    /**
     * Index passed to Camera.open; flipCamera cycles it, and id 0 is the only one for which flash
     * is offered.
     */
    private int cameraId;
    private boolean touchMode;

    private boolean videoMode = true;
    private boolean flashOn;
    private boolean recordAudio = true;


    private final int glitchSliderId = 1;
    private final int filterSliderId = 2;

    private b.a.a.b.c_2 glitchFilter;
    private b.a.a.b.c_2 currentFilter;

    /**
     * At most one of these is true, since each panel toggle clears the other; together they decide
     * what refreshFilterList loads and which branch onFilterSelected runs.
     */
    private boolean filterPanelOpen = false;
    private boolean glitchPanelOpen = false;

    private List<b.a.a.b.c_2> glitchFilters;
    private List<b.a.a.b.c_2> filterEffects;
    /**
     * Backing list of filterAdapter; refreshFilterList replaces its contents in place so the
     * adapter keeps seeing this same list instance.
     */
    private List<FilterItem> filterItems = new ArrayList<>();

    private Handler handler = new Handler();

    private long recordedMillis = 0;
    /**
     * Paths of the last saved video and photo; they feed the preview thumbnail and the preview
     * screens, and checkSavedFiles clears them when the file is gone.
     */
    private String videoPath = "";
    private String photoPath = "";
    private String videoUri = "";
    private String videoTimestamp = "";
    private String photoTimestamp = "";

    private x interstitialAd = null;
    /**
     * Tour step counter, advanced before the switch both in the tour button handler and in
     * handleBackPress.
     */
    private int showcaseStep = 0;
    /**
     * -1 until the first photo is taken; used for the 500 ms gap between photos in captureMedia.
     */
    private long lastPhotoTime = -1;
    /**
     * Set from videoRecorder.e() when a start is tried and cleared in onRecordStopped;
     * RecordClockTask stops ticking once it is false.
     */
    private boolean recordingVideo;

    /**
     * Time of the last accepted start or stop; startVideoRecording and stopVideoRecording both
     * need more than 1500 ms since this value.
     */
    private long lastActionTime = 0;
    /**
     * Set when onPause has to call b() on videoRecorder directly, and cleared again in
     * onRecordStopped.
     */
    private boolean stoppedOnPause = false;

    /**
     * Chosen in configureCameraParameters; when no size is found they keep the values from the
     * previous open, starting at 0.
     */
    private int previewWidth = 0;
    private int previewHeight = 0;

    /**
     * True when the camera runs at a size below 16:9; openCamera then leaves the preview view's
     * layout size as it is.
     */
    private boolean customPreviewSize = false;

    /**
     * Called from onViewCreated: finds the views, builds both effect lists, picks the preview
     * view, sets up the sliders and the list, and then draws every icon from the current flags.
     * Entry 0 of each effect list becomes the starting glitch and filter, matching glitchIndex and
     * filterIndex of 0.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initViews(View view)
    {
        setupInterstitialAd();
        setupProgressDialog();

        hideButton = view.findViewById(R.id.imgHideCamera);
        touchButton = view.findViewById(R.id.imgTouch);
        switchCameraButton = view.findViewById(R.id.imgSwitchCamera);
        switchVideoButton = view.findViewById(R.id.imgSwitchVideo);
        switchPhotoButton = view.findViewById(R.id.imgSwitchPhoto);
        recordButton = view.findViewById(R.id.imgRecord);
        flipButton = view.findViewById(R.id.imgFlipCamera);
        previewImage = view.findViewById(R.id.imgPreview);
        flashButton = view.findViewById(R.id.imgFlash);
        captureButton = view.findViewById(R.id.imgCamera);
        glitchButton = view.findViewById(R.id.imgGlitchFx);
        filterButton = view.findViewById(R.id.imgFilter);
        recordCircle = view.findViewById(R.id.imgRecordCircle);
        recordLabel = view.findViewById(R.id.tvRecordVideo);
        glitchSeekBar = view.findViewById(R.id.seekbarGlitch);
        filterSeekBar = view.findViewById(R.id.seekbarFilter);
        filterRecycler = view.findViewById(R.id.rvFilter);

        glitchFilters = GlitchFilters.createGlitchFilters(activity);
        glitchFilter = glitchFilters.get(0);
        filterEffects = GlitchFilters.createFilters(activity);
        orientationListener = new OrientationListener(activity);
        currentFilter = filterEffects.get(0);

        surfaceView = view.findViewById(R.id.surfaceFitView);
        textureView = view.findViewById(R.id.textureView);

        // From API 21 the SurfaceFitView is used, below it the TextureFitView; both crop to fill.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            surfaceView.setVisibility(View.VISIBLE);
            textureView.setVisibility(View.GONE);

            surfaceView.setScaleType(b.a.a.b.b.b_2.a_2.CENTER_CROP);
        } else {
            surfaceView.setVisibility(View.GONE);
            textureView.setVisibility(View.VISIBLE);

            textureView.setScaleType(b.a.a.b.b.b_2.a_2.CENTER_CROP);
        }

        // Seek bars run 0..100 while levels run 0..1, so the starting level of 0.5 shows as 50.
        glitchSeekBar.setMax(100);
        glitchSeekBar.setProgress((int) (glitchLevel * 100));
        glitchSeekBar.setPadding(0, 0, 0, 0);
        glitchSeekBar.setVisibility(View.GONE);

        filterSeekBar.setMax(100);
        filterSeekBar.setProgress((int) (filterLevel * 100));
        filterSeekBar.setPadding(0, 0, 0, 0);
        filterSeekBar.setVisibility(View.GONE);

        filterAdapter = new FilterListAdapter(activity, filterItems).setOnFilterClickListener(this);

        filterRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        filterRecycler.setAdapter(filterAdapter);
        filterRecycler.setVisibility(View.GONE);

        // Touch mode starts off, so the static H on c_2 starts at 0, the same value
        // toggleTouchMode writes when touch mode is turned off.
        b.a.a.b.c_2.H = 0;

        // Both panels start closed here, so refreshFilterList returns early and the list stays
        // empty until a panel is opened.
        refreshFilterList();
        updateTouchIcon();
        updateModeIcons();
        updateFlashIcon();
        updateRecordIcon();
        showSwitchControls();

        // A touch anywhere on the root view drags whichever slider is active, and in touch mode it
        // also writes H on press and release.
        view.setOnTouchListener((view1, motionEvent) -> {
            // horizontal touch position mapped to 0..100 progress
            int vw = activity.getWindowManager().getDefaultDisplay().getWidth();
            // The cast applies to getX alone and the step is whole pixels per percent: on a 1080
            // px wide screen vw / 100 is 10, so a touch at x = 537 gives 53 and the level becomes
            // 0.53.
            int rawProgress = (int) motionEvent.getX() / (vw / 100);

            // Clamped to 0..100; on the same screen a touch at x = 1075 gives 107, which becomes
            // 100.
            int progress = rawProgress <= 0 ? 0 : rawProgress;
            progress = progress >= 100 ? 100 : progress;

            if (activeSlider == glitchSliderId) {
                // With index 0 no glitch is selected, so there is nothing to adjust.
                if (glitchIndex>0) {
                    glitchSeekBar.setProgress(progress);
                    glitchLevel = progress / 100f;
                    glitchFilter.a(glitchLevel);
                }
            }
            if (activeSlider == filterSliderId) {
                if (filterIndex>0) {
                    filterSeekBar.setProgress(progress);
                    filterLevel = progress / 100f;
                    currentFilter.a(filterLevel);
                }
            }
            // Press writes 0 and release writes 1; any other action is consumed by returning true
            // while touch mode is on.
            if (touchMode) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                        b.a.a.b.c_2.H = 1;
                        break;
                    case MotionEvent.ACTION_DOWN:
                        b.a.a.b.c_2.H = 0;
                        break;
                    default:
                        return true;
                }
            }
            return false;
        });
        setupShowcase();
    }

    /**
     * Builds the tour over the decor view with a custom end button, first pointing at imgPreview;
     * each press of that button advances showcaseStep and retargets, and step 8 hides it. The same
     * step switch is repeated in handleBackPress, so a change to one needs the same change to the
     * other.
     */
    private void setupShowcase() {
        Button button = new Button(activity);
        button.setBackgroundResource(R.drawable.bg_buttom_show_case);
        button.setTextColor(Color.WHITE);

        TextPaint textPaint = new TextPaint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen._15ssp));
        textPaint.setFakeBoldText(true);

        buttonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        // Margins are 12 dp converted to pixels; at density 3.0 that is 36 px on each side.
        float d = getResources().getDisplayMetrics().density;
        int margin = (int) (12 * d);
        buttonParams.setMargins(margin, margin, margin, margin);

        showcaseView = new ShowcaseView.Builder(activity, false)
                .withMaterialShowcase()
                .singleShot(0L)
                .blockAllTouches()
                .setStyle(R.style.CustomShowcaseTheme)
                .useDecorViewAsParent()
                .replaceEndButton(button)
                .setContentTitlePaint(textPaint)
                .setTarget(new ViewTarget(R.id.imgPreview, activity))
                .setContentText(activity.getString(R.string.show_case_studio))
                .setContentTextPaint(textPaint)
                .build();

        showcaseView.setButtonText(activity.getString(R.string.next));
        showcaseView.setButtonPosition(buttonParams);

        showcaseView.overrideButtonClick(view -> {
            // The counter is incremented before the switch, so the first press moves from the
            // preview target to step 1.
            showcaseStep++;
            switch (showcaseStep) {
                case 0:
                    showcaseView.setTarget(new ViewTarget(R.id.imgPreview, activity));
                    showcaseView.setContentText(activity.getString(R.string.show_case_studio));
                    showcaseView.setButtonPosition(buttonParams);
                    showcaseView.setButtonText(activity.getString(R.string.next));
                    break;
                case 1:
                    // Without a flash the flash step is skipped: the counter is bumped again to 2
                    // and the record target is shown right away, so the next press goes on to step
                    // 3.
                    if (hasFlash()) {
                        showcaseView.setTarget(new ViewTarget(R.id.imgFlash, activity));
                        showcaseView.setContentText(activity.getString(R.string.show_case_flash));
                        showcaseView.setButtonPosition(buttonParams);
                        showcaseView.setButtonText(activity.getString(R.string.next));
                    } else {
                        showcaseStep++;
                        showcaseView.setTarget(new ViewTarget(R.id.imgCamera, activity));
                        showcaseView.setContentText(activity.getString(R.string.show_case_record));
                        showcaseView.setButtonPosition(buttonParams);
                        showcaseView.setButtonText(activity.getString(R.string.next));
                    }
                    break;
                case 2:
                    showcaseView.setTarget(new ViewTarget(R.id.imgCamera, activity));
                    showcaseView.setContentText(activity.getString(R.string.show_case_record));
                    showcaseView.setButtonPosition(buttonParams);
                    showcaseView.setButtonText(activity.getString(R.string.next));
                    break;
                case 3:
                    showcaseView.setTarget(new ViewTarget(R.id.imgGlitchFx, activity));
                    showcaseView.setContentText(activity.getString(R.string.show_case_glitch));
                    showcaseView.setButtonPosition(buttonParams);
                    showcaseView.setButtonText(activity.getString(R.string.next));
                    break;
                case 4:
                    showcaseView.setTarget(new ViewTarget(R.id.imgFilter, activity));
                    showcaseView.setContentText(activity.getString(R.string.show_case_filters));
                    showcaseView.setButtonPosition(buttonParams);
                    showcaseView.setButtonText(activity.getString(R.string.next));
                    break;
                case 5:
                    showcaseView.setTarget(new ViewTarget(R.id.imgRecord, activity));
                    showcaseView.setContentText(activity.getString(R.string.show_case_audio));
                    showcaseView.setButtonPosition(buttonParams);
                    showcaseView.setButtonText(activity.getString(R.string.next));
                    break;
                case 6:
                    showcaseView.setTarget(new ViewTarget(R.id.imgSwitchCamera, activity));
                    showcaseView.setContentText(activity.getString(R.string.show_case_camera_mode));
                    showcaseView.setButtonPosition(buttonParams);
                    showcaseView.setButtonText(activity.getString(R.string.next));
                    break;
                case 7:
                    showcaseView.setTarget(new ViewTarget(R.id.imgTouch, activity));
                    showcaseView.setContentText(activity.getString(R.string.show_case_touch_mode));
                    showcaseView.setButtonPosition(buttonParams);
                    showcaseView.setButtonText(activity.getString(R.string.done));
                    break;
                case 8:
                    showcaseView.hide();
                    break;
            }
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // initViews must find the views before bindClickListeners attaches listeners to them.
        initViews(view);

        bindClickListeners();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_camera_filter, container, false);
    }

    @Override
    public void onDestroyView() {
        // Drops the bitmap from the preview before the view is torn down.
        previewImage.setImageBitmap(null);
        super.onDestroyView();
    }

    /**
     * Routes every control's click; the mode switches only flip videoMode and redraw icons, and
     * what the capture button does is decided later in captureMedia from that flag.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgCamera:
                captureMedia();
                break;
            case R.id.imgFilter:
                toggleFilterPanel();
                break;
            case R.id.imgFlash:
                toggleFlash();
                break;
            case R.id.imgFlipCamera:
                flipCamera();
                break;
            case R.id.imgGlitchFx:
                toggleGlitchPanel();
                break;
            case R.id.imgHideCamera:
                activity.onBackPressed();
                break;
            case R.id.imgPreview:
                // The torch is turned off before a preview screen is opened over this one.
                if (flashOn) {
                    toggleFlash();
                }
                // Opens the preview for the current mode's last saved file, or a placeholder when
                // there is none, passing true to PlaceholderFragment in video mode and false in
                // photo mode.
                if (videoMode) {
                    if (videoPath != null && !videoPath.equals("")) {
                        ((MainActivity) activity).addFragment(VideoPreviewFragment.newInstance(videoPath, videoTimestamp, false));
                    } else {
                        ((MainActivity) activity).addFragment(PlaceholderFragment.newInstance(true));
                    }
                } else {
                    if (photoPath != null && !photoPath.equals("")) {
                        ((MainActivity) activity).addFragment(PhotoPreviewFragment.newInstance(photoPath, photoTimestamp));
                    } else {
                        ((MainActivity) activity).addFragment(PlaceholderFragment.newInstance(false));
                    }
                }
                break;
            case R.id.imgRecord:
                recordAudio = !recordAudio;
                updateRecordIcon();
                break;
            case R.id.imgSwitchCamera:
                // imgSwitchCamera toggles between video and photo mode, while imgSwitchPhoto and
                // imgSwitchVideo set the mode outright.
                videoMode = !videoMode;
                updateModeIcons();
                break;
            case R.id.imgSwitchPhoto:
                videoMode = false;
                updateModeIcons();
                break;
            case R.id.imgSwitchVideo:
                videoMode = true;
                updateModeIcons();
                break;
            case R.id.imgTouch:
                toggleTouchMode();
                break;
        }
    }

    @Override
    public void onPause() {
        // Stops orientation updates and releases the camera, then clears the torch flag and winds
        // down any recording.
        orientationListener.disable();
        releaseCamera();  // release the camera immediately on pause event

        //turn off flash
        flashOn = false;
        updateFlashIcon();

        //stop record
        if (videoMode && videoRecorder != null) {
            if (recordingVideo) {
                // stopVideoRecording ignores calls within 1500 ms of the last start, so in that
                // window b() is called directly; for a start at time t, a pause at t + 1000 takes
                // this branch and marks stoppedOnPause.
                if (System.currentTimeMillis() <= lastActionTime + 1500) {
                    stoppedOnPause = true;
                    videoRecorder.b();
                } else {
                    stopVideoRecording();
                }
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        orientationListener.enable();
        // Reopens the camera last chosen in cameraId, which rebuilds effectPipeline and
        // videoRecorder from scratch.
        openCamera(cameraId);
    }

    /**
     * Called by the adapter with the tapped position and acts on whichever panel is open; a tap on
     * the current item or past the end of the matching effect list is ignored, otherwise the
     * selection mark moves, the effect in effectPipeline is swapped and the slider is chosen.
     */
    @Override
    public void onFilterSelected(int position) {
        if (glitchPanelOpen) {
            if (position != glitchIndex && position < glitchFilters.size()) {
                // Both the old and the new row are redrawn so only one shows as selected.
                filterItems.get(glitchIndex).setSelected(false);
                filterItems.get(position).setSelected(true);
                filterAdapter.notifyItemChanged(position);
                filterAdapter.notifyItemChanged(glitchIndex);

                // b receives the outgoing glitch while glitchIndex still points at it; a then
                // receives the new one.
                effectPipeline.b(glitchFilter);
                glitchIndex = position;

                glitchFilter = glitchFilters.get(glitchIndex);
                effectPipeline.a(glitchFilter);

                // Each new selection starts at half strength, and the seek bar is moved to 50 to
                // match.
                glitchLevel = 0.5f;
                glitchFilter.a(glitchLevel);
                glitchSeekBar.setProgress((int)(glitchLevel * 100));

                // Choosing index 0 hides the glitch slider and hands control to the filter slider
                // if a filter is active; with filterIndex 3, for example, the filter slider
                // reappears and touch drags it.
                if (position==0) {
                    glitchSeekBar.setVisibility(View.GONE);
                    if (filterIndex>0) {
                        filterSeekBar.setVisibility(View.VISIBLE);
                        activeSlider = filterSliderId;
                    } else {
                        filterSeekBar.setVisibility(View.GONE);
                        activeSlider = -1;
                    }
                } else {
                    activeSlider = glitchSliderId;
                    glitchSeekBar.setVisibility(View.VISIBLE);
                    filterSeekBar.setVisibility(View.GONE);
                }
            }
        } else if (filterPanelOpen) {
            // Same steps for the filter list; here the outgoing entry is looked up through
            // filterIndex rather than through currentFilter.
            if (position != filterIndex && position < filterEffects.size()) {
                filterItems.get(filterIndex).setSelected(false);
                filterItems.get(position).setSelected(true);
                filterAdapter.notifyItemChanged(position);
                filterAdapter.notifyItemChanged(filterIndex);

                effectPipeline.b(filterEffects.get(filterIndex));
                filterIndex = position;

                currentFilter = filterEffects.get(filterIndex);
                effectPipeline.a(currentFilter);

                filterLevel = 0.5f;
                currentFilter.a(filterLevel);
                filterSeekBar.setProgress((int)(filterLevel * 100));

                // Mirror of the glitch case: choosing no filter gives the slider back to an active
                // glitch, or to none.
                if (position==0) {
                    filterSeekBar.setVisibility(View.GONE);
                    if (glitchIndex>0) {
                        glitchSeekBar.setVisibility(View.VISIBLE);
                        activeSlider = glitchSliderId;
                    } else {
                        glitchSeekBar.setVisibility(View.GONE);
                        activeSlider = -1;
                    }
                } else {
                    activeSlider = filterSliderId;
                    filterSeekBar.setVisibility(View.VISIBLE);
                    glitchSeekBar.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Sends all twelve image buttons to onClick and gives each seek bar its own listener that
     * writes the level and applies it to the current effect.
     */
    private void bindClickListeners()
    {
        hideButton.setOnClickListener(this);
        touchButton.setOnClickListener(this);
        switchCameraButton.setOnClickListener(this);
        switchPhotoButton.setOnClickListener(this);
        switchVideoButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        flipButton.setOnClickListener(this);
        previewImage.setOnClickListener(this);
        flashButton.setOnClickListener(this);
        captureButton.setOnClickListener(this);
        glitchButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);

        glitchSeekBar.setOnSeekBarChangeListener(new GlitchSeekListener(this));
        filterSeekBar.setOnSeekBarChangeListener(new FilterSeekListener(this));
    }

    /**
     * Called from outside for back presses; back goes first to a running tour, which it advances
     * like its button, then to an open glitch panel, then to an open filter panel, and only then
     * to the exit dialog.
     */
    public void handleBackPress()
    {
        if (showcaseView != null && showcaseView.isShowing()) {
            showcaseStep++;

            switch (showcaseStep) {
                case 0:
                    showcaseView.setTarget(new ViewTarget(R.id.imgPreview, activity));
                    showcaseView.setContentText(activity.getString(R.string.show_case_studio));
                    showcaseView.setButtonPosition(buttonParams);
                    showcaseView.setButtonText(activity.getString(R.string.next));
                    break;
                case 1:
                    if (hasFlash()) {
                        showcaseView.setTarget(new ViewTarget(R.id.imgFlash, activity));
                        showcaseView.setContentText(activity.getString(R.string.show_case_flash));
                        showcaseView.setButtonPosition(buttonParams);
                        showcaseView.setButtonText(activity.getString(R.string.next));
                    } else {
                        showcaseStep++;
                        showcaseView.setTarget(new ViewTarget(R.id.imgCamera, activity));
                        showcaseView.setContentText(activity.getString(R.string.show_case_record));
                        showcaseView.setButtonPosition(buttonParams);
                        showcaseView.setButtonText(activity.getString(R.string.next));
                    }
                    break;
                case 2:
                    showcaseView.setTarget(new ViewTarget(R.id.imgCamera, activity));
                    showcaseView.setContentText(activity.getString(R.string.show_case_record));
                    showcaseView.setButtonPosition(buttonParams);
                    showcaseView.setButtonText(activity.getString(R.string.next));
                    break;
                case 3:
                    showcaseView.setTarget(new ViewTarget(R.id.imgGlitchFx, activity));
                    showcaseView.setContentText(activity.getString(R.string.show_case_glitch));
                    showcaseView.setButtonPosition(buttonParams);
                    showcaseView.setButtonText(activity.getString(R.string.next));
                    break;
                case 4:
                    showcaseView.setTarget(new ViewTarget(R.id.imgFilter, activity));
                    showcaseView.setContentText(activity.getString(R.string.show_case_filters));
                    showcaseView.setButtonPosition(buttonParams);
                    showcaseView.setButtonText(activity.getString(R.string.next));
                    break;
                case 5:
                    showcaseView.setTarget(new ViewTarget(R.id.imgRecord, activity));
                    showcaseView.setContentText(activity.getString(R.string.show_case_audio));
                    showcaseView.setButtonPosition(buttonParams);
                    showcaseView.setButtonText(activity.getString(R.string.next));
                    break;
                case 6:
                    showcaseView.setTarget(new ViewTarget(R.id.imgSwitchCamera, activity));
                    showcaseView.setContentText(activity.getString(R.string.show_case_camera_mode));
                    showcaseView.setButtonPosition(buttonParams);
                    showcaseView.setButtonText(activity.getString(R.string.next));
                    break;
                case 7:
                    showcaseView.setTarget(new ViewTarget(R.id.imgTouch, activity));
                    showcaseView.setContentText(activity.getString(R.string.show_case_touch_mode));
                    showcaseView.setButtonPosition(buttonParams);
                    showcaseView.setButtonText(activity.getString(R.string.done));
                    break;
                case 8:
                    showcaseView.hide();
                    break;
            }
        } else if (glitchPanelOpen) {
            // Closing a panel hides the list but leaves any visible slider and activeSlider as
            // they are, so touch keeps adjusting the selected effect.
            glitchPanelOpen = false;
            updateGlitchButtonColor();
            filterRecycler.setVisibility(View.GONE);
        } else if (filterPanelOpen) {
            filterPanelOpen = false;
            updateFilterButtonColor();
            filterRecycler.setVisibility(View.GONE);
        } else {
            showExitDialog();
        }
    }

    private void updateFilterButtonColor() {
        // Red marks the filter panel as open and white as closed; SRC_IN tints the whole icon in
        // that color.
        int colorId = filterPanelOpen ? R.color.colorRed : R.color.colorWhite;
        int color = ContextCompat.getColor(activity, colorId);
        filterButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    private void updateGlitchButtonColor() {
        // The glitch button uses the accent color when its panel is open, so the two panels can be
        // told apart.
        int colorId = glitchPanelOpen ? R.color.colorAccent : R.color.colorWhite;
        int color = ContextCompat.getColor(activity, colorId);
        glitchButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Swaps the mode icons, shows the audio toggle only in video mode, and loads the last saved
     * video or photo into previewImage through Glide with ic_gallery as placeholder;
     * onRecordStopped calls it so a new video's thumbnail appears.
     */
    private void updateModeIcons() {
        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.ic_gallery)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(false);

        if (videoMode) {
            switchCameraButton.setImageResource(R.drawable.ic_switch_video);
            captureButton.setImageResource(R.drawable.ic_video_play);
            recordButton.setVisibility(View.VISIBLE);
            Glide.with(activity).load(videoPath).apply(requestOptions).into(previewImage);
        } else {
            switchCameraButton.setImageResource(R.drawable.ic_switch_photo);
            captureButton.setImageResource(R.drawable.ic_camera);
            recordButton.setVisibility(View.GONE);
            Glide.with(activity).load(photoPath).apply(requestOptions).into(previewImage);
        }
    }

    /**
     * Opens or closes the glitch list and closes the filter panel if it was open, since both share
     * filterRecycler; refreshFilterList then loads the glitch items. Opening with a glitch
     * selected shows its slider, while closing, or having index 0, leaves the sliders as they
     * were.
     */
    private void toggleGlitchPanel() {
        glitchPanelOpen = !glitchPanelOpen;
        updateGlitchButtonColor();

        if (filterPanelOpen) {
            filterPanelOpen = false;
            updateFilterButtonColor();
        }

        filterRecycler.setVisibility(glitchPanelOpen ? View.VISIBLE : View.GONE);
        refreshFilterList();

        if (glitchPanelOpen) {
            if (glitchIndex>0) {
                activeSlider = glitchSliderId;
                glitchSeekBar.setVisibility(View.VISIBLE);
                filterSeekBar.setVisibility(View.GONE);
            }
        }
    }

    private void updateTouchIcon() {
        touchButton.setImageResource(touchMode ? R.drawable.ic_touch : R.drawable.ic_touch_none);
    }

    /**
     * Keeps the static H on c_2 in step with touchMode, 1 when on and 0 when off; the touch
     * listener then switches it on press and release.
     */
    private void toggleTouchMode() {
        touchMode = !touchMode;
        if (touchMode) {
            b.a.a.b.c_2.H = 1;
            Toast.makeText(activity, activity.getString(R.string.touch_guide), Toast.LENGTH_SHORT).show();
        } else {
            b.a.a.b.c_2.H = 0;
        }
        updateTouchIcon();
    }

    /**
     * Filter counterpart of toggleGlitchPanel: it closes the glitch panel, reloads the list for
     * filters and shows the filter slider when a filter is selected.
     */
    private void toggleFilterPanel() {
        filterPanelOpen = !filterPanelOpen;
        updateFilterButtonColor();

        if (glitchPanelOpen) {
            glitchPanelOpen = false;
            updateGlitchButtonColor();
        }

        filterRecycler.setVisibility(filterPanelOpen ? View.VISIBLE : View.GONE);
        refreshFilterList();
        if (filterPanelOpen) {
            if (filterIndex>0) {
                activeSlider = filterSliderId;
                glitchSeekBar.setVisibility(View.GONE);
                filterSeekBar.setVisibility(View.VISIBLE);
            }
        }
    }

    private void flipCamera() {
        // With two cameras the id goes 0, 1, 0; the modulo wraps it back to the first camera.
        cameraId = (cameraId + 1) % Camera.getNumberOfCameras();

        // The old camera must be released before the next one is opened.
        releaseCamera();  // release the old camera instance

        // The torch flag is cleared because the newly opened camera starts without the torch.
        flashOn = false;
        updateFlashIcon();

        openCamera(cameraId);  // open the next camera, front and back in turn

        if (!hasFlash()) {
            flashButton.setVisibility(View.GONE);
        } else {
            // Flash is offered only for camera id 0, the same rule toggleFlash enforces.
            flashButton.setVisibility(cameraId==0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Switches the torch only on camera id 0 with an open camera and stored parameters; flashOn
     * flips only after setParameters returns, so a failure leaves the flag and icon unchanged.
     */
    public void toggleFlash() {
        if (cameraId != 0) {
            return;
        }

        try {
            if (camera != null && cameraParameters != null) {
                if (!flashOn) {
                    // Fresh parameters are read before turning the torch on, while turning it off
                    // reuses the stored ones.
                    cameraParameters = camera.getParameters();
                    cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    camera.setParameters(cameraParameters);
                } else {
                    cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(cameraParameters);
                }

                flashOn = !flashOn;
                updateFlashIcon();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateFlashIcon() {
        // Without a flash the button is hidden; otherwise only the icon changes and visibility is
        // left to flipCamera.
        if (!hasFlash()) {
            flashButton.setVisibility(View.GONE);
        } else {
            flashButton.setImageResource(flashOn ? R.drawable.ic_flash : R.drawable.ic_flash_none);
        }
    }

    private void updateRecordIcon() {
        recordButton.setImageResource(recordAudio ? R.drawable.ic_recor : R.drawable.ic_recor_none);
    }

    /**
     * In video mode, alternates start and stop once videoRecorder exists; in photo mode, passes a
     * callback to effectPipeline.a and saves the bitmap it receives.
     */
    private void captureMedia() {
        if (videoMode) {
            if (videoRecorder != null) {
                if (!recordingVideo) {
                    startVideoRecording();
                } else {
                    stopVideoRecording();
                }
            }
        } else {
            // Photos need more than 500 ms between them: a tap 400 ms after the last one returns
            // here, while one at 600 ms goes through and becomes the new reference time.
            if (lastPhotoTime == -1 || System.currentTimeMillis() > lastPhotoTime + 500) {
                lastPhotoTime = System.currentTimeMillis();
            } else {
                return;
            }

            // The result is moved to the UI thread because it shows a toast and loads into
            // previewImage. A null bitmap, or a photo that could not be written, shows an error.
            effectPipeline.a(bitmap -> activity.runOnUiThread(() -> {
                if (bitmap == null || !savePhoto(bitmap)) {
                    Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_SHORT).show();
                    return;
                }
                Glide.with(this).load(bitmap).into(previewImage);
            }), true);
        }
    }

    /**
     * Compresses the bitmap to a JPEG at quality 100 in memory, writes it to a timestamped file
     * under the Photo folder and asks MediaUtils.scanFiles to index it. Returns true only when the
     * write finished; on an I/O error it returns false after both streams are closed in finally.
     */
    private boolean savePhoto(final Bitmap bitmap) {
        File folder = new File(AppPaths.rootDir, "/GlitchVideoEffects/Photo/");
        if (!folder.exists()) {
            folder.mkdirs();
        }

        FileOutputStream fos = null;
        ByteArrayOutputStream outstr = null;
        try {
            Bitmap.CompressFormat outputFormat = Bitmap.CompressFormat.JPEG;
            // Milliseconds keep two photos taken within the same second apart.
            final String format = "yyyyMMdd_HHmmss_SSS";
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
            String fileName = sdf.format(new Date());
            photoPath = AppPaths.rootDir + "/GlitchVideoEffects/Photo/" + fileName + ".jpg";
            photoTimestamp = fileName;
            File outputFile = new File(photoPath);

            if (!outputFile.exists()) {
                outputFile.createNewFile();
            }

            int quality = 100;
            // The whole JPEG is built in a byte array first and then written to the file in one
            // call.
            outstr = new ByteArrayOutputStream();
            bitmap.compress(outputFormat, quality, outstr);

            fos = new FileOutputStream(outputFile);
            fos.write(outstr.toByteArray());

            MediaUtils.scanFiles(activity, new String[]{photoPath});
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outstr != null) {
                try {
                    outstr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Loads the item list for whichever panel is open, marks the current index as selected and
     * scrolls to it. With both panels closed the list stays empty and the method returns, leaving
     * filterItems unchanged. glitchIndex and filterIndex must be within the sizes of the lists
     * MediaUtils returns.
     */
    private void refreshFilterList() {
        List<FilterItem> list = new ArrayList<>();
        if (filterPanelOpen) {
            list = MediaUtils.getFilterItems(activity);
            list.get(filterIndex).setSelected(true);
        } else if (glitchPanelOpen) {
            list = MediaUtils.getGlitchItems(activity);
            list.get(glitchIndex).setSelected(true);
        }
        if (list.size() <= 0) {
            return;
        }
        // Replaced in place because filterAdapter was built around this same list instance.
        filterItems.clear();
        filterItems.addAll(list);
        filterAdapter.notifyDataSetChanged();
        if (filterPanelOpen) {
            filterRecycler.scrollToPosition(filterIndex);
        } else if (glitchPanelOpen) {
            filterRecycler.scrollToPosition(glitchIndex);
        }
    }

    private void releaseCamera() {
        // Stops the preview before releasing and then nulls the field, so a second call does
        // nothing.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Opens the camera, configures it, builds effectPipeline around the selected filter with the
     * recording path and the SDK-chosen view, sizes that view to 16:9 unless the camera runs at a
     * custom size, then finds videoRecorder in the pipeline and adds the listener and the current
     * glitch. Runs from onResume and from flipCamera after releaseCamera.
     */
    private void openCamera(int id) {
        camera = Camera.open(id);

        configureCameraParameters();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Camera.Size size = camera.getParameters().getPreviewSize();
            // Both branches build the same pipeline from the selected filter, so a chosen filter
            // survives a reopen; only the target view differs.
            effectPipeline = b.a.a.b_2.a(camera, size)
                    .a(filterEffects.get(filterIndex))
                    .a(AppPaths.rootDir + "/GlitchVideoEffects/recordCamera2.mp4", true, true)
                    .c(surfaceView);
        } else {
            Camera.Size size = camera.getParameters().getPreviewSize();
            effectPipeline = b.a.a.b_2.a(camera, size)
                    .a(filterEffects.get(filterIndex))
                    .a(AppPaths.rootDir + "/GlitchVideoEffects/recordCamera2.mp4", true, true)
                    .c(textureView);
        }

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        // fit the preview to a 16:9 frame
        if (!customPreviewSize && (float)height/width>1.7777778f) {
            // On a 1080 x 2340 screen the ratio is about 2.17, above 16:9, so height becomes 1080
            // * 1280 / 720 = 1920 and the view is narrowed to the frame's height.
            height = width * 1280/720;
            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? surfaceView : textureView).setLayoutParams(new ConstraintLayout.LayoutParams(width, height));
        } else if (!customPreviewSize && (float)height/width<1.7777778f) {
            // On a 1080 x 1800 screen (ratio about 1.67) width becomes 1800 * 720 / 1280 = 1012,
            // the integer result of 1012.5.
            width = height * 720/1280;
            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? surfaceView : textureView).setLayoutParams(new ConstraintLayout.LayoutParams(width, height));
        }

        Logger.log("xxxxxxxxxx", "size " + width + "-" + height);

        // Each entry of g() that is an instance of k is stored and given the view size; if several
        // match, the last one is kept.
        List<d_2> filters = effectPipeline.g();
        for (d_2 filter : filters) {
            if (filter instanceof k) {
                videoRecorder = (k) filter;
                videoRecorder.a(width, height);
            }
        }
        // The listener and the glitch are added only after the recorder has been found, and a new
        // clock task is made for this camera session.
        videoRecorder.a(new RecorderListener(this));
        effectPipeline.a(glitchFilter);

        clockRunnable = new RecordClockTask(this);
    }

    /**
     * Reads the parameters, sets orientation from the current configuration and the camera's
     * facing, chooses the preview and picture size, sets JPEG quality and continuous focus where
     * supported, and writes everything back in the single setParameters call at the end.
     */
    private void configureCameraParameters() {
        cameraParameters = camera.getParameters();

        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            cameraParameters.set("orientation", "portrait");
            // A front camera with info.orientation 270 gets display orientation 360 - 270 = 90 and
            // rotation 270; a back camera keeps its own value, for example 90, with rotation 90.
            int rotate = info.orientation;

            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraParameters.set("rotation", 270);
                rotate = 360 - rotate;
            } else {
                cameraParameters.set("rotation", 90);
            }

            camera.setDisplayOrientation(rotate);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The same SDK split as initViews decides which preview view gets 0 in portrait or
                // 1 in landscape.
                surfaceView.a(0);
            } else {
                textureView.a(0);
            }
        } else {
            cameraParameters.set("orientation", "landscape");
            camera.setDisplayOrientation(0);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                surfaceView.a(1);
            } else {
                textureView.a(1);
            }
        }

        List<Camera.Size> previewSizes = cameraParameters.getSupportedPreviewSizes();
        List<Camera.Size> videoSizes = cameraParameters.getSupportedVideoSizes();

        // The size is chosen from the supported preview and video sizes; when none is returned,
        // previewWidth and previewHeight keep their earlier values.
        Camera.Size videoSize = CameraSizeUtils.getOptimalVideoSize(previewSizes, videoSizes);
        if (videoSize != null) {
            previewWidth = videoSize.width;
            previewHeight = videoSize.height;
        }

        // Anything 1280 wide, 720 high or at least 16:9 is replaced by 1280 x 720, so 1920 x 1080
        // maps to 1280 x 720; a 640 x 480 size (ratio 1.33) is used as is and customPreviewSize
        // becomes true.
        if (previewWidth == 1280 || previewHeight == 720 || (float)previewWidth/previewHeight>=1.7777778f) {
            cameraParameters.setPreviewSize(1280, 720);
            cameraParameters.setPictureSize(1280, 720);
            customPreviewSize = false;
        } else {
            cameraParameters.setPreviewSize(previewWidth, previewHeight);
            cameraParameters.setPictureSize(previewWidth, previewHeight);
            customPreviewSize = true;
        }

        Logger.log("fhoafhoafhafhff==" + previewWidth + "...." + previewHeight);

        cameraParameters.setJpegQuality(100);

        List<String> focusModes = cameraParameters.getSupportedFocusModes();
        // Continuous picture focus is set only when the supported list exists and contains it.
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }

        camera.setParameters(cameraParameters);
    }

    /**
     * Ignored within 1500 ms of the last start or stop; otherwise calls b() on videoRecorder and
     * shows the non-cancelable progress dialog, which onRecordStopped dismisses.
     */
    private void stopVideoRecording() {
        long now = System.currentTimeMillis();
        if (now <= (lastActionTime + 1500)) {
            return;
        } else {
            lastActionTime = now;
        }

        try {
            videoRecorder.b();
            showProgress();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an x with chained settings and the full_admob string resource, then calls a() on it;
     * closeAd later calls b() on the same object.
     */
    private void setupInterstitialAd() {
        interstitialAd = new x(activity)
                .a(true)
                .a(getString(R.string.full_admob))
                .b(false);
        interstitialAd.a();
    }

    private void setupProgressDialog() {
        // Not cancelable, so it stays up until dismissProgress runs from onRecordStopped.
        progressDialog = new ProgressDialog(activity, R.style.CustomDialog);
        progressDialog.setMessage(activity.getString(R.string.please_wait));
        progressDialog.setCancelable(false);
    }

    private void closeAd() {
        if (interstitialAd != null) {
            interstitialAd.b();
        }
    }

    /**
     * Idle layout: the mode switches are shown and the recording indicator and clock are hidden;
     * showRecordControls sets the opposite while recording.
     */
    private void showSwitchControls() {
        switchVideoButton.setVisibility(View.VISIBLE);
        switchPhotoButton.setVisibility(View.VISIBLE);
        switchCameraButton.setVisibility(View.VISIBLE);

        recordCircle.setVisibility(View.GONE);
        recordLabel.setVisibility(View.GONE);
    }

    private void showRecordControls() {
        switchVideoButton.setVisibility(View.GONE);
        switchPhotoButton.setVisibility(View.GONE);
        switchCameraButton.setVisibility(View.GONE);

        recordCircle.setVisibility(View.VISIBLE);
        recordLabel.setVisibility(View.VISIBLE);
    }

    /**
     * Clears a saved path whose file no longer exists and, when that path belongs to the current
     * mode, puts the gallery icon back into previewImage.
     */
    public void checkSavedFiles() {
        File videoFile = new File(videoPath);
        File photoFile = new File(photoPath);

        if (!videoFile.exists()) {
            videoPath = "";
            videoUri = "";

            if (videoMode) {
                Glide.with(activity).load(R.drawable.ic_gallery).into(previewImage);
            }
        }

        if (!photoFile.exists()) {
            photoPath = "";

            if (!videoMode) {
                Glide.with(activity).load(R.drawable.ic_gallery).into(previewImage);
            }
        }
    }

    /**
     * Shows a non-cancelable confirm dialog. OK calls b() on videoRecorder when in video mode and
     * d() returns true, calls closeAd, and pops the back stack up to and including the entry named
     * after the class of the fragment in R.id.myLayout; any exception there, such as no fragment
     * in that container, shows the error toast.
     */
    private void showExitDialog() {
        final Dialog dialog = new Dialog(activity);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_exit_fragment);
        dialog.setCancelable(false);

        TextView cancelText = dialog.findViewById(R.id.exitCancel);
        TextView okText = dialog.findViewById(R.id.exitOk);

        cancelText.setOnClickListener(view -> dialog.dismiss());

        okText.setOnClickListener(view -> {
            dialog.dismiss();

            if (videoMode) {
                if (videoRecorder != null && videoRecorder.d()) {
                    videoRecorder.b();
                }
            }

            try {
                closeAd();
                Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.myLayout);
                activity.getSupportFragmentManager().popBackStack(fragment.getClass().getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_SHORT).show();
            }
        });

        Window window = dialog.getWindow();
        if (null != window) {
            WindowManager.LayoutParams wp = window.getAttributes();
            // The window's enter and exit animation is set before the dialog is shown.
            wp.windowAnimations = R.style.PauseDialogAnimation;
        }

        dialog.show();
    }

    private void showProgress() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void dismissProgress() {
        if (progressDialog  != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private boolean hasFlash() {
        // Reports the device-wide flash feature, not the flash of the camera now open; flipCamera
        // and toggleFlash add the camera id 0 rule on top.
        return activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /**
     * Makes sure the Video folder exists, applies the 1500 ms gap, sets the audio flag on
     * videoRecorder, then hands it a path named after the current second and stores the result of
     * e() in recordingVideo; a false result shows the error toast.
     */
    private void startVideoRecording() {
        File folder = new File(AppPaths.rootDir, "/GlitchVideoEffects/Video/");
        if (!folder.exists()) {
            folder.mkdirs();
        }

        try {
            long now = System.currentTimeMillis();
            if (now <= (lastActionTime + 1500)) {
                return;
            } else {
                lastActionTime = now;
            }

            // The audio choice is passed before the path, so a toggle made while idle applies to
            // the next recording.
            videoRecorder.a(recordAudio);

            final String format = "yyyyMMdd_HHmmss";
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
            // Names are to the second; accepted starts in this fragment are more than 1500 ms
            // apart, so with the clock running forward they do not share a file name.
            String fileName = sdf.format(new Date());
            String path = AppPaths.rootDir + "/GlitchVideoEffects/Video/" + fileName + ".mp4";
            videoPath = path;
            videoTimestamp = fileName;
            videoRecorder.a(path);
            recordingVideo = videoRecorder.e();

            if (!recordingVideo) {
                Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the screen awake while recording; RecorderListener turns it on at start and off at
     * stop.
     */
    private void keepScreenOn(boolean keepOn) {
        if (keepOn) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    // Snaps to the nearest multiple of 90 degrees, keeping the last value unless the change is at least 50 degrees
    private int roundOrientation(int degrees, int lastOrientation) {
        // With last value 90, a reading of 130 is 40 away and keeps 90, while 150 is 60 away and
        // gives (150 + 45) / 90 * 90 % 360 = 180. The distance wraps, so 350 against 0 counts as
        // 10, and a last value of -1 takes the reading outright, turning 350 into 395 / 90 * 90 %
        // 360 = 0.
        boolean changeOrientation = true;
        if (lastOrientation != -1) {
            int distance = Math.abs(degrees - lastOrientation);
            if (Math.min(distance, 360 - distance) < 50) {
                changeOrientation = false;
            }
        }
        if (changeOrientation) {
            return (degrees + 45) / 90 * 90 % 360;
        }
        return lastOrientation;
    }

    /**
     * Every progress change, whether from the user, from the touch listener or from setProgress in
     * code, rewrites glitchLevel and applies it to the current glitchFilter, since fromUser is not
     * checked.
     */
    private static class GlitchSeekListener implements SeekBar.OnSeekBarChangeListener {
        private final CameraFilterFragment fragment;

        GlitchSeekListener(CameraFilterFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            fragment.glitchLevel = progress / 100f;
            fragment.glitchFilter.a(fragment.glitchLevel);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * Filter counterpart of GlitchSeekListener: it writes filterLevel and applies it to
     * currentFilter on every progress change.
     */
    private static class FilterSeekListener implements SeekBar.OnSeekBarChangeListener {
        private final CameraFilterFragment fragment;

        FilterSeekListener(CameraFilterFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            fragment.filterLevel = progress / 100f;
            fragment.currentFilter.a(fragment.filterLevel);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * Receives the start and stop callbacks registered in openCamera and switches the screen
     * between its recording and idle states.
     */
    private static class RecorderListener implements k.RecordListener {
        private final CameraFilterFragment fragment;

        RecorderListener(CameraFilterFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onRecordStarted() {
            fragment.showRecordControls();
            fragment.keepScreenOn(true);
            // The clock restarts from 00:00 and its first tick is posted one second later.
            fragment.recordedMillis = 0;
            fragment.recordLabel.setText(RecordClockTask.format(0));
            fragment.handler.postDelayed(fragment.clockRunnable, 1000);
        }

        @Override
        public void onRecordStopped() {
            // Stops the clock, restores the idle controls, hides the dialog shown by
            // stopVideoRecording, clears both recording flags and indexes the new file before
            // reloading the thumbnail.
            fragment.handler.removeCallbacks(fragment.clockRunnable);
            fragment.showSwitchControls();
            fragment.keepScreenOn(false);
            fragment.dismissProgress();
            fragment.recordingVideo = false;
            fragment.stoppedOnPause = false;
            MediaUtils.scanFiles(fragment.activity, new String[]{fragment.videoPath});
            fragment.updateModeIcons();
        }
    }

    // The recording clock: while recording, adds a second to recordedMillis and shows it as mm:ss.
    private static class RecordClockTask implements Runnable {
        private final CameraFilterFragment fragment;

        RecordClockTask(CameraFilterFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * 75000 ms is 75 s and shows as 01:15; minutes are not capped at 59, so 3600000 ms shows
         * as 60:00.
         */
        static String format(long millis) {
            long seconds = millis / 1000;
            return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
        }

        @Override
        public void run() {
            // Once recordingVideo is false the task stops rescheduling itself, so the chain ends
            // even if removeCallbacks is not reached.
            if (!fragment.recordingVideo) {
                return;
            }
            // Time counts one-second ticks of postDelayed rather than reading the clock, so any
            // handler delay adds to the gap between ticks without being counted.
            fragment.recordedMillis += 1000;
            fragment.recordLabel.setText(format(fragment.recordedMillis));
            fragment.handler.postDelayed(this, 1000);
        }
    }

    /**
     * Enabled in onResume and disabled in onPause; each reading is snapped through
     * roundOrientation into the orientation field.
     */
    private class OrientationListener extends OrientationEventListener {
        public OrientationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int degrees) {
            // ORIENTATION_UNKNOWN comes when the device lies flat, and is skipped so the last
            // snapped value stays.
            if (degrees == ORIENTATION_UNKNOWN) {
                return;
            }
            orientation = roundOrientation(degrees, orientation);
        }
    }
}
