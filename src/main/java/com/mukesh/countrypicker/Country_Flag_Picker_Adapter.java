/*
 * RecyclerView adapter over a list of Country_Names: each row shows one country's flag and name
 * and reports a tap to the listener with that country. Rows are inflated from country_picker_row,
 * and ViewHolder looks up their two views once per row.
 */
package com.mukesh.countrypicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A row a country: its flag and name. A textColor of 0 leaves the row layout's color.
 */
public class Country_Flag_Picker_Adapter extends RecyclerView.Adapter<Country_Flag_Picker_Adapter.ViewHolder> {
    private final Context context;
    /**
     * Used as given; when the owner changes this list, it must call a notify method itself.
     */
    private final List<Country_Names> countries;
    private final OnCountryClickListener listener;
    private final int textColor;

    public Country_Flag_Picker_Adapter(Context context, List<Country_Names> countries, OnCountryClickListener listener, int textColor) {
        this.context = context;
        this.countries = countries;
        this.listener = listener;
        this.textColor = textColor;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.country_picker_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Country_Names country = countries.get(position);
        // Set on every bind because a ViewHolder is reused for other positions.
        holder.flag.setImageResource(country.getFlag());
        holder.name.setText(country.getName());
        // One color is used for all rows, so a recycled row can't carry a wrong color.
        if (textColor != 0) {
            holder.name.setTextColor(textColor);
        }
        // Replaced on each bind and bound to this position's country, so a recycled row reports
        // its current country.
        holder.itemView.setOnClickListener(v -> listener.OnCountryClick(country));
    }

    @Override
    public int getItemCount() {
        return countries.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView flag;
        TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            flag = itemView.findViewById(R.id.country_picker_flag);
            name = itemView.findViewById(R.id.country_picker_name);
        }
    }

    public interface OnCountryClickListener {
        void OnCountryClick(Country_Names country);
    }
}
