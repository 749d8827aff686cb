/*
 * Feeds a sectioned list of search results, one section per MajorSearchModel: its title becomes
 * the section header and its majors list supplies the rows. Row views are SearchMajorItemView
 * instances, built once and refilled on recycling, and headers reuse a holder stored in the view
 * tag.
 */
package com.garrora.kaoyanpro.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daldaza.BaseActivity;
import com.daldaza.widget.listview.SectionedBaseAdapter;
import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.model.MajorModel;
import com.garrora.kaoyanpro.model.MajorSearchModel;
import com.garrora.kaoyanpro.widget.SearchMajorItemView;

import java.util.LinkedList;

public class MajorSearchAdapter extends SectionedBaseAdapter {

    private BaseActivity mBaseActivity;
    /**
     * Each entry is one section; its majors list must be non-null for any section that
     * getCountForSection reaches.
     */
    private LinkedList<MajorSearchModel> dataList;

    public MajorSearchAdapter(BaseActivity baseActivity,
                              LinkedList<MajorSearchModel> dataList) {
        mBaseActivity = baseActivity;
        this.dataList = dataList;
    }

    @Override
    public MajorModel getItem(int section, int position) {
        // Returns null instead of throwing when the list, the section entry or its majors is null,
        // or when position is past the end of the section.
        if (dataList != null && dataList.get(section) != null
                && dataList.get(section).majors != null
                && dataList.get(section).majors.size() > position
                && position >= 0 && section >= 0)
            return dataList.get(section).majors.get(position);
        return null;
    }

    @Override
    public long getItemId(int section, int position) {
        // Ids are positions within a section, so sections with the same row count share the same
        // ids.
        return position;
    }

    @Override
    public int getSectionCount() {
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public int getCountForSection(int section) {
        // Sections past the end of the list report 0 rows.
        if (dataList != null && dataList.size() > section)
            return dataList.get(section).majors.size();
        return 0;
    }

    @Override
    public View getItemView(int section, int position, View convertView,
                            ViewGroup parent) {
        if (convertView == null) {
            // A recycled view is assumed to be a SearchMajorItemView, and reInitViewsData refills
            // it with the new major instead of building a new view.
            convertView = new SearchMajorItemView(mBaseActivity,
                    getItem(section, position));
        } else {
            ((SearchMajorItemView) convertView).reInitViewsData(getItem(
                    section, position));
        }
        return convertView;
    }

    class HeaderHolder {
        public TextView mTitleView;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView,
                                     ViewGroup parent) {
        // The holder caches the header's title view, so recycled headers skip findViewById and
        // only have their text replaced.
        HeaderHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mBaseActivity).inflate(
                    R.layout.view_subject_group_title, null);
            holder = new HeaderHolder();
            holder.mTitleView = (TextView) convertView
                    .findViewById(R.id.arrondi_header_title);
            holder.mTitleView.setText(dataList.get(section).title);
            convertView.setTag(holder);
        } else {
            holder = (HeaderHolder) convertView.getTag();
            holder.mTitleView.setText(dataList.get(section).title);
        }

        return convertView;
    }

}
