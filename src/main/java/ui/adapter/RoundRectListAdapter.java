/*
 * Builds each row in code on first use, keeps its child views in a ViewHolder stored as the row's
 * tag, and rebinds the model's icons, text and colour on every call. Each bind also gives the row
 * a fresh background from newBackground, chosen by comparing the row's position with getCount.
 * Positions index straight into the list passed to the constructor, which is held as passed.
 */
package ui.adapter;

import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import ui.UIRoundedRectListView;

/**
 * Rows of a UIRoundedRectListView: left icon, text in its colour and right icon, on a white
 * background whose outer corners are rounded, so the rows together form one rounded rectangle.
 */
public class RoundRectListAdapter extends BaseAdapter {
	private static final int BACKGROUND_COLOR = 0xFFFFFFFF;
	private static final int BORDER_COLOR = 0xFFCCCCCC;

	private List<UIRoundedRectListView.RectListModel> list;

	public RoundRectListAdapter(List<UIRoundedRectListView.RectListModel> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public UIRoundedRectListView.RectListModel getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an id follows the row's place, not its model.
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only new rows are built here; a recycled row keeps its child views and is just rebound
		// below.
		if (convertView == null) {
			holder = new ViewHolder();
			float density = parent.getResources().getDisplayMetrics().density;
			int padding = (int) (10 * density);
			int iconSize = (int) (24 * density);

			LinearLayout row = new LinearLayout(parent.getContext());
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setMinimumHeight((int) (44 * density));
			row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));

			holder.leftIcon = new ImageView(parent.getContext());
			LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(iconSize, iconSize);
			leftParams.setMargins(padding, 0, 0, 0);
			row.addView(holder.leftIcon, leftParams);

			holder.content = new TextView(parent.getContext());
			holder.content.setTextSize(16);
			holder.content.setPadding(padding, padding, padding, padding);
			// Zero width with weight 1 lets the text fill the space left between the two
			// fixed-size icons.
			row.addView(holder.content, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

			holder.rightIcon = new ImageView(parent.getContext());
			LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(iconSize, iconSize);
			rightParams.setMargins(0, 0, padding, 0);
			row.addView(holder.rightIcon, rightParams);

			row.setTag(holder);
			convertView = row;
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		UIRoundedRectListView.RectListModel model = list.get(position);
		// Resource id 0 leaves the icon empty.
		holder.leftIcon.setImageResource(model.leftIcon);
		holder.content.setText(model.content);
		holder.content.setTextColor(model.textColor);
		holder.rightIcon.setImageResource(model.rightIcon);
		// Set on every bind because a reused row may have sat at another position with other
		// rounded corners.
		convertView.setBackgroundDrawable(newBackground(convertView, position));
		return convertView;
	}

	/**
	 * The first row rounds its top corners, the last row its bottom corners, a single row all
	 * four.
	 */
	private GradientDrawable newBackground(View row, int position) {
		float density = row.getResources().getDisplayMetrics().density;
		float r = 8 * density;
		// With density 2, r is 16 pixels; in a three-row list, position 0 gets top 16 and bottom
		// 0, position 2 gets top 0 and bottom 16, and position 1 gets neither.
		float top = position == 0 ? r : 0;
		float bottom = position == getCount() - 1 ? r : 0;
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(BACKGROUND_COLOR);
		// The stroke is at least one pixel, so at density 0.75 it is 1 rather than 0.
		drawable.setStroke(Math.max(1, (int) density), BORDER_COLOR);
		// The radii are x,y pairs for top-left, top-right, bottom-right and bottom-left, so the
		// first four values round the top corners.
		drawable.setCornerRadii(new float[] { top, top, top, top, bottom, bottom, bottom, bottom });
		return drawable;
	}

	private static final class ViewHolder {
		ImageView leftIcon;
		TextView content;
		ImageView rightIcon;
	}
}
