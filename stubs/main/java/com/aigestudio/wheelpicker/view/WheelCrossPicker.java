// Stand-in for WheelPicker 1.0.x (com.aigestudio.wheelpicker): the picker as a scrolling list.
package com.aigestudio.wheelpicker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.aigestudio.wheelpicker.core.AbstractWheelPicker;

import java.util.ArrayList;
import java.util.List;

/** Shows its items in a list; a tap on one picks it. */
public class WheelCrossPicker extends ListView {

    private List<String> data = new ArrayList<>();
    private AbstractWheelPicker.OnWheelChangeListener listener;

    public WheelCrossPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Selection here comes only from a tap on a list row, while the library's picker is a
        // wheel that selects the item left at its centre when the scroll stops.
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onWheelSelected(position, data.get(position));
                }
            }
        });
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (listener != null) {
                    listener.onWheelScrollStateChanged(scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    public void setData(List<String> data) {
        this.data = data;
        setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, data));
    }

    public void setOnWheelChangeListener(AbstractWheelPicker.OnWheelChangeListener listener) {
        this.listener = listener;
    }
}
