/*
 * Draws a horizontal tab bar of equal-width cells, each with an icon above a centred label, and
 * marks the selected cell with a lighter fill, a teal strip and its alternate icon. addItem
 * supplies the names, icon pairs and listener, and must run first: until then draw paints nothing
 * and touches change nothing. Releasing a touch picks the cell under the finger, repaints and
 * calls the listener with the view and the event. Painting shares CommonTools' paint objects, so
 * their colour and style are set again before each use.
 */
package ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import listener.DisposeListener;
import listener.TouchEventListener;

import util.CommonTools;
import util.StringUtils;

public class UIToolBarView extends View implements DisposeListener {

    public enum IconAlignment {
        LEFT_TOP, RIGHT_TOP, LEFT_BOTTOM, RIGHT_BOTTOM
    };

    /**
     * Public, so it can be set without the clamping and repaint that setSelectedIndex does.
     */
    public int selectedIndex = 0;
    private int maxButtonSize = 5;
    /**
     * Each entry holds two bitmaps: index 0 is the normal icon and index 1 the selected one.
     */
    private List<Bitmap[]> itemList = new ArrayList<Bitmap[]>();
    public int toolBarWidth = UIScreen.screenWidth;
    /**
     * Defaults taken from UIScreen; draw replaces toolBarHeight with the view's real height.
     */
    public int toolBarHeight = UIScreen.screenHeight / 10;

