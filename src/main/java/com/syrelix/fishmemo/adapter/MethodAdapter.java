/*
 * Lists fishing methods in a selection dialog and supports case-insensitive filtering by title.
 * Each row shows a radio mark for the chosen method, the method title and its catch count. methods
 * holds the full set, while filteredMethods is the separate list actually displayed; filter and
 * resetFilter rebuild it from methods and refresh the view. Every position passed to
 * MethodListener refers to filteredMethods.
 */
package com.syrelix.fishmemo.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.syrelix.fishmemo.FishingDataStore;
import com.syrelix.fishmemo.Method;
import com.syrelix.fishmemo.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MethodAdapter extends RecyclerView.Adapter<MethodAdapter.MethodHolder> {
    /**
     * The full, unfiltered set, used as the source by both filter and resetFilter.
     */
    public List<Method> methods = Collections.emptyList();
    /**
     * A list of its own, so clearing it during filtering never empties methods.
     */
    private List<Method> filteredMethods = new ArrayList<Method>();
    private LayoutInflater inflater;
    private MethodListener listener;
    /**
     * The uId of the method to mark. setSelectedId does not refresh, so callers must notify the
     * adapter before the marks change.
     */
    private String selectedId;

    public MethodAdapter(Context context, List<Method> data) {
        inflater = LayoutInflater.from(context);
        methods = data;
        filteredMethods.addAll(methods);
    }

    @Override
    public int getItemCount() {
        return filteredMethods.size();
    }

    public void setListener(MethodListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(MethodHolder holder, final int position) {
        // Set the RadioButton
        final Method method = filteredMethods.get(position);
        // Every branch sets the checked state because recycled holders would otherwise keep an
        // earlier mark.
        if (selectedId != null) {
            if (method.uId.equals(selectedId)) {
                holder.selectedRadio.setChecked(true);
            } else {
                holder.selectedRadio.setChecked(false);
            }
        } else {
            holder.selectedRadio.setChecked(false);
        }
        holder.nameText.setText(method.title);
        holder.timesUsedText.setText(FishingDataStore.sumCatchesByMethod(method.uId)+"");
        // The edit click captures the bind-time position and method and reports both to
        // onMethodEdit.
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMethodEdit(position, method.uId);
                }
            }
        });
    }

    /**
     * Lower-cases both sides and matches substrings, so "fly" matches "Fly Fishing". An empty
     * query keeps every method, and the query must not be null.
     */
    public void filter(String query) {
        filteredMethods.clear();
        for (Method m : methods) {
            String temp = m.title.toLowerCase();
            String q = query.toLowerCase();
            if (temp.contains(q)) {
                filteredMethods.add(m);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public MethodHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_method_dialog, parent, false);
        MethodHolder holder = new MethodHolder(view);
        return holder;
    }

    public void setSelectedId(String uId) {
        selectedId = uId;
    }

    public void resetFilter() {
        filteredMethods.clear();
        filteredMethods.addAll(methods);
        notifyDataSetChanged();
    }

    public interface MethodListener {
        void onMethodClick(View view, int position, String methodId);
        void onMethodEdit(int position, String methodId);
    }

    class MethodHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        RadioButton selectedRadio;
        TextView nameText;
        TextView timesUsedText;
        ImageView editButton;

        public MethodHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            selectedRadio = (RadioButton) itemView.findViewById(R.id.dialog_method_selected);
            // The radio only displays the selection, so taps on it reach the row's click handler.
            selectedRadio.setOnClickListener(null);
            selectedRadio.setClickable(false);
            nameText = (TextView) itemView.findViewById(R.id.dialog_method_name);
            timesUsedText = (TextView) itemView.findViewById(R.id.dialog_method_times_used);
            editButton = (ImageView) itemView.findViewById(R.id.dialog_method_edit);

        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                if (this.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                // Both the position and the uId come from filteredMethods, so under an
                // active filter they match the displayed row.
                listener.onMethodClick(v, this.getAdapterPosition(), filteredMethods.get(this.getAdapterPosition()).uId);
            }
        }
    }


}
