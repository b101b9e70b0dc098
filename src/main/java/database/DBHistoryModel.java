package database;

import java.util.List;

/**
 * One row of the history_value table: a data list stored under a unique mark, with the time it
 * was last written. The list is stored serialized, so its elements must be Serializable.
 */
public class DBHistoryModel {
    private String onlyMark;
    private String updateTime;
    private List<Object> dataList;

    public String getOnlyMark() {
        return onlyMark;
    }

    public void setOnlyMark(String onlyMark) {
        this.onlyMark = onlyMark;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public List<Object> getDataList() {
        return dataList;
    }

    public void setDataList(List<Object> dataList) {
        this.dataList = dataList;
    }
}
