/*
 * Builds the filter groups from resources on every call, joining each with its paid flag stored in
 * SharedPreferences under the group id, and writes flags back one group at a time.
 */
package com.norsato.materialmanager;

import android.content.Context;
import android.content.SharedPreferences;

import com.makeupface.sweetcamera.sweetsnap.norsato.R;
import com.meitu.template.bean.FilterGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The filter groups (R.array.filter_groups, "id,sku" with an empty SKU for a free group), their
 * paid state kept in SharedPreferences.
 */
public class FilterGroupManager {
    private final Context context;

    private FilterGroupManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static FilterGroupManager getInstance(Context context) {
        return new FilterGroupManager(context);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("filter_group_paid", Context.MODE_PRIVATE);
    }

    public List<FilterGroup> getFilterGroups() {
        List<FilterGroup> groups = new ArrayList<>();
        for (String entry : context.getResources().getStringArray(R.array.filter_groups)) {
            // Limit -1 keeps a trailing empty field: "5," splits into "5" and "", giving SKU null;
            // without it parts[1] would not exist.
            String[] parts = entry.split(",", -1);
            String id = parts[0];
            // Integer.parseInt throws on an id that is not a number.
            groups.add(new FilterGroup(Integer.parseInt(id), parts[1].isEmpty() ? null : parts[1],
                    prefs().getInt(id, 0)));
        }
        return groups;
    }

    public FilterGroup getFilterGroup(int id) {
        // Rebuilds the whole list on each call and returns the first group with the id, or null
        // when none has it.
        for (FilterGroup group : getFilterGroups()) {
            if (group.getId() == id) {
                return group;
            }
        }
        return null;
    }

    public void updateFilterGroup(FilterGroup group) {
        // Only the paid flag is stored; the id and SKU always come from resources.
        prefs().edit().putInt(String.valueOf(group.getId()), group.getIsPaid()).apply();
    }
}
