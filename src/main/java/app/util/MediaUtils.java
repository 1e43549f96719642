/*
 * Supplies the named rows for the effect panels from string-array resources, and hands saved files
 * to the media scanner.
 */
package app.util;

import android.content.Context;
import android.media.MediaScannerConnection;

import app.model.FilterItem;

import com.starvideo.shakiraproeditor.R;

import java.util.ArrayList;
import java.util.List;

public class MediaUtils
{
    /** Makes the files visible to gallery apps. */
    public static void scanFiles(Context context, String[] paths) {
        // Null MIME types let the scanner work out each type. With a null callback, completion is
        // not reported; the call returns before scanning ends.
        MediaScannerConnection.scanFile(context, paths, null, null);
    }

    /** A new list on each call, index for index with GlitchFilters.createGlitchFilters. */
    public static List<FilterItem> getGlitchItems(Context context) {
        return getItems(context, R.array.glitch_names);
    }

    /** A new list on each call, index for index with GlitchFilters.createFilters. */
    public static List<FilterItem> getFilterItems(Context context) {
        return getItems(context, R.array.filter_names);
    }

    private static List<FilterItem> getItems(Context context, int namesId) {
        List<FilterItem> items = new ArrayList<>();
        // One unselected item per resource string, in resource order, so position i names effect
        // i.
        for (String name : context.getResources().getStringArray(namesId)) {
            items.add(new FilterItem(name));
        }
        return items;
    }
}
