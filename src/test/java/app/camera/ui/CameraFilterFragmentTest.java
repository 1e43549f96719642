/*
 * Drives the camera screen through MainActivity under Robolectric. It checks behaviour through
 * views, shadows, and private fields of CameraFilterFragment read by reflection. Each test starts
 * a fresh activity on StartApp's fake device, usually past the tutorial, and moves the fake
 * main-thread clock by hand. idle runs what is due now and wait moves time forward, so tap guards
 * and the recording clock are tested without sleeping. Names passed to field() must match the
 * fragment's private fields.
 */
package app.camera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.hardware.Camera;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.StartApp;
import app.common.AppPaths;
import app.model.FilterItem;
import app.util.CameraSizeUtils;
import b.a.a.b.c_2;
import b.a.a.b.d_2;
import b.a.a.b.g;
import b.a.a.e.a.k;

import com.bs.videoeffects.ui.activity.MainActivity;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.starvideo.shakiraproeditor.R;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class CameraFilterFragmentTest {
    /**
     * Kept so tests can drive lifecycle steps such as pause and resume.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private CameraFilterFragment fragment;

    /**
     * The device must be set up before the activity is built, because the camera screen opens a
     * camera during setup. fragment is then the camera screen found in the container.
     */
    private void start(boolean flash) {
        StartApp.giveDevice(flash);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        fragment = (CameraFilterFragment) activity.getSupportFragmentManager().findFragmentById(R.id.myLayout);
    }

    /** Starts with a flash and walks the tutorial off the screen with Back. */
    private void startPastTutorial() {
        start(true);
        // Eight presses match the eight button clicks that hide the tutorial when the device has a
        // flash.
        for (int i = 0; i < 8; i++) {
            activity.onBackPressed();
        }
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Moves the fake clock forward and runs everything that falls due, so delayed posts fire in
     * order without real waiting.
     */
    private static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Reads a private field of the camera fragment by name. A renamed field fails with
     * NoSuchFieldException, and a wrong type fails with ClassCastException where the result is
     * assigned.
     */
    @SuppressWarnings("unchecked")
    private <T> T field(String name) throws Exception {
        Field field = CameraFilterFragment.class.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(fragment);
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    /**
     * Idles after the click so work the handler posts has run before the assertions.
     */
    private void click(int id) {
        view(id).performClick();
        idle();
    }

    /**
     * Compares drawables by the resource id they were created from, so tests check R.drawable ids
     * rather than pixels.
     */
    private int icon(int id) {
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Returns the list from the effectPipeline field's g(). The tests check which objects it holds
     * and in what order.
     */
    private List<d_2> renders() throws Exception {
        return ((g) field("effectPipeline")).g();
    }

    private Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.myLayout);
    }

    private void pickRow(int position) {
        RecyclerView list = view(R.id.rvFilter);
        // The list is measured and laid out by hand in a 1000 x 200 box so its rows get view
        // holders. A row outside that box would give null on the next line.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 200);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private void touch(int action, float x) {
        // A single synthetic event at y 200, with both times 0 and no meta state, sent to the
        // fragment's root view.
        fragment.getView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 200, 0));
    }

    /**
     * Two seconds pass before the start tap and two more before the stop tap.
     * recordingRunsTheClockAndLeavesTheVideo shows that a stop tap after only one second is
     * ignored.
     */
    private String record() throws Exception {
        wait(2000);
        click(R.id.imgCamera);
        wait(2000);
        click(R.id.imgCamera);
        return field("videoPath");
    }

    private String takePhoto() throws Exception {
        // Switches to photo mode first, because the screen starts in video mode.
        click(R.id.imgSwitchPhoto);
        click(R.id.imgCamera);
        return field("photoPath");
    }

    /**
     * Expects the back camera (id 0) and display orientation 90, matching the back camera's info.
     * Continuous-picture focus must be chosen over auto. Stage order must be the first
     * filterEffects entry, then glitchFilter, then a k object.
     */
    @Test
    public void startShowsTheCameraScreenWithThePipeline() throws Exception {
        start(true);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        Camera camera = field("camera");
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals(90, shadowOf(camera).getDisplayOrientation());
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, camera.getParameters().getFocusMode());
        assertEquals(1280, camera.getParameters().getPreviewSize().width);
        List<d_2> renders = renders();
        assertSame(((List<c_2>) field("filterEffects")).get(0), renders.get(0));
        assertSame(field("glitchFilter"), renders.get(1));
        assertTrue(renders.get(2) instanceof k);
        View surface = view(R.id.surfaceFitView);
        // The surface keeps a 720:1280 width-to-height ratio, so a width of 720 needs a height of
        // 1280. The delta of 1 absorbs integer rounding.
        assertEquals(surface.getLayoutParams().width * 1280 / 720, surface.getLayoutParams().height, 1);
    }

    /**
     * Clicks each Button child of the tutorial overlay the given number of times, then lets a
     * second of fake time pass so delayed work from the clicks runs.
     */
    private void clickShowcaseButton(ShowcaseView showcase, int times) {
        for (int i = 0; i < showcase.getChildCount(); i++) {
            if (showcase.getChildAt(i) instanceof Button) {
                for (int n = 0; n < times; n++) {
                    showcase.getChildAt(i).performClick();
                }
            }
        }
        wait(1000);
    }

    @Test
    public void tutorialButtonWalksItsStepsAndTheLastHidesIt() throws Exception {
        start(true);
        ShowcaseView showcase = field("showcaseView");
        assertTrue(showcase.isShowing());
        // With a flash the tutorial has eight steps: seven clicks leave it showing and the eighth
        // hides it.
        clickShowcaseButton(showcase, 7);
        assertTrue(showcase.isShowing());
        clickShowcaseButton(showcase, 1);
        assertFalse(showcase.isShowing());
    }

    @Test
    public void tutorialSkipsTheFlashStepWithoutFlash() throws Exception {
        start(false);
        assertEquals(View.GONE, view(R.id.imgFlash).getVisibility());
        ShowcaseView showcase = field("showcaseView");
        // Without a flash one step is dropped, so seven clicks are enough.
        clickShowcaseButton(showcase, 7);
        assertFalse(showcase.isShowing());
    }

    @Test
    public void glitchPanelSwapsTheEffectIntoThePipeline() throws Exception {
        startPastTutorial();
        List<c_2> glitches = field("glitchFilters");
        click(R.id.imgGlitchFx);
        assertEquals(View.VISIBLE, view(R.id.rvFilter).getVisibility());
        // Opening the panel marks row 0 as selected in filterItems.
        assertTrue(((List<FilterItem>) field("filterItems")).get(0).isSelected());
        // Picking row 2 replaces glitch 0 with glitch 2 in the pipeline. Its level starts at 0.5
        // and the slider shows 50, so progress is level times 100.
        pickRow(2);
        assertTrue(renders().contains(glitches.get(2)));
        assertFalse(renders().contains(glitches.get(0)));
        assertEquals(0.5f, glitches.get(2).getLevel(), 0);
        SeekBar slider = view(R.id.seekbarGlitch);
        assertEquals(View.VISIBLE, slider.getVisibility());
        assertEquals(50, slider.getProgress());
        // Row 0 hides the slider, and a second tap on the panel button closes the list.
        pickRow(0);
        assertEquals(View.GONE, slider.getVisibility());
        click(R.id.imgGlitchFx);
        assertEquals(View.GONE, view(R.id.rvFilter).getVisibility());
    }

    @Test
    public void filterPanelSwapsTheFilterAndClosesTheGlitchPanel() throws Exception {
        startPastTutorial();
        List<c_2> filters = field("filterEffects");
        click(R.id.imgGlitchFx);
        click(R.id.imgFilter);
        // Opening the filter panel closes the glitch panel, and filterItems now holds the filter
        // names, with row 1 being Grey.
        assertFalse(field("glitchPanelOpen"));
        assertEquals("Grey", ((List<FilterItem>) field("filterItems")).get(1).getName());
        pickRow(1);
        assertTrue(renders().contains(filters.get(1)));
        assertFalse(renders().contains(filters.get(0)));
        assertEquals(0.5f, filters.get(1).getLevel(), 0);
        // Only the slider of the panel in use is visible.
        assertEquals(View.VISIBLE, view(R.id.seekbarFilter).getVisibility());
        assertEquals(View.GONE, view(R.id.seekbarGlitch).getVisibility());
        pickRow(0);
        assertEquals(View.GONE, view(R.id.seekbarFilter).getVisibility());
    }

    @Test
    public void sliderAndTouchSetTheChosenLevel() throws Exception {
        startPastTutorial();
        click(R.id.imgFilter);
        pickRow(3);
        c_2 filter = field("currentFilter");
        ((SeekBar) view(R.id.seekbarFilter)).setProgress(30);
        // Progress 30 gives level 0.3.
        assertEquals(0.3f, filter.getLevel(), 0.001);
        // Touch x is given in hundredths of the display width: 70 steps give 0.7, 200 steps clamp
        // to 1, and a negative x clamps to 0.
        int step = activity.getWindowManager().getDefaultDisplay().getWidth() / 100;
        touch(MotionEvent.ACTION_MOVE, 70 * step);
        assertEquals(0.7f, filter.getLevel(), 0.001);
        touch(MotionEvent.ACTION_MOVE, 200 * step);
        assertEquals(1f, filter.getLevel(), 0.001);
        touch(MotionEvent.ACTION_MOVE, -5);
        assertEquals(0f, filter.getLevel(), 0.001);
    }

    @Test
    public void touchModeFollowsTouchDownAndUp() {
        startPastTutorial();
        click(R.id.imgTouch);
        // Touch mode sets c_2.H to 1. A finger down sets 0 and lifting it sets 1 again. Turning
        // the mode off leaves 0, and the toast and icon confirm each switch.
        assertEquals(1, c_2.H);
        assertEquals(activity.getString(R.string.touch_guide), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_touch, icon(R.id.imgTouch));
        touch(MotionEvent.ACTION_DOWN, 10);
        assertEquals(0, c_2.H);
        touch(MotionEvent.ACTION_UP, 10);
        assertEquals(1, c_2.H);
        click(R.id.imgTouch);
        assertEquals(0, c_2.H);
        assertEquals(R.drawable.ic_touch_none, icon(R.id.imgTouch));
    }

    @Test
    public void modeButtonsSwitchPhotoAndVideo() {
        startPastTutorial();
        // Video mode is the default. Photo mode shows the camera icon on the shutter and the photo
        // icon on the switch button, and hides the sound button. The switch button returns to
        // video mode.
        assertEquals(R.drawable.ic_video_play, icon(R.id.imgCamera));
        click(R.id.imgSwitchPhoto);
        assertEquals(R.drawable.ic_camera, icon(R.id.imgCamera));
        assertEquals(R.drawable.ic_switch_photo, icon(R.id.imgSwitchCamera));
        assertEquals(View.GONE, view(R.id.imgRecord).getVisibility());
        click(R.id.imgSwitchCamera);
        assertEquals(R.drawable.ic_video_play, icon(R.id.imgCamera));
        assertEquals(View.VISIBLE, view(R.id.imgRecord).getVisibility());
    }

    @Test
    public void photoIsSavedAndASecondTapWithin500msIsIgnored() throws Exception {
        startPastTutorial();
        File photo = new File(takePhoto());
        // Photos go under rootDir/GlitchVideoEffects/Photo, named as 8, 6 and 3 digits joined by
        // underscores. Each file must not be empty and must be passed to the media scanner.
        assertTrue(photo.getPath().startsWith(AppPaths.rootDir + "/GlitchVideoEffects/Photo/"));
        assertTrue(photo.getName().matches("\\d{8}_\\d{6}_\\d{3}\\.jpg"));
        assertTrue(photo.length() > 0);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(photo.getPath()));
        // An immediate second tap is ignored, so there is still one file.
        click(R.id.imgCamera);
        assertEquals(1, photo.getParentFile().list().length);
        wait(600);
        click(R.id.imgCamera);
        // A photo taken 600 ms later, within the same second, keeps the first.
        assertEquals(2, photo.getParentFile().list().length);
    }

    @Test
    public void recordingRunsTheClockAndLeavesTheVideo() throws Exception {
        startPastTutorial();
        wait(2000);
        // The start tap shows the record circle, hides the switch button and sets the clock to
        // 00:00. A tap one second in is ignored and recording continues.
        click(R.id.imgCamera);
        k recorder = field("videoRecorder");
        assertTrue(recorder.d());
        assertEquals(View.VISIBLE, view(R.id.imgRecordCircle).getVisibility());
        assertEquals(View.GONE, view(R.id.imgSwitchCamera).getVisibility());
        assertEquals("00:00", ((TextView) view(R.id.tvRecordVideo)).getText().toString());
        wait(1000);
        click(R.id.imgCamera);
        assertTrue(recorder.d());
        wait(1000);
        wait(1000);
        // Three seconds after the start tap the clock reads 00:03.
        assertEquals("00:03", ((TextView) view(R.id.tvRecordVideo)).getText().toString());
        click(R.id.imgCamera);
        assertFalse(recorder.d());
        String path = field("videoPath");
        // Video names have no three-digit part. The file must exist and be scanned, and the
        // buttons return to their idle state.
        assertTrue(path.matches(AppPaths.rootDir + "/GlitchVideoEffects/Video/\\d{8}_\\d{6}\\.mp4"));
        assertTrue(new File(path).exists());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));
        assertEquals(View.VISIBLE, view(R.id.imgSwitchCamera).getVisibility());
        assertEquals(View.GONE, view(R.id.imgRecordCircle).getVisibility());
    }

    @Test
    public void soundOffReachesTheRecorder() throws Exception {
        startPastTutorial();
        click(R.id.imgRecord);
        // Turning sound off swaps the icon, and a recording started afterwards reports isAudio
        // false.
        assertEquals(R.drawable.ic_recor_none, icon(R.id.imgRecord));
        wait(2000);
        click(R.id.imgCamera);
        assertFalse(((k) field("videoRecorder")).isAudio());
    }

    @Test
    public void torchTurnsTheFlashModeOnAndOff() throws Exception {
        startPastTutorial();
        click(R.id.imgFlash);
        // The button sets FLASH_MODE_TORCH on the camera and then back to FLASH_MODE_OFF, with
        // matching icons.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, ((Camera) field("camera")).getParameters().getFlashMode());
        assertEquals(R.drawable.ic_flash, icon(R.id.imgFlash));
        click(R.id.imgFlash);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, ((Camera) field("camera")).getParameters().getFlashMode());
        assertEquals(R.drawable.ic_flash_none, icon(R.id.imgFlash));
    }

    @Test
    public void flipOpensTheNextCameraWithTheSameEffects() throws Exception {
        startPastTutorial();
        click(R.id.imgFlash);
        click(R.id.imgGlitchFx);
        pickRow(1);
        c_2 glitch = field("glitchFilter");
        // Flipping opens camera 1, drops the torch state and hides the flash button, while the
        // chosen glitch stays in the pipeline. Flipping again returns to camera 0 and shows the
        // button.
        click(R.id.imgFlipCamera);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertFalse(field("flashOn"));
        assertEquals(View.GONE, view(R.id.imgFlash).getVisibility());
        assertTrue(renders().contains(glitch));
        click(R.id.imgFlipCamera);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(View.VISIBLE, view(R.id.imgFlash).getVisibility());
    }

    @Test
    public void pauseReleasesTheCameraAndResumeReopensIt() throws Exception {
        startPastTutorial();
        click(R.id.imgFlipCamera);
        Camera camera = field("camera");
        wait(2000);
        click(R.id.imgCamera);
        k recorder = field("videoRecorder");
        // Pausing mid-recording on camera 1 releases the camera and stops recording. Resuming
        // reopens camera 1, not the default 0, and previews again.
        controller.pause();
        idle();
        assertTrue(shadowOf(camera).isReleased());
        assertFalse(recorder.d());
        assertFalse(field("recordingVideo"));
        controller.resume();
        idle();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf((Camera) field("camera")).isPreviewing());
    }

    @Test
    public void previewTapOpensTheLastCaptureOrThePlaceholder() throws Exception {
        startPastTutorial();
        // With nothing captured in video mode, the preview tap shows the no-video placeholder.
        click(R.id.imgPreview);
        assertEquals(activity.getString(R.string.no_video), ((TextView) top().getView()).getText().toString());
        activity.onBackPressed();
        idle();
        String video = record();
        click(R.id.imgPreview);
        VideoView player = top().getView().findViewById(R.id.videoView);
        // After a recording, the player gets its path and is started, and the stamp text is the
        // start of the file name.
        assertEquals(video, shadowOf(player).getVideoPath());
        assertEquals(ShadowVideoView.START, shadowOf(player).getCurrentVideoState());
        assertTrue(new File(video).getName().startsWith(((TextView) top().getView().findViewById(R.id.tvStamp)).getText().toString()));
        activity.onBackPressed();
        idle();
        String photo = takePhoto();
        // Tapping preview with the torch on turns the flash off before the photo screen opens.
        click(R.id.imgFlash);
        click(R.id.imgPreview);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, ((Camera) field("camera")).getParameters().getFlashMode());
        assertTrue(top() instanceof PhotoPreviewFragment);
        assertNotNull(((ImageView) top().getView().findViewById(R.id.imgPhoto)).getDrawable());
        // Deleting the photo and going back makes MainActivity's back-stack listener call
        // checkSavedFiles. After that, photoPath must be empty and the next tap shows the no-photo
        // placeholder.
        new File(photo).delete();
        activity.onBackPressed();
        idle();
        assertEquals("", field("photoPath"));
        click(R.id.imgPreview);
        assertEquals(activity.getString(R.string.no_photo), ((TextView) top().getView()).getText().toString());
    }

    @Test
    public void backClosesAPanelThenAsksBeforeLeaving() throws Exception {
        startPastTutorial();
        click(R.id.imgGlitchFx);
        // The first Back only closes the open panel.
        activity.onBackPressed();
        assertEquals(View.GONE, view(R.id.rvFilter).getVisibility());
        // The hide-camera button asks before leaving. Cancel dismisses the dialog and the camera
        // screen stays on top.
        click(R.id.imgHideCamera);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.exitCancel).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertSame(fragment, top());
        wait(2000);
        click(R.id.imgCamera);
        // Back while recording also asks. OK stops the recorder and empties the back stack, and
        // MainActivity's listener then finishes the activity.
        activity.onBackPressed();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.exitOk).performClick();
        idle();
        assertFalse(((k) field("videoRecorder")).d());
        assertNull(top());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void optimalVideoSizeIsTheLargestSharedSizeWithin720p() {
        Camera camera = Camera.open(0);
        Camera.Size full = camera.new Size(1920, 1080);
        Camera.Size hd = camera.new Size(1280, 720);
        Camera.Size vga = camera.new Size(640, 480);
        Camera.Size svga = camera.new Size(800, 600);
        // In the first case, 1920x1080 is too large and 800x600 is not a preview size, so 1280x720
        // wins. A null video list falls back to the previews, leaving 640x480. With no shared size
        // within the limit, the result is null.
        assertEquals(hd, CameraSizeUtils.getOptimalVideoSize(Arrays.asList(full, vga, hd), Arrays.asList(full, svga, hd, vga)));
        assertEquals(vga, CameraSizeUtils.getOptimalVideoSize(Arrays.asList(full, vga), null));
        assertNull(CameraSizeUtils.getOptimalVideoSize(Arrays.asList(full, vga), Arrays.asList(full, svga)));
    }
}
