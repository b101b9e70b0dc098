/*
 * Shows a two-column table of label and value rows inside a white rounded box, adding the rows
 * into the mainView inflated from round_table. setList appends one row per model: a right-aligned
 * label of fixed width and a value that is either read-only text or editable. dispatchDraw paints
 * the white background under the children, then draws gray row separators, a gray rounded border
 * and a vertical line at the label width on top of them. setList must run before the view is first
 * drawn, because dispatchDraw reads the list size.
 */
package ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.frame.R;

import datamodel.RoundTableModel;

import java.util.List;

import util.CommonTools;
import util.StringUtils;

public class UIRoundTableView extends LinearLayout{
	private List<RoundTableModel> list;
	/**
	 * Every row is this height, and dispatchDraw places its separators at multiples of it.
	 */
	private int height=StringUtils.dipToPx(50);
	private final int textSize=15;
	private final int labelSize=11;
	/**
	 * Fixed width of the label column, which is also the x position of the vertical divider in
	 * dispatchDraw.
	 */
	private final int leftWidth=StringUtils.dipToPx(139);
	private LinearLayout mainView;
	public UIRoundTableView(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		inflater.inflate(R.layout.round_table, this); 
		mainView=(LinearLayout) findViewById(R.id.mainView);
	}
	public UIRoundTableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		inflater.inflate(R.layout.round_table, this); 
		mainView=(LinearLayout) findViewById(R.id.mainView);
	}
	/**
	 * Rows are appended and existing ones stay. When isReadOnly is true the value is a plain TextView.
	 * When it is false, the value is an editable EditText with a transparent background.
	 */
	public void setList(List<RoundTableModel> list,boolean isReadOnly){
		// Only the latest list is kept, so dispatchDraw counts separators from this call's rows,
		// even though rows from earlier calls stay in mainView.
		this.list=list;
		for(RoundTableModel model:list){
			LinearLayout rowLayout=new LinearLayout(getContext());
			rowLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, height));
			TextView leftText=new TextView(getContext());
			leftText.setTextColor(model.leftTextColor);
			leftText.setSingleLine();
			leftText.setText(model.leftText);
			leftText.setTextSize(labelSize);
			leftText.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
			leftText.setPadding(0, 0, StringUtils.dipToPx(10), 0);
			leftText.setWidth(leftWidth);
			leftText.setHeight(height);
			rowLayout.addView(leftText);
			// The value takes the rest of the row width, with 10 dp margins on each side.
			LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
			lp.setMargins(StringUtils.dipToPx(10), 0, StringUtils.dipToPx(10), 0);
			if(isReadOnly){
				TextView rightText=new TextView(getContext());
				rightText.setTextColor(model.rightTextColor);
				rightText.setText(model.rightText);
				rightText.setTextSize(textSize);
				rightText.setGravity(Gravity.LEFT|Gravity.CENTER);
				rightText.setPadding(StringUtils.dipToPx(10), 0, 0, 0);
				rightText.setWidth(StringUtils.dipToPx(100));
				rightText.setHeight(height);
				rowLayout.addView(rightText,lp);
			}else{
				EditText rightText=new EditText(getContext());
				rightText.setTextColor(model.rightTextColor);
				rightText.setText(model.rightText);
				rightText.setTextSize(textSize);
				rightText.setGravity(Gravity.LEFT|Gravity.CENTER);
				rightText.setPadding(StringUtils.dipToPx(10), 0, 0, 0);
				// A transparent background keeps the EditText from drawing its own box, so the
				// white rounded fill shows through.
				rightText.setBackgroundColor(Color.TRANSPARENT);
				rowLayout.addView(rightText,lp);
			}
			mainView.addView(rowLayout);
			
		}
        
	}
	
	@Override
	public void dispatchDraw(Canvas canvas) {
		// The white fill is drawn before super.dispatchDraw so the children paint over it.
		CommonTools.getPaint().setColor(Color.WHITE);
		canvas.drawRoundRect(new RectF(1,1,getWidth()-1,getHeight()-1), StringUtils.dipToPx(6), StringUtils.dipToPx(6), CommonTools.getPaint());
		super.dispatchDraw(canvas);
		CommonTools.getTextPaint().setColor(Color.GRAY);
		// A line is drawn at the bottom of every row except the last: with 3 rows of 50 dp, lines
		// fall at 50 dp and 100 dp.
		for(int i=0;i<list.size();i++){
			if(i!=list.size()-1){
				canvas.drawLine(0, height*i+height, getWidth(), height*i+height, CommonTools.getTextPaint());
			}
		}
		// This uses the same rectangle as the fill, but it is drawn after the children so the
		// border stays visible above them.
		canvas.drawRoundRect(new RectF(1,1,getWidth()-1,getHeight()-1), StringUtils.dipToPx(6), StringUtils.dipToPx(6), CommonTools.getTextPaint());
		canvas.drawLine(leftWidth, 0, leftWidth,getHeight(), CommonTools.getTextPaint());
		
	}
}
