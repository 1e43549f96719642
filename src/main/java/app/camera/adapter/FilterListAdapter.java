/*
 * Shows a list of FilterItem rows as text labels and reports taps by position to one optional
 * listener. Each row's background shows whether its item is selected. The adapter only reads the
 * selected flags, so whoever changes them must notify the adapter before the rows redraw.
 */
package app.camera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.model.FilterItem;

import com.starvideo.shakiraproeditor.R;

import java.util.List;

public class FilterListAdapter extends RecyclerView.Adapter<FilterListAdapter.ViewHolder>
{
    public interface OnFilterClickListener {
        void onFilterSelected(int position);
    }

    private final Context context;
    private final List<FilterItem> items;
    private OnFilterClickListener listener;

    public FilterListAdapter(Context context, List<FilterItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Returns this so it can be chained after the constructor. Passing null stops tap reports,
     * because the click handler checks for null.
     */
    public FilterListAdapter setOnFilterClickListener(OnFilterClickListener listener) {
        this.listener = listener;
        return this;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_filter, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        FilterItem item = items.get(position);
        holder.name.setText(item.getName());
        holder.name.setBackgroundColor(ContextCompat.getColor(context, item.isSelected() ? R.color.colorAccent : R.color.colorPanel));
        // The position is read when the tap happens, through getAdapterPosition, rather than
        // captured from position. That keeps it right after rows move without a rebind.
        holder.itemView.setOnClickListener(view -> {
            if (listener != null) {
                listener.onFilterSelected(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tvFilterName);
        }
    }
}
