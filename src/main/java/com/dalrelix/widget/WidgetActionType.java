/*
 * Names the three widget actions and holds each one's label string resource, which
 * BaseWidgetProvider.onUpdate shows on the widget.
 */
package com.dalrelix.widget;

import com.dalrelix.porta.R;

import java.io.Serializable;

/**
 * Marked Serializable so a constant can travel as the ACTIONID intent extra.
 */
public enum WidgetActionType implements Serializable{
    ACTION1(R.string.widget_action_1),
    ACTION2(R.string.widget_action_2),
    ACTION3(R.string.widget_action_3);

    int labelResId;

    WidgetActionType(int labelResId) {
        this.labelResId = labelResId;
    }

    public int getLabelResId() {
        return labelResId;
    }
}
