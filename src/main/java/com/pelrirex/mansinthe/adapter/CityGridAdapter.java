/*
 * Shows cities as a grid of checkboxes grouped under sticky headers. sortMode picks the grouping:
 * 2 groups cities by their letter, and any other value groups them by rank, with the header text
 * looked up in headers. A box is drawn checked when the city's zone id occurs in the
 * selectedZoneIds string, and a tap is passed to the listener rather than stored here.
 */
package com.pelrirex.mansinthe.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.db.City;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.List;

public class CityGridAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
    private LayoutInflater inflater = null;
    private List<String> headers;
    private List<City> cities;
    private int sortMode;
    /**
     * Starts empty so the contains check in getView works before any selection is set; passing
     * null to the setter would make getView throw.
     */
    private String selectedZoneIds = "";
    private OnCityCheckedListener listener;

    /**
     * This does not refresh the grid, so the new mode appears only once the adapter is redrawn.
     */
    public void setSortMode(int sortMode) {

        this.sortMode = sortMode;
    }

    public CityGridAdapter(Context context, List<String> headers, List<City> list) {

        this.headers = headers;
        this.cities = list;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.sortMode = 0;

    }

    private void logDebug(String msg) {

        // 日志输出已关闭
    }

    /**
     * 返回标题的id
     */
    @Override
    public long getHeaderId(int position) {

        City item = (City) getItem(position);

        // Rows with equal ids share one header, so cities should be ordered by the active key. In
        // letter mode the id is the first character's code, so "B" gives 66.
        if (sortMode == 2) {
            return (long) item.getLetter().charAt(0);
        } else {
            return (long) (item.getRank());
        }

    }

    /**
     * 显示标题view
     *
     * @param position
     * @param convertView
     * @param parent
     */

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {

        GridHeaderHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.header_gridview, parent, false);

            holder = new GridHeaderHolder();
            holder.title = (TextView) convertView.findViewById(R.id.tvGridViewHeader);

            convertView.setTag(holder);
        } else {
            holder = (GridHeaderHolder) convertView.getTag();
        }

        logDebug("position = " + position);

        if (sortMode == 2) {
            holder.title.setText(cities.get(position).getLetter());
        } else {

            // The rank is used as an index into headers, so every rank must be a valid position in
            // that list.
            holder.title.setText(headers.get(cities.get(position).getRank()));
        }

        return convertView;
    }


    @Override
    public int getCount() {

        return cities.size();
    }

    @Override
    public Object getItem(int position) {

        return cities.get(position);
    }

    @Override
    public long getItemId(final int position) {

        return position;
    }

    class GridHeaderHolder {

        TextView title;
    }

    /**
     * @param selectedZoneIds
     *         已选城市的zone_id串
     */
    public void setSelectedZoneIds(String selectedZoneIds) {

        this.selectedZoneIds = selectedZoneIds;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        GridItemHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.griditem_city, parent, false);
            holder = new GridItemHolder();
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cbCity);
            convertView.setTag(holder);
        } else {
            holder = (GridItemHolder) convertView.getTag();
        }

        holder.checkBox.setText(cities.get(position).getCn());
        logDebug("mSelectedZoneIds = " + selectedZoneIds + " zone_id = " + cities.get(position).getZoneId() +
                         " CN = " + cities.get(position).getCn());
        // This is a plain substring test on the whole string, so with "101,202" a city whose zone
        // id is "202" is drawn checked.
        holder.checkBox.setChecked(selectedZoneIds.contains(cities.get(position).getZoneId()));

        holder.checkBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // isClearAll is always reported as false. The checkbox toggles itself on a
                    // tap, and the lasting checked state comes only from setSelectedZoneIds.
                    listener.onCityChecked(cities.get(position), false);
                }
            }
        });

        return convertView;
    }

    public void setListener(OnCityCheckedListener listener) {
        this.listener = listener;
    }

    public interface OnCityCheckedListener {
        void onCityChecked(City selectCity, boolean isClearAll);
    }

    class GridItemHolder {

        CheckBox checkBox;
    }

}
