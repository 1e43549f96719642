/*
 * Base for the app's fragments: on attach it stores the host in activity, and the cast throws
 * ClassCastException if the host is not a FragmentActivity.
 */
package app.base;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public class BaseFragment extends Fragment
{
    protected FragmentActivity activity;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (FragmentActivity) context;
    }
}
