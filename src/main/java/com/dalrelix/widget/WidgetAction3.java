/*
 * Widget provider whose clicks run the third action, ACTION3.
 */
package com.dalrelix.widget;

public class WidgetAction3 extends BaseWidgetProvider {
    @Override
    protected WidgetActionType getActionType() {
        return WidgetActionType.ACTION3;
    }
}
