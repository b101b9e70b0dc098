/*
 * A layout inflated from uidatepicker that holds year, month and day wheels in a dialog anchored
 * to the bottom of the screen, with cancel and confirm buttons and, in range mode, two title
 * buttons holding a start and an end date. Both constructors run init, so every view exists before
 * any setter is used. Changing the year or month rebuilds the day wheel's adapter with that
 * month's length. When a wheel stops scrolling, the wheel date is written into whichever title
 * button is selected; tapping a title button loads its date back into the wheels. Confirm compares
 * the two title dates and reports the tag, or -1 when the start is after the end.
 */
package ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.frame.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import listener.DisposeListener;
import listener.OnPickerChangedListener;
import listener.OnPickerSelectListener;
import listener.TouchEventListener;

import ui.adapter.NumericPickerAdapter;

import util.DisposeHelper;
import util.TimeCalculate;

/**
 * 日期时间选择器
 */
@SuppressWarnings("deprecation")
public class UIDatePicker extends LinearLayout implements
		TouchEventListener, WheelView.OnPickerScrollListener, DisposeListener, View.OnTouchListener {

	/** 年 */
	private WheelView yearView;
	/** 月 */
	private WheelView monthView;
	/** 日 */
	private WheelView dayView;
	/**弹出框*/
	private Dialog dialog;
	/**Window*/
	private Window mWindow;
	/**
	 * Attributes of the dialog window, changed in show to place the dialog at the bottom and fill
	 * the width.
	 */
	private WindowManager.LayoutParams lp;
	/** 日是否被手动调整过 */
	private boolean isDayChanged = false;
	/** 左按钮 */
	private UIButton leftButton;
	/** 右按钮 */
	private UIButton rightButton;
	/** 左按钮,（标题按钮） */
	private TextView leftTitleButton;
	/** 右按钮 (标题按钮)*/
	private TextView rightTitleButton;
	/** 文本框(标题文本) */
	private TextView titleView;
	/** 当前日期 */
	private Calendar ctime;
	/** 当前日期对象 */
	private Date date;
	/**
	 * Shared formatter that is recreated with a new pattern (yyyy, MM or dd) before each use.
	 */
	private SimpleDateFormat df;
	/** 标记,根据控件来区分 */
	private int tag;
	/** titleView布局 */
	private RelativeLayout titleLayout;
	/** 时间选择布局 */
	private LinearLayout uidatepicker_wheelLinearLayout;
	/** 年月日时间选择面版 */
	private RelativeLayout uidatepicker_wheelRelativeLayout;
	/** 判断是选择的左按钮还是右按钮 */
	private boolean leftTitleButtonIsSelect = true;
	/** 可调时间日期选择监听 */
	private OnPickerSelectListener onPickerSelectListener;
	/** 前一个左时间 */
	String preLeftTime;
	/** 前一个右时间 */
	String preRightTime;

	/**
	 * Context used to build the dialog, the inflater and the alert.
	 */
	private Context _context;
	/** 获得一个格利高利历(Gregorian calendar)改变的年份,也就是,该年为起始日期年份. */
	private static int gregorianCutoverYear = 1582;
	/** 提示框 */
	private UIAlertView alertView;

	public UIDatePicker(Context context) {
		super(context);
		_context = context;
		init();
	}

	public UIDatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		_context = context;
		init();
	}
    
	public void touchEvent(View sender, MotionEvent event) {

	}
	/**
	 * 显示提示信息
	 * 
	 * @param title
	 * @param message
	 */
	private void showAlert(String title, String message) {
		// A single alert is reused; later calls only replace its title and message.
		if (alertView == null) {
			alertView = new UIAlertView(_context, title, message, null);
		} else {
			alertView.setTitle(title);
			alertView.setMessage(message);
		}
		alertView.show();
	}
	/**
	 * 验证日期
	 */
	private void validateDate() {
		// 获取选择的时间，并验证合法性
		String lStartTime = getLeftTime();
		String lEndTime = getRightTime();
		if (lStartTime == null || lEndTime == null) {
			return;
		}
		// The slashes become dashes before CalculateDays; a negative result means the start date
		// is after the end date.
		lStartTime = lStartTime.replace("/", "-");
		lEndTime = lEndTime.replace("/", "-");
		int time = TimeCalculate.getInstance().CalculateDays(lStartTime,
				lEndTime);
		if (time < 0) {
			showAlert("提示", "开始时间不能大于结束时间");
			// After the alert, -1 is reported instead of the tag so the listener can tell that the
			// range was rejected.
			onPickerSelectListener.onSelect(-1);
		} else {
			onPickerSelectListener.onSelect(tag);
		}
	}

	private void init() {
		// The dialog is created here and receives this view as its content at the end of init;
		// show sets it again.
		dialog = new Dialog(_context, R.style.FullHeightDialog);
		dialog.setCanceledOnTouchOutside(true);
		LayoutInflater inflater = (LayoutInflater) _context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this view as the root attaches the layout's children to it, which is why
		// the findViewById calls below work.
		inflater.inflate(R.layout.uidatepicker, this);

		// 设置年月日
		yearView = ((WheelView) findViewById(R.id.year));
		yearView.addScrollingListener(this);

		monthView = ((WheelView) findViewById(R.id.month));
		monthView.addScrollingListener(this);

		dayView = ((WheelView) findViewById(R.id.day));
		dayView.addScrollingListener(this);

		leftButton = ((UIButton) findViewById(R.id.leftButtonForDatePicker));
		rightButton = (UIButton) findViewById(R.id.rightButtonForDatePicker);
		leftTitleButton = ((TextView) findViewById(R.id.leftButtonForDatePickerTitle));
		rightTitleButton = ((TextView) findViewById(R.id.rightButtonForDatePickerTitle));

		rightButton.setIcon(R.drawable.button_gh_normal,
				R.drawable.button_gh_focus);
		rightButton.setText("确定", Color.BLACK);
		rightButton.setTouchListener(new TouchEventListener() {
			@Override
			public void touchEvent(View sender, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (onPickerSelectListener != null) {
						validateDate();
						dialog.dismiss();
					}
				}
			}
		});

		leftButton.setIcon(R.drawable.button_gh_normal,
				R.drawable.button_gh_focus);
		leftButton.setText("取消", Color.BLACK);// 设置属性
		leftButton.setTouchListener(new TouchEventListener() {
			@Override
			public void touchEvent(View sender, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (dialog != null) {
						dialog.dismiss();// 销毁窗体
					}
				}
			}
		});
		titleView = (TextView) findViewById(R.id.datePickerTitleView);
		titleLayout = (RelativeLayout) findViewById(R.id.titleViewLineForDatePicker);

		// 设置默认值
		ctime = Calendar.getInstance();
		date = ctime.getTime();
		// The year wheel covers 1949 to 2100, so a year's index is the year minus 1949; for
		// example, 2000 maps to index 51.
		NumericPickerAdapter numericWheelAdapter = new NumericPickerAdapter(1949, 2100);
		df = new SimpleDateFormat("yyyy");
		yearView.setAdapter(numericWheelAdapter);
		yearView.setLabel("年");
		yearView.setCurrentItem(Integer.parseInt(df.format(date)) - 1949);

		// 设置月控件
		NumericPickerAdapter adapter = new NumericPickerAdapter(1, 12, "%02d");
		monthView.setAdapter(adapter);
		monthView.setLabel("月");
		monthView.setCyclic(true);
		df = new SimpleDateFormat("MM");
		// The month adapter starts at 1, so the index is the month minus 1.
		monthView.setCurrentItem(Integer.parseInt(df.format(date)) - 1);

		// 默认日期设置为所在月份的天数
		dayView.setLabel("天");
		dayView.setCyclic(true);
		// Builds the first day wheel for the selected year and month; isDayChanged is still false,
		// so today's day of the month is selected.
		setDayNumc(
				Integer.parseInt(yearView.getAdapter().getItem(
						yearView.getCurrentItem())),
				Integer.parseInt(monthView.getAdapter().getItem(
						monthView.getCurrentItem())));
		// 添加change事件
		yearView.addChangingListener(new OnPickerChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				setDayNumc(Integer.parseInt(yearView.getAdapter().getItem(
						yearView.getCurrentItem())), Integer
						.parseInt(monthView.getAdapter().getItem(
								monthView.getCurrentItem())));

			}
		});
		// 添加change事件
		monthView.addChangingListener(new OnPickerChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				setDayNumc(Integer.parseInt(yearView.getAdapter().getItem(
						yearView.getCurrentItem())), Integer
						.parseInt(monthView.getAdapter().getItem(
								monthView.getCurrentItem())));

			}
		});
		// 添加change事件
		dayView.addChangingListener(new OnPickerChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Once the user moves the day wheel, later rebuilds keep the chosen day, clamped
				// to the month's length, instead of resetting to today's day.
				isDayChanged = true;
			}
		});
		if (dialog != null) {
			dialog.setContentView(this);
		}
	}

	/**
	 * 设置天数的规律
	 * 
	 * @param year
	 * @param month
	 */
	private void setDayNumc(int year, int month) {
		int dayNum = 0;
		// Months outside 1 to 12 fall through to default and leave the day wheel unchanged.
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			dayNum = 31;
			setDayWheel(dayNum, isLeapYear(year));
			return;
		case 2:
			dayNum = 28;
			setDayWheel(dayNum, isLeapYear(year));
			return;
		case 4:
		case 6:
		case 9:
		case 11:
			dayNum = 30;
			setDayWheel(dayNum, isLeapYear(year));
			return;
		default:
			break;
		}

	}

	/**
	 * 设置天数的可变数据
	 * 
	 * @param dayNum
	 * @param isLeapYear
	 */
	private void setDayWheel(int dayNum, boolean isLeapYear) {
		// The leap-year flag only matters for February, turning 28 days into 29.
		if (isLeapYear) {
			if (dayNum == 28) {
				dayNum = dayNum + 1;
			}
		}
		int theLastDay;
		// Clamps the old index to the new month: index 30 (the 31st) moved into a 30-day month
		// becomes 29, which is the 30th.
		if (this.dayView.getCurrentItem() > dayNum - 1) {
			theLastDay = dayNum - 1;
		} else {
			theLastDay = this.dayView.getCurrentItem();
		}
		NumericPickerAdapter dayAdapter = new NumericPickerAdapter(1, dayNum,
				"%02d");
		dayView.setAdapter(dayAdapter);
		df = new SimpleDateFormat("dd");
		if (isDayChanged) {
			// The adapter item at index theLastDay is theLastDay+1, so this selects index
			// theLastDay again.
			dayView.setCurrentItem(Integer.parseInt(dayView.getAdapter()
					.getItem(theLastDay)) - 1);
		} else {
			// Until the user touches the day wheel, the day shown comes from the date captured
			// when init ran.
			dayView.setCurrentItem(Integer.parseInt(df.format(date)) - 1);
		}

	}

	/**
	 * 设置日期回调
	 * 
	 * @param onPickerSelectListener
	 */
	public void setOnPickerSelectListener(
			OnPickerSelectListener onPickerSelectListener) {
		// A null argument is ignored and the previous listener is kept.
		if (onPickerSelectListener != null) {
			this.onPickerSelectListener = onPickerSelectListener;
		}
	}

	/**
	 * 设置tag，后续根据tag来判断是哪个控件
	 * 
	 * @param tag
	 */
	public void setTag(int tag) {
		// This int overload stores into the field that validateDate reports; it does not change
		// the View tag that getTag returns.
		this.tag = tag;
	}

	/**
	 * 设置日期翻到指定日期
	 * @param year
	 * @param month
	 * @param day
	 */
	public void setWheelDate(int year, int month, int day) {
		// Uses the same offsets as init: year minus 1949, month minus 1 and day minus 1.
		yearView.setCurrentItem(year - 1949);
		monthView.setCurrentItem(month - 1);
		dayView.setCurrentItem(day - 1);

	}

	/**
	 * 显示日期选择器
	 */
	public void show() {
		// Moves the dialog window to the bottom at full width before showing it.
		mWindow = dialog.getWindow();
		lp = mWindow.getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		dialog.onWindowAttributesChanged(lp);
		dialog.setContentView(this);
		dialog.show();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// After the normal measure, the wheel panel is given the wheel row's measured height plus
		// 10 pixels; this runs on every measure pass.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		uidatepicker_wheelLinearLayout = (LinearLayout) findViewById(R.id.uidatepicker_wheelLinearLayout);
		uidatepicker_wheelRelativeLayout = (RelativeLayout) findViewById(R.id.uidatepicker_wheelRelativeLayout);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				(uidatepicker_wheelLinearLayout.getMeasuredHeight() + 10));
		uidatepicker_wheelRelativeLayout.setLayoutParams(params);
		uidatepicker_wheelRelativeLayout
				.setBackgroundResource(R.drawable.ui_pickerview);
	}

	/**
	 * 隐藏日期选择器
	 */
	public void close() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * 获取选择的日期
	 * 
	 * @return
	 */
	public String getSelectDateValue() {
		// The parts are joined with dashes; month and day come zero-padded from the %02d adapters.
		return new StringBuilder(String.valueOf(yearView.getAdapter().getItem(
				yearView.getCurrentItem()))).append("-").append(
				monthView.getAdapter().getItem(monthView.getCurrentItem()))
				.append("-").append(
						dayView.getAdapter().getItem(dayView.getCurrentItem()))
				.toString();
	}

	public String getSelectDate() {
		// Same values as getSelectDateValue but joined with slashes; this is the yyyy/MM/dd text
		// that the title buttons hold and that onTouch splits.
		return new StringBuilder(String.valueOf(yearView.getAdapter().getItem(
				yearView.getCurrentItem()))).append("/").append(
				monthView.getAdapter().getItem(monthView.getCurrentItem()))
				.append("/").append(
						dayView.getAdapter().getItem(dayView.getCurrentItem()))
				.toString();
	}

	/**
	 * 设置标题信息：标题名称，标题View
	 * 
	 * @param infotitle
	 */
	public void setTitle(String infotitle) {
		titleView.setText(infotitle);
	}

	public void setTitleView(TextView _titleView) {
		// Replaces the title view inside titleLayout; later setTitle calls go to the new view.
		titleLayout.removeView(titleView);
		titleLayout.addView(_titleView);
		titleView = _titleView;
	}

	public void setTimeTitleView(boolean istrue) {
		if (istrue) {
			// Range mode: both title buttons show the current wheel date, the left one starts
			// selected, and this view handles their touches.
			titleView.setText("—");
			leftTitleButton
					.setBackgroundResource(R.drawable.btn_date_click);
			leftTitleButtonIsSelect = true;
			leftTitleButton.setOnTouchListener(this);
			rightTitleButton
					.setBackgroundResource(R.drawable.btn_date_click);
			rightTitleButton.setOnTouchListener(this);
			preLeftTime = getSelectDate();
			leftTitleButton.setText(getSelectDate());
			preRightTime = getSelectDate();
			rightTitleButton.setText(getSelectDate());

			leftTitleButton.setTextSize(16);
			rightTitleButton.setTextSize(16);
		}
	}
    
	public void setLeftRightTime(int lYear,int lMonth,int lDay,int rYear,
			int rMonth,int rDay){
		
		setWheelDate(lYear, lMonth, lDay);
		// Pads by hand to the yyyy/MM/dd form so that onTouch can split the text; only the left
		// date is loaded into the wheels.
		leftTitleButton.setText(lYear+"/"
				+ (lMonth < 10 ? "0" + lMonth : lMonth) + "/"
				+ (lDay < 10 ? "0" + lDay : lDay));
		rightTitleButton.setText(rYear + "/"
				+ (rMonth < 10 ? "0" + rMonth : rMonth) + "/"
				+ (rDay < 10 ? "0" + rDay : rDay));
	}
    
	/**
	 * 获取左右开始结束时间
	 * 
	 * @return
	 */
	public String getTitleTime() {
		if (leftTitleButton != null && rightTitleButton != null) {
			// Joins the two dates with a dash, or returns null once the title buttons are gone.
			return leftTitleButton.getText() + "-" + rightTitleButton.getText();
		} else {
			return null;
		}

	}

	/**
	 * 获取左时间
	 * 
	 * @return
	 */
	public String getLeftTime() {
		return leftTitleButton != null ? (String) leftTitleButton.getText()
				: null;
	}

	/**
	 * 获取右时间
	 * 
	 * @return
	 */
	public String getRightTime() {
		return rightTitleButton != null ? (String) rightTitleButton.getText()
				: null;
	}

	/**
	 * 设置左按钮
	 * 
	 * @param leftButtonTitle
	 *            左按钮标题
	 * @param leftButtonTag
	 *            左按钮标记
	 * @param textColor
	 *            文本颜色
	 * @param resBgID
	 *            背景图资源ID
	 * @param resHLID
	 *            高亮背景资源ID
	 */
	public void setLeftButton(String leftButtonTitle, int leftButtonTag,
			int textColor, int resBgID, int resHLID,
			TouchEventListener touchEventListener) {
		setButton(leftButton, leftButtonTag, leftButtonTitle, textColor,
				resBgID, resHLID, touchEventListener);
	}

	/**
	 * 设置右按钮
	 * 
	 * @param rightButtonTitle
	 *            右按钮标题
	 * @param rightButtonTag
	 *            右按钮标记
	 * @param textColor
	 *            文本颜色
	 * @param resBgID
	 *            背景图资源ID
	 * @param resHLID
	 *            高亮背景资源ID
	 */
	public void setRightButton(String rightButtonTitle, int rightButtonTag,
			int textColor, int resBgID, int resHLID,
			TouchEventListener touchEventListener) {
		setButton(rightButton, rightButtonTag, rightButtonTitle, textColor,
				resBgID, resHLID, touchEventListener);
	}

	/**
	 * 设置单个按钮
	 * 
	 * @param button
	 * @param buttonTag
	 * @param buttonTitle
	 * @param textColor
	 * @param resBgID
	 * @param resHLID
	 * @param touchEventListener
	 */
	private void setButton(UIButton button, int buttonTag,
			String buttonTitle, int textColor, int resBgID, int resHLID,
			TouchEventListener touchEventListener) {
		button.setText(buttonTitle, textColor);
		// The tag is stored as an Integer; getLeftButtonTag and getRightButtonTag parse its string
		// form.
		button.setTag(Integer.valueOf(buttonTag));
		button.setImageID(resBgID, resHLID);
		button.setTouchListener(touchEventListener);

	}

	/**
	 * 获取左按钮的标签id
	 * 
	 * @return
	 */
	public int getLeftButtonTag() {
		// Returns -1 only when the button reference is null.
		return leftButton != null ? Integer.parseInt(leftButton.getTag().toString())
				: -1;
	}

	/**
	 * 获取右按钮的标签id
	 * 
	 * @return
	 */
	public int getRightButtonTag() {
		return rightButton != null ? Integer.parseInt(rightButton.getTag().toString())
				: -1;
	}

	private boolean isLeapYear(int year) {
		// From 1582 the Gregorian rule applies, so 1900 is not a leap year and 2000 is; before
		// 1582 every fourth year is one, so 1500 counts.
		if (year >= gregorianCutoverYear) {
			if ((year % 4 != 0) || ((year % 100 == 0) && (year % 400 != 0)))
				return false;
		} else if (year % 4 != 0)
			return false;
		return true;
	}

	/**
	 * 资源回收
	 */
	@Override
	public void dispose() {
		// After dispose the wheels and dialog are null, so show, getSelectDate and setWheelDate
		// must not be called. A showing dialog is dismissed first.
		close();
		// Detaches the inflated children before the references to them are dropped.
		removeAllViews();
		DisposeHelper.dispose(leftButton);
		DisposeHelper.dispose(rightButton);
		dialog = null;
		leftButton = null;
		rightButton = null;
		titleView = null;
		titleLayout = null;
		yearView = null;
		monthView = null;
		dayView = null;
	}

	public void onScrollingFinished(WheelView pickerView) {

		// Whenever any wheel stops, the combined wheel date is written into the title button that
		// is currently selected.
		if (leftTitleButtonIsSelect) {
			leftTitleButton.setText(getSelectDate());
		} else {
			rightTitleButton.setText(getSelectDate());
		}

	}
	public void onScrollingStarted(WheelView pickerView) {

	}

	public boolean onTouch(View v, MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_UP) {
			// On release, the tapped title button is highlighted, becomes the target for later
			// wheel changes, and its date is loaded into the wheels.
			TextView  toucTextView = (TextView)v;
			String selectTime = null;
			if (toucTextView == leftTitleButton) {
				selectTime = getLeftTime();
				leftTitleButton
						.setBackgroundResource(R.drawable.btn_date_click);
				rightTitleButton.setBackgroundResource(R.drawable.btn_date);
				leftTitleButtonIsSelect = true;
			}
			if (toucTextView == rightTitleButton) {
				selectTime = getRightTime();
				leftTitleButton.setBackgroundResource(R.drawable.btn_date);
				rightTitleButton
						.setBackgroundResource(R.drawable.btn_date_click);
				leftTitleButtonIsSelect = false;
			}

			// Text with no slash returns false; otherwise the split gives the year, month and day
			// in that order.
			if (selectTime == null || !selectTime.contains("/")) {
				return false;
			}
			String[] date = selectTime.split("/");
			setWheelDate(Integer.parseInt(date[0]), Integer.parseInt(date[1]),
					Integer.parseInt(date[2]));
		}
		// Every other action, and a handled release, is consumed.
		return true;
	}

}
