/*
 * Lists city names under sticky headers keyed by each city's letter, and lets a fast-scroll index
 * jump between letters. buildSections must run on the list before the index methods are used. It
 * records where each letter first appears and stores the sorted letters. getPositionForSection and
 * getSectionForPosition then read these with 1-based section numbers.
 */
package com.pelrirex.mansinthe.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.db.City;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class CityListAdapter extends BaseAdapter implements SectionIndexer, StickyListHeadersAdapter {
    private LayoutInflater inflater = null;
    private List<City> cities;
    /**
     * Maps each letter to its first index in the list. Entries are never removed, so a later
     * buildSections call keeps letters from an earlier one.
     */
    private HashMap<String, Integer> sectionPositions = new HashMap<String, Integer>();
    /**
     * Sorted keys of sectionPositions, null until buildSections runs, so the index methods fail
     * before then.
     */
    private String[] sectionLetters;

    public CityListAdapter(Context context, List<City> list) {

        this.cities = list;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }


    /**
     * 根据城市 首字母排列数组
     * 获得 每个首字母对应 的数据源的索引值
     *
     * @param citys
     */
    public void buildSections(List<City> citys) {

        int size = citys.size();

        char last = 'A';

        // 记录每个首字母第一次出现的位置
        for (int i = 0; i < size; i++) {

            String firstchar = citys.get(i).getLetter();
            // Only a letter's first appearance is kept. For cities with letters A, A, B, C the map
            // becomes A→0, B→2, C→3, and sectionLetters becomes [A, B, C].
            if (!sectionPositions.containsKey(firstchar)) {

                logDebug("distance = " + (firstchar.charAt(0) - last));

                sectionPositions.put(firstchar, i);
                logDebug("firstchar = " + firstchar + " position = " + i);
            }
            last = firstchar.charAt(0);

        }

        Iterator<String> iter = sectionPositions.keySet().iterator();

        List<String> key = new ArrayList<String>();
        while (iter.hasNext()) {

            key.add(iter.next());
        }

        // String ordering sorts the letters, so any lowercase letter would follow all uppercase
        // ones.
        Collections.sort(key);

        this.sectionLetters = new String[key.size()];

        key.toArray(this.sectionLetters);

        logDebug("key size= " + key.size());

    }

    @Override
    public Object[] getSections() {

        // An empty array means the list's index is offered no section labels.
        return new Object[0];
    }


    /**
     * @param section
     * @return 该section首字母 在整个列表中的位置
     */
    public int getPositionForSection(int section) {

        logDebug("section  = " + section);
        // Sections are 1-based, so with [A, B, C] section 2 reads index 1 and returns B's start,
        // 2. Zero, negatives and numbers past the end fall back to the first letter, so 0 and 4
        // both give 0. With no letters at all, index 0 throws.
        if (section <= 0 || section > sectionLetters.length) {
            section = 0;
        } else {
            section--;
        }

        String firstchar = sectionLetters[section];
        return sectionPositions.get(firstchar);
    }

    /**
     * @param position
     * 		当前列表的第一个 item的位置
     * @return 当前的section（索引）
     */
    public int getSectionForPosition(int position) {

        int section = 0;

        // The message is built even though logDebug discards it, so an empty sectionLetters throws
        // here.
        logDebug(">>>>>>>>>>>>>" + sectionLetters.length + ">>>" + sectionLetters[0]);

        for (int i = 1; i <= sectionLetters.length; i++) {

            // Sections are 1-based, so i runs from 1 to the last section. The result is the last
            // section whose start is not after position.
            int sectionStart = getPositionForSection(i);

            // With starts 0, 2 and 3, position 2 passes sections 1 and 2 and stops at section 3,
            // whose start 3 is greater than 2, so it returns 2. A position before the first start
            // returns 0.
            if (sectionStart > position) {

                return section;
            }

            section = i;

        }
        return section;
    }

    private void logDebug(String msg) {

        // 日志输出已关闭
    }


    /**
     * 设置头的id
     * 在这里用了首字母的ascii码
     */
    @Override
    public long getHeaderId(int position) {

        City item = (City) getItem(position);
        // The header id is the first character's code, so "C" gives 67 and consecutive cities with
        // the same first letter share a header, while the header text shows the full letter
        // string.
        return (long) item.getLetter().charAt(0);
    }

	/**
	 * 显示标题view
	 * @param position
	 * @param convertView
	 * @param parent
	 */


    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {

        ListHeaderHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.header_list_view, parent, false);

            holder = new ListHeaderHolder();

            holder.headerTitle = (TextView) convertView.findViewById(R.id.tvGridViewHeader);

            convertView.setTag(holder);
        } else {
            holder = (ListHeaderHolder) convertView.getTag();
        }

        logDebug("position = " + position);
        holder.headerTitle.setText(cities.get(position).getLetter());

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
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CityItemHolder holder;

        if (convertView == null) {


            convertView = inflater.inflate(R.layout.listitem_city_choice, parent, false);
            holder = new CityItemHolder();
            holder.cityName = (TextView) convertView.findViewById(R.id.tvCity);


            convertView.setTag(holder);
        } else {
            holder = (CityItemHolder) convertView.getTag();
        }

        holder.cityName.setText(cities.get(position).getCn());


        return convertView;
    }

    class CityItemHolder {

        TextView cityName;

    }

    class ListHeaderHolder {

        TextView headerTitle;
    }
}