    private int buttonWidth;
    private int marginWidth;
    private int buttonheight;
    public final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Both colour stops are the same, so this background is flat.
     */
    private GradientDrawable grad = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
            new int[] { 0xfff0f0f0, 0xfff0f0f0 });

    private TouchEventListener touchEventListener;
    private List<String> nameList;
    private int topColor = 0;

    /**
     * A width of 0 means match parent in the layout params and screen width for cell sizing, while
     * the height is always exact. Call this before addItem, which divides toolBarWidth by the item
     * count.
     */
    public void setToolBarRect(int w, int h) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w == 0 ? ViewGroup.LayoutParams.MATCH_PARENT
                : w, h);
        this.setLayoutParams(lp);
        toolBarWidth = w == 0 ? UIScreen.screenWidth : w;
        toolBarHeight = h;
    }

    public void setBG(int restID) {
        setBackgroundResource(restID);
    }

    public UIToolBarView(Context context) {
        super(context);
        setToolBarRect(UIScreen.screenWidth, toolBarHeight);
        setBackgroundDrawable(grad);
    }

    private boolean isSpeEnable = true;

    /**
     * Each name needs an icon at the same index in both icon lists, each passed through
     * StringUtils.readBitmap with screenWidth / 15. An empty list divides by zero. A 1080px bar
     * with 5 names gives 216px cells, and a 72px first icon leaves a 72px margin on each side in
     * every cell.
     */
    public void addItem(List<String> _list, List<Integer> icoNameList, List<Integer> icoNameList_lightBlue,
            TouchEventListener _touchEventListener) {
        maxButtonSize = _list.size();
        touchEventListener = _touchEventListener;
        nameList = new ArrayList<String>();
        nameList.addAll(_list);
        itemList.clear();
        buttonWidth = toolBarWidth / maxButtonSize;
        for (int i = 0; i < _list.size(); i++) {
            itemList.add(new Bitmap[] {
                    StringUtils.readBitmap(StringUtils.readBitmap(getContext(), icoNameList.get(i)),
                            UIScreen.screenWidth / 15),
                    StringUtils.readBitmap(StringUtils.readBitmap(getContext(), icoNameList_lightBlue.get(i)),
                            UIScreen.screenWidth / 15) });
        }
        marginWidth = (buttonWidth - itemList.get(0)[0].getWidth()) / 2;
    }

    public void removeIcon(int index) {
    }

    public void changeItem(int index) {
    }

    public void setSpeEnable(boolean isSpeEnable) {
        this.isSpeEnable = isSpeEnable;
    }

    /**
     * Overrides draw without calling super, so the background drawable and onDraw are skipped and
     * the BG_COLOR fill takes their place.
     */
    @Override
    public void draw(Canvas c) {
        if (itemList.isEmpty()) {
            return;
        }
        toolBarHeight = this.getHeight();
        CommonTools.getPaint().setStyle(Paint.Style.FILL);
        CommonTools.getPaint().setColor(BG_COLOR);
        c.drawRect(0, 0, this.getWidth(), this.getHeight(), CommonTools.getPaint());

        if (isSpeEnable) {
            CommonTools.getPaint().setColor(sepColor);
            c.drawRect(0, 0, this.getWidth(), 1, CommonTools.getPaint());
        }

        // The icon top sits at a sixth of the height and the label baseline at 87%, so a 192px bar
        // puts icons at 32 and text at 167. The label size is a sixth of the height plus 2dp.
        for (int i = 0; i < maxButtonSize; i++) {
            if (isSpeEnable) {
                CommonTools.getPaint().setColor(sepColor);
                if (i == 0) {
                    c.drawLine(0, 0, 0, this.getWidth(), CommonTools.getPaint());
                } else if (i == maxButtonSize - 1) {
                    c.drawLine(this.getWidth(), 0, this.getWidth(), this.getWidth(), CommonTools.getPaint());
                }
                c.drawLine(buttonWidth * i + buttonWidth, 0,
                        buttonWidth * i + buttonWidth, this.getWidth(), CommonTools.getPaint());
            }
            // The highlight fill and teal strip are drawn only when separators are enabled; the
            // selected icon and text colour apply either way.
            if (selectedIndex == i && isSpeEnable) {
                mPaint.setColor(0xfffafafa);
                c.drawRect(buttonWidth * i, 1, buttonWidth * i + buttonWidth,
                        getHeight(), mPaint);
                CommonTools.getPaint().setColor(0xff1dbab0);
                CommonTools.getPaint().setStyle(Paint.Style.FILL);
                c.drawRect(buttonWidth * i, 0, buttonWidth * i + buttonWidth, 3,
                        CommonTools.getPaint());

            }
            c.drawBitmap((selectedIndex == i ? itemList.get(i)[1] : itemList.get(i)[0]),
                    marginWidth + (buttonWidth * i), toolBarHeight / 6, null);
            CommonTools.getTextPaint().setTextSize(
                    toolBarHeight / 6 + StringUtils.dipToPx(2.0f));
            CommonTools.getTextPaint().setColor((selectedIndex == i ? textColor
                    : Color.GRAY));
            c.drawText(nameList.get(i), (buttonWidth - CommonTools.getTextPaint()
                    .measureText(nameList.get(i))) / 2 + (buttonWidth * i),
                    (toolBarHeight * 87 / 100), CommonTools.getTextPaint());
        }
        // Drawn last so this line covers the separator line; a value of 0 turns it off.
        if (topColor != 0) {
            CommonTools.getPaint().setColor(topColor);
            c.drawLine(0, 0, this.getWidth(), 0, CommonTools.getPaint());
        }
    }

    @Override
    public void dispose() {
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    /**
     * Passing 0 makes the bar match its parent's width.
     */
    public UIToolBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setToolBarRect(0, toolBarHeight);
        setBackgroundDrawable(grad);
    }

    @Override
    public boolean onTouchEvent(android.view.MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && buttonWidth > 0) {
            // For example, x 500 with 216px cells selects index 2. The leftover pixels on the right
            // belong to the last cell.
            selectedIndex = Math.min((int) event.getX() / buttonWidth, maxButtonSize - 1);
            postInvalidate();
            if (touchEventListener != null) {
                touchEventListener.touchEvent(this, event);
            }
        }
        // Returns true for every event, so the view keeps receiving the gesture through to
        // ACTION_UP.
        return true;
    };

    /**
     * Clamps the index to the item range, so 7 with 5 items becomes 4, and to 0 when there are no
     * items.
     */
    public void setSelectedIndex(int index) {
        if (index < 0) {
            index = 0;
        } else if (index >= itemList.size()) {
            index = (itemList.size() == 0 ? 0 : itemList.size() - 1);
        }
        selectedIndex = index;
        postInvalidate();
    }

    public void setSmallIcon(int index, String imgName,
            IconAlignment iconAlign) {

    }

    private final int sepColor = 0xff19b9af;
    private int textColor = 0xff19b9af;
    private final int BG_COLOR = 0xfff0f0f0;

    /**
     * Passing 0 as _topColor removes the top line.
     */
    public void setTextColor(int _color, int _topColor) {
        textColor = _color;
        topColor = _topColor;
    }

}
