/*
 * Extends ListView with a footer panel that the user pulls up from the bottom of the list to ask
 * for more data. Touch moves at the end of the list drive a small state machine (DONE,
 * PULL_To_REFRESH, RELEASE_To_REFRESH, REFRESHING), and changeHeaderViewByState turns each state
 * into footer padding, arrow animation and tip text. Releasing past the threshold calls the
 * OnRefreshListener. The caller must later call onRefreshComplete or disableFootView to hide the
 * footer and return to DONE. A tap without movement is reported to the TouchEventListener with the
 * row view under the finger.
 */
package ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.frame.R;

import listener.OnRefreshListener;
import listener.TouchEventListener;

import util.LogHelper;

public class UIScrollToRefreshListView extends ListView implements
		AbsListView.OnScrollListener {
	private static final int RELEASE_To_REFRESH = 0;
	private static final int PULL_To_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;
	private static final int LOADING = 4;

	/**
	 * Finger travel is divided by this before it is compared with or added to the footer height,
	 * so a 180px drag counts as 60px.
	 */
	private static final int RATIO = 3;// 手势倍率

	private LayoutInflater inflater;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextview;
	private TextView lastUpdatedTextView;

	private int headContentHeight;
	private int headContentWidth;

	/**
	 * True once a pull origin has been stored in startY for the current gesture; ACTION_UP clears
	 * it.
	 */
	private boolean isRecored;// 是否已经记录服务坐标

	private int startY;// 开始下拉
	private int startX;// 开始下拉

	private int state;// 当前状态
	/**
	 * Set when a pull crosses into RELEASE_To_REFRESH, so that the next switch back to
	 * PULL_To_REFRESH plays reverseAnimation and flips the arrow back.
	 */
	private boolean isBack;// 是否是后退列表
	private OnRefreshListener refreshListener;
	/**
	 * Gates all of onTouchEvent's own handling, tap reporting included; showRefreshView sets it
	 * false and setonRefreshListener sets it true.
	 */
	private boolean isRefreshable;// 是否可以刷新
	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;
	private View footView;
	/**
	 * Holds totalItemCount from the latest onScroll call; ACTION_DOWN compares it with getCount()
	 * - 1.
	 */
	private int lastItemIndex;
	/**
	 * Set only by setAdapter(BaseAdapter); onScroll reads its count whenever the end of the list
	 * is visible.
	 */
	private BaseAdapter adapter;
	private TouchEventListener touchEventListener;

	public void setTouchEventListener(TouchEventListener touchEventListener) {
		this.touchEventListener = touchEventListener;
	}

	public UIScrollToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public UIScrollToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// A zero cache colour hint stops the list from filling rows with a solid colour while it
		// scrolls.
		this.setCacheColorHint(0);
		inflater = LayoutInflater.from(context);
		// Inflated without a parent, so the view has no layout params yet and measureView falls
		// back to fill width and wrap height.
		footView = (LinearLayout) inflater.inflate(
				R.layout.pull_to_refresh_header, null);
		arrowImageView = (ImageView) footView
				.findViewById(R.id.pull_head_arrowImageView);
		arrowImageView.setMinimumWidth(32);
		arrowImageView.setMinimumHeight(48);
		progressBar = (ProgressBar) footView
				.findViewById(R.id.pull_head_progressBar);
		tipsTextview = (TextView) footView
				.findViewById(R.id.pull_head_tipsTextView);
		lastUpdatedTextView = (TextView) footView
				.findViewById(R.id.pull_head_lastUpdatedTextView);
		lastUpdatedTextView.setTextColor(Color.BLACK);
		// Measures and hides the footer, and leaves pulling disabled until setonRefreshListener is
		// called.
		showRefreshView();
		// The false flag makes the footer row unselectable as a list item.
		addFooterView(footView, null, false);
		// Transparent selector that draws nothing
		setSelector(new Drawable() {

			@Override
			public void setColorFilter(ColorFilter cf) {
			}

			@Override
			public void setAlpha(int alpha) {
			}

			@Override
			public int getOpacity() {
				return 0;
			}

			@Override
			public void draw(Canvas canvas) {
			}
		});
	}

	/**
	 * Hides the footer by giving it a top padding of minus its measured height, so a 60px footer
	 * gets -60. It also rebuilds the arrow animations and resets state to DONE and isRefreshable
	 * to false, so calling it again disables pulling until setonRefreshListener runs once more.
	 */
	public void showRefreshView() {
		measureView(footView);
		headContentHeight = footView.getMeasuredHeight();
		headContentWidth = footView.getMeasuredWidth();
		footView.setPadding(0, -1 * headContentHeight, 0, 0);
		footView.invalidate();
		this.setOnScrollListener(this);

		// Flips the arrow 180 degrees about its centre; fillAfter keeps it flipped until
		// reverseAnimation or clearAnimation runs.
		animation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		animation.setFillAfter(true);

		reverseAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);

		state = DONE;
		isRefreshable = false;
	}

	public void visibleFootView() {
		footView.setVisibility(View.VISIBLE);
	}

	public void disableFootView() {
		// Goes through handler, so the footer reset runs later on the looper of the thread that
		// constructed this view.
		handler.sendMessage(handler.obtainMessage());
	}

	public void showHeaderView() {
		footView.setPadding(0, 0, 0, 0);
		footView.invalidate();
	}

	/**
	 * Within this class pageNumber and pagSize only feed the label text, so the caller must keep
	 * them current.
	 */
	public int pageNumber = 1;
	public int pagSize = 20;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		lastItemIndex = totalItemCount;
		// True when the last row, which is the footer, is on screen, except for a list whose first
		// two rows are all of it. By then adapter must have been set through
		// setAdapter(BaseAdapter), because its count is read here.
		if ((firstVisibleItem + visibleItemCount != 0 && firstVisibleItem
				+ visibleItemCount == totalItemCount)
				&& !(firstVisibleItem == 0 && visibleItemCount == 2 && totalItemCount == 2)) {
			if (adapter.getCount() % 20 == 0) {
				int bottom = getChildAt(getChildCount() - 1).getBottom();
				int height = this.getHeight();
			}
		} else {
			onMoveBack();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isRefreshable) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Takes the pull origin only when lastItemIndex equals getCount() - 1 and no
				// origin is held yet; otherwise ACTION_MOVE takes it once the last row shows.
				if (lastItemIndex == getCount() - 1 && isRecored == false) {
					isRecored = true;
					startX = (int) event.getX();
					startY = (int) event.getY();

					isMoved = false;
				}
				break;

			case MotionEvent.ACTION_UP:
				// A pull short of the threshold only resets to DONE, while one past it enters
				// REFRESHING and calls onRefresh(1). Nothing changes while a refresh is running.
				if (state != REFRESHING && state != LOADING) {
					if (state == PULL_To_REFRESH) {
						state = DONE;
						changeHeaderViewByState(state);
					}
					if (state == RELEASE_To_REFRESH) {
						state = REFRESHING;
						changeHeaderViewByState(state);
						this.onRefresh(1);
					}
				}
				isRecored = false;
				isBack = false;
				// A gesture with no movement counts as a tap. The position under the finger minus
				// the first visible position picks the child, so position 12 with 10 first visible
				// picks child 2. An INVALID_POSITION of -1 gives a negative index and is ignored.
				if (!isMoved) {
					int itemnum = pointToPosition((int) event.getX(),
							(int) event.getY()) - getFirstVisiblePosition();
					if (itemnum >= 0) {
						if (touchEventListener != null
								&& this.getChildAt(itemnum) != null) {
							touchEventListener.touchEvent(this
									.getChildAt(itemnum), null);
						}
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				int tempX = (int) event.getX();
				int tempY = (int) event.getY();
				// Any pixel of travel from startX/startY marks the gesture as moved, which stops
				// the tap report on ACTION_UP.
				if (Math.abs(tempX - startX) > 0
						|| Math.abs(tempY - startY) > 0) {
					isMoved = true;
				}
				// 【DOWN完】判断是否记录服务坐标
				if (!isRecored && this.getLastVisiblePosition() == getCount() - 1) {
					isRecored = true;
					startY = tempY;
				}
				// Upward travel (startY - tempY) divided by RATIO is compared with
				// headContentHeight, so with a 60px footer a 180px upward drag moves
				// PULL_To_REFRESH to RELEASE_To_REFRESH. The checks below are separate ifs, so one
				// event can pass through several states in turn, for example DONE to
				// PULL_To_REFRESH and then straight into the padding update.
				if (state != REFRESHING && isRecored && state != LOADING) {
					LogHelper.print("~~~~~~~~ state = " + state);
					if (state == RELEASE_To_REFRESH) {
						// 【MOVE完】下拉未超过底部，部分显示
						if (((startY - tempY) / RATIO < headContentHeight)
								&& (startY - tempY) > 0) {
							state = PULL_To_REFRESH;
							changeHeaderViewByState(state);
						}
						// 【MOVE完】上拉或未下拉，全部隐藏底部
						else if (tempY - startY >= 0) {
							state = DONE;
							changeHeaderViewByState(state);
						}
					}
					if (state == PULL_To_REFRESH) {
						// 【DOWN完-MOVE完】下拉超过底部，全部显示
						if ((startY - tempY) / RATIO >= headContentHeight) {
							state = RELEASE_To_REFRESH;
							isBack = true;
							changeHeaderViewByState(state);
						}
						else if (tempY - startY <= 0) {
							state = DONE;
							changeHeaderViewByState(state);
						}
					}
					if (state == DONE) {
						// 【停滞】后，下拉检测
						if (tempY - startY < 0) {
							state = PULL_To_REFRESH;
							changeHeaderViewByState(state);
						}
					}
					// The footer is already visible here with top padding 0, and its bottom
					// padding grows with the pull: a 60px footer dragged 90px gets 60 + 30 = 90.
					if (state == PULL_To_REFRESH) {
						footView.setPadding(
								0,
								0,
								0,
								headContentHeight
										+ ((startY - tempY) / RATIO));
					}
				}
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Every event that passes through interception resets the tap origin and clears isMoved.
		startX = (int) ev.getX();
		startY = (int) ev.getY();
		isMoved = false;
		return super.onInterceptTouchEvent(ev);
	}

	private boolean isMoved = false;

	/**
	 * Bound to the constructing thread's looper. It hides the footer, resets state to DONE and
	 * sets the label to the next page's range, so page 1 with pagSize 20 gives 21 - 40.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int firstIndex = ((pageNumber - 1) * pagSize) + 1;
			int lastIndex = ((pageNumber - 1) * pagSize) + pagSize + 1;
			lastUpdatedTextView.setText("【当前第" + pageNumber + "页  " + "释放显示第"
					+ (firstIndex + 20) + " - " + (lastIndex + 19) + "条");
			footView.setPadding(0, -1 * headContentHeight, 0, 0);
			footView.invalidate();
			state = DONE;
		}
	};

	/**
	 * Maps a state onto the footer. RELEASE_To_REFRESH flips the arrow, PULL_To_REFRESH shows it
	 * unflipped, REFRESHING shows the whole footer with the progress bar in place of the arrow,
	 * and DONE hides the footer again behind its negative top padding. Other values do nothing.
	 */
	public void changeHeaderViewByState(int myState) {
		switch (myState) {
		case RELEASE_To_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextview.setVisibility(View.VISIBLE);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.startAnimation(animation);
			tipsTextview.setText("释放刷新...");
			break;
		case PULL_To_REFRESH:
			progressBar.setVisibility(View.GONE);
			tipsTextview.setVisibility(View.VISIBLE);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);
			// isBack means the arrow is still flipped from RELEASE_To_REFRESH, so it rotates back
			// once and the flag is cleared.
			if (isBack) {
				isBack = false;
				arrowImageView.clearAnimation();
				arrowImageView.startAnimation(reverseAnimation);
				tipsTextview.setText("下拉刷新...");
			} else {
				tipsTextview.setText("下拉刷新...");
			}
			break;
		case REFRESHING:
			footView.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			tipsTextview.setText("正在刷新...");
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			break;
		case DONE:
			footView.setPadding(0, -1 * headContentHeight, 0, 0);
			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			arrowImageView.setImageResource(R.drawable.refresh);
			tipsTextview.setText("下拉刷新...");
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Also turns pulling on, so it must come after any showRefreshView call, which turns it off.
	 */
	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
		isRefreshable = true;
	}

	public void setRefreshAble(boolean _isRefreshable) {
		isRefreshable = _isRefreshable;
	}

	public void setEnabel(boolean enabled) {
		this.setEnabled(enabled);
	}

	/**
	 * Call when the work started by onRefresh is finished. For page 1 the label reads 1 - 20.
	 */
	public void onRefreshComplete() {
		state = DONE;
		// Page 2 with pagSize 20 gives 21 - 40.
		int firstIndex = ((pageNumber - 1) * pagSize) + 1;
		int lastIndex = ((pageNumber - 1) * pagSize) + pagSize;
		lastUpdatedTextView.setText("当前第" + pageNumber + "页  " + "显示第"
				+ firstIndex + " - " + lastIndex + "条");
		changeHeaderViewByState(state);
	}

	/**
	 * Forwards the refresh type to the listener if one is set; the touch path always passes 1.
	 */
	private void onRefresh(int type) {
		if (refreshListener != null) {
			refreshListener.onRefresh(type);
		}
	}

	private void onMoveBack() {
	}

	/**
	 * Measures the footer before layout against a zero, unspecified width spec. Height is exact
	 * when the params give a positive height and unspecified otherwise, so getMeasuredHeight
	 * returns the natural content height.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0,
				0 + 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * This overload takes a BaseAdapter so that onScroll can read its count; an adapter passed
	 * through ListView.setAdapter(ListAdapter) leaves the field unset. On page 1 the label reads
	 * 21 - 40, because lastIndex is 0 + 21 and 19 is added to it.
	 */
	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
		int firstIndex = ((pageNumber - 1) * pagSize) + 1;
		int lastIndex = ((pageNumber - 1) * pagSize) + 21;
		lastUpdatedTextView.setText("【当前第" + pageNumber + "页  " + "释放显示第"
				+ (firstIndex + 20) + " - " + (lastIndex + 19) + "条");
		super.setAdapter(adapter);
	}

}
