package com.norlanor.nitetronic.ui.bottommenu.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One tab of the bottom menu: its label comes from the layout.
 */
public class TabView extends TextView {

    /**
     * This two-argument constructor lets the tab be inflated from a layout.
     */
    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
