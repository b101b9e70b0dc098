/*
 * Describes one first-level menu entry: index, label, child entries and their inflated views,
 * arrow icon, its own layout and expanded state.
 */
package datamodel;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 一级列表的Model
 */

public class GroupMenuModel {

    /**
     * 箭头的图标
     */
    public int arrowIconID;
    /**
     * 二级列表的信息
     */
    public List<ChildMenuModel> childList;
    /**
     * 二级列表的View，通过inflater获取的
     */
    public List<View> childViewList;

    /**
     * 一级列表的索引
     */
    public int groupIndex;
    /**
     * 一级列表的名字
     */
    public String groupLabel;
    /**
     * 一级列表的布局(用于收起时使用)
     */
    public ViewGroup groupView;
    /**
     * 是否展开
     */
    public boolean isExpand;

    /**
     * Sets only index, label and children; the views, arrow icon and expanded flag keep Java
     * defaults, so isExpand starts false.
     */
    public GroupMenuModel(int index, String groupLabel, List<ChildMenuModel> childList) {
        this.groupIndex = index;
        this.groupLabel = groupLabel;
        this.childList = childList;
    }
}
