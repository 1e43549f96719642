/*
 * Holds the absolute path of the external storage root, read once when the class loads.
 */
package app.common;

import android.os.Environment;

public class AppPaths
{
    public static final String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath();
}
