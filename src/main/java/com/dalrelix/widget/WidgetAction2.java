/*
 * Widget provider whose clicks run the second action, ACTION2.
 */
package com.dalrelix.widget;

public class WidgetAction2 extends BaseWidgetProvider {
    @Override
    protected WidgetActionType getActionType() {
        return WidgetActionType.ACTION2;
    }
}
