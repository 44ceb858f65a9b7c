/*
 * Configures a BottomNavigationView through two public support-library setters.
 */
package com.jalvero.mobileapproval.utils;

import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.widget.BottomNavigationView;

/**
 * 底部导航栏
 */
public class BottomNavigationViewHelper {

    /**
     * 关闭位移模式：所有条目都显示文字，选中时不平移
     */
    public static void disableShiftMode(BottomNavigationView view) {
        // LABELED keeps a label on every item whatever the menu size. The default mode hides the
        // labels of unselected items once the menu has more than three items.
        view.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        view.setItemHorizontalTranslationEnabled(false);
    }
}
