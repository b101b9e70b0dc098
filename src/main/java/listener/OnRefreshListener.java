/*
 * Callback invoked on refresh, passed an integer refresh time.
 */
package listener;

/**
 * 刷新监听对象
 */

public interface OnRefreshListener {
    void onRefresh(int refreshTime);
}
