package ui.listview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * List with pull-to-refresh at the top and a load-more footer at the bottom.
 * The list always holds exactly one header view (position 0, only hidden when pulling is turned
 * off) and one footer view, neither of them selectable, so adapter item i is list position i + 1.
 */
public class DragRefreshListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Told when the list is pulled down to refresh and when the next page is wanted.
	 */
	public interface DragRefreshListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** 底部状态：未设置，底部不显示 */
	private static final int FOOTER_STATE_NONE = 0;
	/** 底部状态：没有更多数据 */
	private static final int FOOTER_STATE_NO_MORE = 2;
	/** 底部状态：正在加载下一页 */
	private static final int FOOTER_STATE_LOADING = 3;
	/** 底部状态：点击或滑到底部加载更多 */
	private static final int FOOTER_STATE_LOAD_MORE = 5;

	/** Finger travel is divided by this to give the header height. */
	private static final float RATIO = 2f;
	private static final int TEXT_COLOR = Color.GRAY;

	private DragRefreshListViewListener listener;

	private LinearLayout headerContent;
	private TextView headerText;
	/** Height of the header when fully shown; pulling past it refreshes. */
	private int headerHeight;
	private int headerVisibleHeight = 0;
	private boolean headerEnable = true;
	private boolean refreshing = false;

	private TextView footerText;
	private int footerState = FOOTER_STATE_NONE;

	private float lastY = -1;

	public DragRefreshListView(Context context) {
		super(context);
		init();
	}

	public DragRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Header and footer are added here, before any adapter is set.
	 */
	private void init() {
		float density = getResources().getDisplayMetrics().density;
		headerHeight = (int) (60 * density);
		int padding = (int) (12 * density);

		// The header's own height follows the pull through headerContent, because a list row
		// with height 0 would be measured to its content.
		LinearLayout header = new LinearLayout(getContext());
		header.setOrientation(LinearLayout.VERTICAL);
		headerContent = new LinearLayout(getContext());
		headerContent.setGravity(Gravity.BOTTOM);
		headerText = new TextView(getContext());
		headerText.setGravity(Gravity.CENTER);
		headerText.setTextColor(TEXT_COLOR);
		headerText.setText("下拉刷新");
		headerContent.addView(headerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, headerHeight));
		header.addView(headerContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header, null, false);

		LinearLayout footer = new LinearLayout(getContext());
		footer.setOrientation(LinearLayout.VERTICAL);
		footerText = new TextView(getContext());
		footerText.setGravity(Gravity.CENTER);
		footerText.setTextColor(TEXT_COLOR);
		footerText.setPadding(padding, padding, padding, padding);
		footerText.setVisibility(View.GONE);
		footerText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (footerState == FOOTER_STATE_LOAD_MORE) {
					loadMore();
				}
			}
		});
		footerText.setClickable(false);
		footer.addView(footerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		addFooterView(footer, null, false);

		setHeaderDividersEnabled(false);
		setFooterDividersEnabled(false);
		setOnScrollListener(this);
	}

	public void setDragRefreshListViewListener(DragRefreshListViewListener listener) {
		this.listener = listener;
	}

	/**
	 * false turns pulling off and hides the header; it stays in the list as position 0.
	 */
	public void setHeaderViewEnable(boolean enable) {
		headerEnable = enable;
		if (!enable) {
			setHeaderVisibleHeight(0);
		}
	}

	public void setFooterViewState(int state) {
		setFooterViewState(state, null);
	}

	/**
	 * State 5 shows text (default "加载更多") and loads the next page when touched or when the list
	 * reaches its end. State 2 shows text (default "没有更多了") and does nothing. State 3 is the
	 * loading state set by loadMore; any other state hides the footer.
	 */
	public void setFooterViewState(int state, String text) {
		footerState = state;
		switch (state) {
		case FOOTER_STATE_LOAD_MORE:
			footerText.setText(text != null ? text : "加载更多");
			break;
		case FOOTER_STATE_NO_MORE:
			footerText.setText(text != null ? text : "没有更多了");
			break;
		case FOOTER_STATE_LOADING:
			footerText.setText(text != null ? text : "正在加载...");
			break;
		default:
			footerText.setVisibility(View.GONE);
			footerText.setClickable(false);
			return;
		}
		footerText.setVisibility(View.VISIBLE);
		footerText.setClickable(state == FOOTER_STATE_LOAD_MORE);
	}

	/**
	 * Ends a refresh: the header shows whether it succeeded and is hidden again after
	 * delayMillis.
	 */
	public void refreshComplete(boolean success, long delayMillis) {
		if (refreshing) {
			refreshing = false;
			headerText.setText(success ? "刷新完成" : "刷新失败");
		}
		postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!refreshing) {
					setHeaderVisibleHeight(0);
					headerText.setText("下拉刷新");
				}
			}
		}, delayMillis);
	}

	private void setHeaderVisibleHeight(int height) {
		headerVisibleHeight = Math.max(0, height);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContent.getLayoutParams();
		lp.height = headerVisibleHeight;
		headerContent.setLayoutParams(lp);
	}

	private void loadMore() {
		setFooterViewState(FOOTER_STATE_LOADING);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The down event may have gone to a row, so the first event seen starts the track.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (headerEnable && !refreshing && getFirstVisiblePosition() == 0
					&& (headerVisibleHeight > 0 || dy > 0)) {
				setHeaderVisibleHeight(headerVisibleHeight + (int) (dy / RATIO));
				headerText.setText(headerVisibleHeight > headerHeight ? "松开刷新" : "下拉刷新");
				setSelection(0);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (headerEnable && !refreshing && headerVisibleHeight > 0) {
				// The pull's moves were kept from AbsListView, so the release must not reach it as a tap.
				ev.setAction(MotionEvent.ACTION_CANCEL);
				if (headerVisibleHeight > headerHeight) {
					refreshing = true;
					setHeaderVisibleHeight(headerHeight);
					headerText.setText("正在刷新...");
					if (listener != null) {
						listener.onRefresh();
					}
				} else {
					setHeaderVisibleHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Reaching the footer while it offers more loads the next page once; the footer then shows
	 * the loading state until the caller sets a new state.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (footerState == FOOTER_STATE_LOAD_MORE && firstVisibleItem + visibleItemCount >= totalItemCount) {
			loadMore();
		}
	}
}
