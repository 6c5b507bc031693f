/*
 * Widget provider whose clicks run the first action, ACTION1.
 */
package com.dalrelix.widget;

public class WidgetAction1 extends BaseWidgetProvider {
    @Override
    protected WidgetActionType getActionType() {
        return WidgetActionType.ACTION1;
    }
}
