/*
 * Hosts the app's screens as a stack of fragments in one container, starting with the camera
 * screen. Every screen goes on the back stack. A back-stack listener finishes the activity once
 * the stack is empty, and tells the camera screen to recheck its saved files whenever it is back
 * on top.
 */
package com.bs.videoeffects.ui.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.camera.ui.CameraFilterFragment;

import com.starvideo.shakiraproeditor.R;

public class MainActivity extends FragmentActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        FragmentManager manager = getSupportFragmentManager();
        manager.addOnBackStackChangedListener(() -> {
            if (manager.getBackStackEntryCount() == 0) {
                finish();
            } else if (getTopFragment() instanceof CameraFilterFragment) {
                ((CameraFilterFragment) getTopFragment()).checkSavedFiles();
            }
        });
        // Only on a fresh start. After recreation the fragment manager restores the stack itself,
        // and adding again would stack a second camera screen.
        if (savedInstanceState == null) {
            addFragment(new CameraFilterFragment());
        }
    }

    /** Shows the fragment on top of the current screen; Back takes it off again. */
    public void addFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.myLayout, fragment)
                .addToBackStack(fragment.getClass().getName())
                .commit();
    }

    @Override
    public void onBackPressed() {
        // The camera screen decides what Back does, so the default pop is skipped for it.
        if (getTopFragment() instanceof CameraFilterFragment) {
            ((CameraFilterFragment) getTopFragment()).handleBackPress();
        } else {
            super.onBackPressed();
        }
    }

    private Fragment getTopFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.myLayout);
    }
}
