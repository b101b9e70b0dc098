/*
 * Holds the icon resource id and label for one second-level menu entry.
 */
package datamodel;

/**
 * 二级列表的Model
 */

public class ChildMenuModel {
    /**
     * 图标
     */
    public int iconID;
    /**
     * 名字
     */
    public String label;

    public ChildMenuModel(int iconID, String label) {
        this.iconID = iconID;
        this.label = label;
    }
}
