/*
 * Date and time helpers built on Calendar and SimpleDateFormat: formatting the current time,
 * stepping dates back or forward, counting days between dates, and converting between Java epoch
 * milliseconds and tick counts from 0001-01-01. The instance methods reach a single shared object
 * through getInstance, and several build on each other: getCurrentDateBeforeDays repeats
 * getSpecifiedDayBefore, and ComToday calls CalculateDays with today's date. Each call creates its
 * own formatter and calendar, so the methods keep no state between calls.
 */
package util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class TimeCalculate {
	
	/**
	 * Created lazily by getInstance and then returned on every later call.
	 */
	private static TimeCalculate _instance;
	/**
	 * Tick count at the 1970 epoch; CalTick adds it and the Ticks methods subtract it to move
	 * between the two origins.
	 */
	private static final long TICKS_AT_EPOCH = 621355968000000000L;
    private static final long TICKS_PER_MILLISECOND = 10000;
    private static final long TICKS_PER_DAY = 864000L;

    private TimeCalculate() {
    }

    /**
     * Synchronized so two threads cannot both see null and create separate instances.
     */
    public static synchronized TimeCalculate getInstance() {
        if (_instance == null)
            _instance = new TimeCalculate();
        return _instance;
    }
	
	public String getCurrentDate()
	{
		return Assist.getCurDate("yyyy-MM-dd");
	}
	
	public String getCurrentDateBeforeDays(int days)
	{
		String currentDate=Assist.getCurDate("yyyy-MM-dd");
		// Steps back one day per pass, so zero or a negative count returns today unchanged.
		for (int i = 0; i < days; i++) {
			currentDate=getSpecifiedDayBefore(currentDate);
		}
		 return currentDate;
	}
	
	/**  
     *获得指定日期的前一天  
     *  
     * @param specifiedDay  
     * @return  
     */     
	public static String getSpecifiedDayBefore(String specifiedDay){  
        Calendar c = Calendar.getInstance();   
        
        Date date = null;  
        try {  
            date = new SimpleDateFormat("yy-MM-dd").parse(specifiedDay);  
        } catch (ParseException e) {  
            e.printStackTrace();  
        }  
        // If parsing failed, date is still null here.
        c.setTime(date);  
        int day = c.get(Calendar.DATE);  
        // The calendar is lenient, so setting day 0 rolls back into the previous month:
        // "2024-03-01" gives DATE 0, which formats as 2024-02-29.
        c.set(Calendar.DATE, day - 1);  
        
        
        String dayBefore = new SimpleDateFormat("yyyy-MM-dd")  
                .format(c.getTime());  
        return dayBefore;  
    }  
	  
	public String getCurrentTimeHH()
	{
		return Assist.getCurDate("HH:mm");
	}
	
	public static String getFormatTime(String pattern){		
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(new Date());		       
	}
	
	public String getCurrentTime()
	{
		return Assist.getCurDate("HHmmss");
	}
	
	public String getCurrentDateTime()
	{
		return Assist.getCurDate("yyyy-MM-dd HH:mm:ss");
	}
	
	public String getCurrentDateTimeNoFormat()
	{
		return Assist.getCurDate("yyyyMMdd HHmmss");
	}
	/**
	 * 计算两个日期之间包含多少天
	 * @param beginDate
	 * @param endDate
	 * @return
	 */
	public int CalculateDays(String beginDate,String endDate)
	{
		boolean isEndMoerThanBefin = true;
		// Time parts are cut off only when both strings are longer than ten characters.
		if(beginDate.length()>10&&endDate.length()>10)
		{
			beginDate=beginDate.substring(0, 10);
			endDate=endDate.substring(0,10);
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar d1 = new GregorianCalendar();
		Calendar d2 = new GregorianCalendar();
	
		try {
			Date bDate=format.parse(beginDate);
			Date eDate=format.parse(endDate);
			int yearBegin=bDate.getYear();
			int yearEnd=eDate.getYear();
			// Only the years are compared, so a later begin date in the same year simply yields a
			// negative difference from the day-of-year subtraction.
			if (yearBegin>yearEnd) {
				isEndMoerThanBefin=false;
				d1.setTime(eDate);
				d2.setTime(bDate);
			}
			else {
				isEndMoerThanBefin=true;
				d1.setTime(bDate);
				d2.setTime(eDate);
			}
				} catch (ParseException e) {
			e.printStackTrace();
		}
		// Across years this starts negative and is raised by each year's length: 2023-12-30 to
		// 2024-01-02 gives 2 - 364 = -362, plus 365 for 2023, which is 3.
		int days =d2.get(Calendar.DAY_OF_YEAR)-d1.get(Calendar.DAY_OF_YEAR);
		int y2 = d2.get(Calendar.YEAR);
		if (d1.get(Calendar.YEAR) != y2) {
		 d1 = (Calendar) d1.clone();
		 do {
		days += d1.getActualMaximum(Calendar.DAY_OF_YEAR); //得到当年的实际天数
		 d1.add(Calendar.YEAR, 1);
		} while (d1.get(Calendar.YEAR) != y2);
		}
		if (!isEndMoerThanBefin) {
			days=-1*days;
		}
		return days;
			}
	
	/**
	 * 计算与今天相隔的天数
	 * @param date
	 * @return
	 */
	public int ComToday(String date)
	{
		int days=0;
		// Positive when date lies after today, negative when it lies before.
		days=CalculateDays(getCurrentDate(),date);
		return days;
	}
	
	public String getDateFormate(String formate,String date)
	{
		String[] dateStrs=date.split("/");
		// Only the "yyyy/mm" format is handled; the month is padded to two digits, so "2024/3"
		// becomes "2024/03", and any parts after the month are dropped.
		if ("yyyy/mm".equalsIgnoreCase(formate)&&dateStrs.length>1) {
			String s = null;
			if (dateStrs[1].length()==2) {
				s=dateStrs[1];
			}
			else
				s="0"+dateStrs[1];
			date=dateStrs[0]+"/"+s;
		}
		return date;
	}
	
	/**
	 * 返回日期中的日；与上一日期的月份不同时返回“月/日”
	 * @param lastDate
	 * @param date
	 * @return
	 */
	public String getDayOfMonth(String lastDate,String date)
	{
		String[] lastDateStrs=lastDate.split("/");
		String[] dateStrs=date.split("/");
		// Both dates need year, month and day parts; otherwise date is returned as given.
		if (lastDateStrs.length>2&&dateStrs.length>2) {
			String lastMonth=null,thisMonth;
			if (lastDateStrs[1].length()==2) {
				lastMonth=lastDateStrs[1];
			}
			else {
				lastMonth="0"+lastDateStrs[1];
			}
			
			if (dateStrs[1].length()==2) {
				thisMonth=dateStrs[1];
			}
			else {
				thisMonth="0"+dateStrs[1];
			}
			if (lastMonth!=null&&lastMonth.equals(thisMonth)) {
				date=dateStrs[2];
			}
			else {
				
				// Month changed, so the padded month is prefixed: "2024/3/31" then "2024/4/1"
				// gives "04/1"; the day itself is not padded.
				date=thisMonth+"/"+dateStrs[2];
			}
			
		}
		
		return date;
	}
	/**
	 * 将日期序号（36526 对应 2000-01-01）转化为日期
	 * @param _days
	 * @return
	 */
	public String daysIntToString(int _days)
	{
		int space=36526;
		int days=_days-space;
		 SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		   Date datefrom = new Date(100, 0, 1);//2000年1月1日
		   Date dateto = new Date();//当前时间
		      // Whole days from 2000-01-01 to now; adding the target offset minus this count to
		      // today lands on the target date.
		      long count = (dateto.getTime() - datefrom.getTime()) /
		         (24*60*60*1000);//毫秒除以该表达式，转成天数
		      Calendar ca = Calendar.getInstance();
		      ca.add(Calendar.DATE, (days-(int)count));
		      Date myDate=ca.getTime();
		      String myString=format.format(myDate);
		      // A result in the year 2079 is shown as "--".
		      if (myString.substring(0, myString.indexOf("-")).equals("2079")) {
		    	  myString="--";
				}
		  return myString;
	   }
	
	/**
	 * Returns only the day of month of the following day; mon is a zero-based index into mons, so
	 * February is 1.
	 */
	public int   GetTomorrowDate(int year,int mon,int day)   { 
		int mons[]={31,28,31,30,31,30,31,31,30,31,30,31}; 
		Calendar calendar=Calendar.getInstance();
		boolean mIsLeapYear = ((GregorianCalendar) calendar).isLeapYear(year);;
         // In a leap year February runs to 29; in other years day 28 matches mons[1] and wraps to
         // 1.
         if(mIsLeapYear&&mon==1&&day==28)
        	 return 29;
         else if(mIsLeapYear&&mon==1&&day==29)
        	 return 1;
         else if(day==mons[mon])   { 
                 return 1; 
         }else   { 
                 return day+1; 
         } 
} 
	
	
     /**
      * 将自1970年1月1日以来的毫秒数转化为自0001年1月1日以来的Tick数
      * @param tick
      * @return
      */
     public long CalTick(long tick)
     {
         // One millisecond is 10,000 ticks.
         return TICKS_AT_EPOCH + TICKS_PER_MILLISECOND * tick;
     }
	
     public String TicksToDate(long ticks) {
        // Back to epoch milliseconds; the date is then formatted in GMT, so TICKS_AT_EPOCH gives
        // "19700101".
        long tic = (ticks - TICKS_AT_EPOCH) / TICKS_PER_MILLISECOND;
        TimeZone tz = TimeZone.getTimeZone("GMT");
        
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        format.setTimeZone(tz);
   		Date myDate = new Date(tic);
	      String myString=format.format(myDate);
	  return myString;
    }
    
    /**
     * 将自0001年1月1日以来的Tick数转化为时间（HHmmss，GMT）
     * @param ticks
     * @return
     */
    public String TicksToTime(long ticks) {
        // Seconds into the GMT day: for l = 3725, hour is 1, l % 3600 is 125, giving second 5 and
        // minute 2, so "010205".
        long l = (ticks - TICKS_AT_EPOCH) / TICKS_PER_MILLISECOND / 1000 % (24 * 60 * 60);
        int hour = (int) (l / 60 / 60);
        int minute = (int) (l % 3600);
        int second = minute % 60;
        minute = minute / 60;
        return (hour < 10 ? ("0" + hour) : hour) + "" + (minute < 10 ? ("0" + minute) : minute) + "" + (second < 10 ? ("0" + second) : second);
    }
       
	/**
	 * Adds d_value days to a yyyyMMdd date by subtracting whole month lengths from the day count
	 * until it fits in the current month.
	 */
	public String DateFrom(String date, int d_value) {
		int y = 0;
		int m = 0;
		int d = 0;
		int d_day = 0;
		int monthsday = 0;
		boolean calOver = false;// 计算结束
		String returnValue = "";// 输出时间
		y = Integer.parseInt(date.substring(0, 4));
		m = Integer.parseInt(date.substring(4, 6));
		d = Integer.parseInt(date.substring(6, 8));
		d_day = d_value + d;
		// d_value never changes inside the loop, so it ends only through calOver; a d_value of
		// zero or less skips it and the day stays d + d_value.
		while (d_value > 0 && calOver == false) {
			if (m == 1 || m == 3 || m == 5 || m == 7 || m == 8 || m == 10) {
				monthsday = 31;
				if (d_day > monthsday) {
					d_day = d_day - monthsday;
					m++;
				} else
					calOver = true;
			} else if (m == 2 || m == 12) {
				if (m == 12) {
					monthsday = 31;
					if (d_day > monthsday) {
						d_day = d_day - monthsday;
						m = 1;
						y++;
					} else
						calOver = true;
				} else {
					// Gregorian leap-year rule: "20240228" plus 2 gives day 30, which exceeds 29,
					// so day 1 of March, "20240301".
					if ((y % 100 != 0 && y % 4 == 0) || (y % 400 == 0)) {
						monthsday = 29;
						if (d_day > monthsday) {
							d_day = d_day - monthsday;
							m++;
						} else
							calOver = true;
					} else {
						monthsday = 28;
						if (d_day > monthsday) {
							d_day = d_day - monthsday;
							m++;
						} else
							calOver = true;
					}
				}
			} else {
				monthsday = 30;
				if (d_day > monthsday) {
					d_day = d_day - monthsday;
					m++;
				} else
					calOver = true;
			}
		}

		returnValue = y
				+ (m < 10 ? "0" + m : m + "")
				+ (d_day < 10 ? "0" + d_day : d_day + "");
		return returnValue;
	}
	
	
}
