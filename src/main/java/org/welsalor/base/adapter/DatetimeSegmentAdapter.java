/*
 * Builds the pages of a segmented date and time chooser and reads the chosen moment back from
 * whichever segment is active. getView inflates one page per segment position. The pages are
 * scrolling wheels for year, month, day, hour and minute; a month calendar whose grids change
 * month by swipe or arrow; a list of saved times read through DatetimeDao; and a page with the
 * platform date and time pickers. The picker mode given to the constructor decides how many
 * segments exist, how they are titled and which wheels appear. Pages keep their widgets in fields
 * that getDatetime reads later, falling back to the default datetime, the calendar selection or
 * the last clicked saved time. The calendar month fields, start date and grid adapters are shared
 * by the arrow clicks, the flings and the animation callback.
 */
package org.welsalor.base.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ViewFlipper;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.welsalor.base.ActivityHelper;
import org.welsalor.base.BaseConst;
import org.welsalor.base.Config;
import org.welsalor.base.R;
import org.welsalor.base.adapter.wheel.NumericWheelAdapter;
import org.welsalor.base.calendar.CalendarGridView;
import org.welsalor.base.calendar.CalendarGridViewAdapter;
import org.welsalor.base.calendar.CalendarUtil;
import org.welsalor.base.calendar.NumberHelper;
import org.welsalor.base.dao.DatetimeDao;
import org.welsalor.base.util.DateUtil;
import org.welsalor.base.view.wheel.OnWheelChangedListener;
import org.welsalor.base.view.wheel.WheelView;
import org.welsalor.base.widget.segmentbar.SegmentedAdapter;

/**
 * Describes the chooser's segments to the segmented bar through getCount, getSegmentTitle and
 * getView, and holds every page's widgets and calendar state in fields.
 */
public class DatetimeSegmentAdapter extends SegmentedAdapter {

    /**
     * In getDatetime's calendar branch, when this field is set, its text replaces the minute of
     * the selected day. The text must parse as an int, or Integer.valueOf throws
     * NumberFormatException.
     */
    private EditText mCMinutes;

    /**
     * Same role as mCMinutes, but its text replaces the hour of day.
     */
    private EditText mCHours;
    /**
     * Holds one of the BaseConst DATE_PICKER_MODE_* values and drives getCount, the segment
     * titles, which wheels are shown and whether the weekday label is visible.
     */
    private int mPickerMode;
    /**
     * The five wheels stay null until page 0 is built, and any wheel the mode hides stays null
     * after that too. getDatetime treats a null wheel as "use the default datetime's field".
     */
    private WheelView mHours1;
    private WheelView mMins1;
    private WheelView mYear1;
    private WheelView mMonth1;
    private WheelView mDay1;
    /**
     * Source of the initial values for the wheels and pickers. It is only read here.
     */
    private Calendar mDefaultDatetime;
    /**
     * Text under the wheels that shows the weekday, and the lunar day for non-English languages.
     */
    private TextView mDateMoreView;
    private DatePicker mDatePicker;
    private TimePicker mTimePicker;
    protected Context mContext;
    private ListView mMyTimeList;
    private Button mManageMyTimeBtn;
    /**
     * Toggles the manage button between opening the saved-times screen and re-querying the list.
     */
    private boolean mReloadMyTime;
    /**
     * Holds three month grids in child order current, next, previous, and is rebuilt by
     * CreateGirdView.
     */
    private ViewFlipper viewFlipper;
    private CalendarGridViewAdapter currentGridAdapter = null;
    private GridView nextMonthGridView = null;
    private GridView prevMonthGridView = null;
    private GridView currentGridView = null;
    private CalendarGridViewAdapter nextMonthGridAdapter = null;
    private CalendarGridViewAdapter prevMonthGridAdapter = null;
    private TextView mDayMessage;
    private RelativeLayout mCalendarMainLayout;
    private Animation slideLeftIn;
    private Animation slideLeftOut;
    private Animation slideRightIn;
    private Animation slideRightOut;

    /**
     * Id given to the flipper so the divider can be placed BELOW it. The three grids receive it as
     * well.
     */
    private static final int CAL_LAYOUT_ID = 55;
    /**
     * Thresholds in pixels and pixels per second, as GestureDetector reports them. A fling counts
     * only with more than 120 px of horizontal travel, at most 250 px of vertical drift and
     * horizontal speed above 200.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;

    /**
     * Month numbers are 1-based strings, compared against String.valueOf(month + 1). February is
     * in neither list, so it falls through to the leap-year test.
     */
    String months_big[] = { "1", "3", "5", "7", "8", "10", "12" };
    String months_little[] = { "4", "6", "9", "11" };
    final List<String> list_big = Arrays.asList(months_big);
    final List<String> list_little = Arrays.asList(months_little);

    /**
     * The year wheel runs from START_YEAR to END_YEAR, and its index is year minus START_YEAR. For
     * example, 2024 sits at index 34.
     */
    static private int START_YEAR = 1990;

    static private int END_YEAR = 2100;

    private ImageView mPreMonthImg;

    private ImageView mNextMonthImg;

    /**
     * getDatetime returns this for the saved-times segment. It starts at construction time and is
     * replaced when a list row is clicked.
     */
    private long mDateTime = System.currentTimeMillis();

    /**
     * Created at the end of calendar page setup. onTouchListener forwards every touch on the page
     * and its grids to it.
     */
    GestureDetector mGesture = null;

    /**
     * First date handed to CreateGirdView. setPrevViewItem and setNextViewItem move it to the
     * first day of the month they step to.
     */
    private Calendar calStartDate = Calendar.getInstance();

    /**
     * Day last tapped in the calendar, starting at the current time. getDatetime's calendar branch
     * and getCalendarStartDate read it.
     */
    private Calendar calSelected = Calendar.getInstance();

    private Calendar calToday = Calendar.getInstance();

    /**
     * Zero-based month and full year of the month the calendar shows. The prev/next arithmetic
     * steps from these values, not from calStartDate.
     */
    private int mMonthViewCurrentMonth = 0;

    private int mMonthViewCurrentYear = 0;

    /**
     * updateStartDateForMonth handles a week starting on MONDAY or on SUNDAY.
     */
    private int iFirstDayOfWeek = Calendar.MONDAY;

    /**
     * Listener on the year, month and day wheels. In DATE and DATETIME modes it rewrites the
     * weekday label for the date the wheels now show, and in other modes it hides the label.
     */
    private OnWheelChangedListener mWheelChangedListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            if (mPickerMode == BaseConst.DATE_PICKER_MODE_DATE
                    || mPickerMode == BaseConst.DATE_PICKER_MODE_DATETIME) {
                // Segment 0 rebuilds the date from the wheels' current items, so the label follows
                // every scroll.
                Calendar c = getDatetime(0);
                String strMore = "";
                int resId = -1;
                // Maps Calendar's DAY_OF_WEEK to resources week1..week7, with Monday as 1 and
                // Sunday as 7.
                switch (c.get(Calendar.DAY_OF_WEEK)) {
                case Calendar.SUNDAY:
                    resId = R.string.week7;
                    break;
                case Calendar.MONDAY:
                    resId = R.string.week1;
                    break;
                case Calendar.TUESDAY:
                    resId = R.string.week2;
                    break;
                case Calendar.WEDNESDAY:
                    resId = R.string.week3;
                    break;
                case Calendar.THURSDAY:
                    resId = R.string.week4;
                    break;
                case Calendar.FRIDAY:
                    resId = R.string.week5;
                    break;
                case Calendar.SATURDAY:
                    resId = R.string.week6;
                    break;
                }
                strMore = mContext.getString(resId);
                // For any language other than English, a fixed label and CalendarUtil's day text
                // for the same date are appended after the weekday.
                if (!Config.me().isEnLanguage()) {
                    strMore += "，农历 " + new CalendarUtil(c).getDay();
                }
                mDateMoreView.setVisibility(View.VISIBLE);
                mDateMoreView.setText(strMore);
            }
            else {
                mDateMoreView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Previous arrow: it slides right, steps the month fields back one month, and leaves the grid
     * rebuild to animationListener when the animation ends.
     */
    private OnClickListener onPreMonthClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            viewFlipper.setInAnimation(slideRightIn);
            viewFlipper.setOutAnimation(slideRightOut);
            viewFlipper.showPrevious();
            setPrevViewItem();
        }
    };

    /**
     * Next arrow: it mirrors the previous arrow with left-slide animations and a one-month step
     * forward.
     */
    private OnClickListener onNextMonthClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            viewFlipper.setInAnimation(slideLeftIn);
            viewFlipper.setOutAnimation(slideLeftOut);
            viewFlipper.showNext();
            setNextViewItem();
        }
    };

    /**
     * Attached to all four slide animations. A flip runs an in and an out animation, so each flip
     * reaches onAnimationEnd once per finishing animation.
     */
    AnimationListener animationListener = new AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Rebuilds the three grids around the calStartDate that setPrevViewItem or
            // setNextViewItem has just moved.
            CreateGirdView();
        }
    };

    OnTouchListener onTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // The detector's return value decides whether the touch is consumed.
            return mGesture.onTouchEvent(event);
        }
    };

    /**
     * Stores the context, mode and default datetime only. No view exists until getView is called
     * for a position.
     */
    public DatetimeSegmentAdapter(int pickerMode, Calendar defaultDatetime,
            Context context) {
        super();
        mContext = context;
        mPickerMode = pickerMode;
        mDefaultDatetime = defaultDatetime;
    }

    /**
     * Picks the source by segment: wheels for 0, the calendar selection for 1 in DATE mode, and
     * mDateTime for everything else. It always returns a new Calendar.
     */
    public Calendar getDatetime(int selectedSegment) {
        Calendar currentDate = Calendar.getInstance();
        if (selectedSegment == 0) {
            int year = mDefaultDatetime.get(Calendar.YEAR);
            int monthOfYear = mDefaultDatetime.get(Calendar.MONTH);
            int dayOfMonth = mDefaultDatetime.get(Calendar.DAY_OF_MONTH);
            int hour = mDefaultDatetime.get(Calendar.HOUR_OF_DAY);
            int minute = mDefaultDatetime.get(Calendar.MINUTE);

            // Year is START_YEAR plus the index, the month index is already zero-based, and the
            // day is the index plus 1. For example, items 34, 1, 28, 9, 5 give 29 February 2024 at
            // 09:05.
            currentDate.set(
                    mYear1 == null ? year : START_YEAR
                            + mYear1.getCurrentItem(),
                    mMonth1 == null ? monthOfYear : mMonth1.getCurrentItem(),
                    mDay1 == null ? dayOfMonth : mDay1.getCurrentItem() + 1,
                    mHours1 == null ? hour : mHours1.getCurrentItem(),
                    mMins1 == null ? minute : mMins1.getCurrentItem());
            // Seconds are cleared. Milliseconds keep the value captured by Calendar.getInstance.
            currentDate.set(Calendar.SECOND, 0);
        }
        else if (selectedSegment == 1
                && mPickerMode == BaseConst.DATE_PICKER_MODE_DATE) {
            // The date and time of day come from the tapped Date, or from construction time if no
            // day was tapped. The two text fields can then override hour and minute.
            currentDate.setTimeInMillis(calSelected.getTimeInMillis());
            if (mCHours != null)
                currentDate.set(Calendar.HOUR_OF_DAY,
                        Integer.valueOf(mCHours.getText().toString()));
            if (mCMinutes != null)
                currentDate.set(Calendar.MINUTE,
                        Integer.valueOf(mCMinutes.getText().toString()));
        }
        else {
            // Covers the saved-times segment, and segment 1 in modes other than DATE.
            currentDate.setTimeInMillis(mDateTime);
        }

        return currentDate;
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int year = mDefaultDatetime.get(Calendar.YEAR);
        int monthOfYear = mDefaultDatetime.get(Calendar.MONTH);
        int dayOfMonth = mDefaultDatetime.get(Calendar.DAY_OF_MONTH);
        int hour = mDefaultDatetime.get(Calendar.HOUR_OF_DAY);
        int minute = mDefaultDatetime.get(Calendar.MINUTE);

        // Picker modes: DATE_PICKER_MODE_TIME shows time only, DATE_PICKER_MODE_DATE shows the date
        // with no time wheels, DATE_PICKER_MODE_MONTH shows year and month, DATE_PICKER_MODE_YEAR
        // shows year only, and any other value shows date and time. Each flag depends on the one
        // before, so a day wheel always has month and year wheels beside it.
        boolean showYear = mPickerMode != BaseConst.DATE_PICKER_MODE_TIME;
        boolean showMonth = showYear && mPickerMode != BaseConst.DATE_PICKER_MODE_YEAR;
        boolean showDay = showMonth && mPickerMode != BaseConst.DATE_PICKER_MODE_MONTH;
        // True for TIME, DATETIME and any mode not listed here, so hour and minute wheels appear
        // in those modes.
        boolean showMinute = mPickerMode != BaseConst.DATE_PICKER_MODE_YEAR
                && mPickerMode != BaseConst.DATE_PICKER_MODE_MONTH
                && mPickerMode != BaseConst.DATE_PICKER_MODE_DATE;
        View view = null;
        if (position == 0) {
            view = inflater.inflate(R.layout.datetime_layout, null);
            // Converts 13 dip into pixels for the wheel text size.
            int size = ActivityHelper.dipToPixels(mContext.getResources(), 13);

            // Looked up for every mode because mWheelChangedListener writes to it whenever any
            // wheel moves.
            mDateMoreView = (TextView) view.findViewById(R.id.dateMore);

            if (showYear) {
                mYear1 = (WheelView) view.findViewById(R.id.year);
                mYear1.setVisibility(View.VISIBLE);
                // size comes from dipToPixels applied to 13, and it is written into a public field
                // of the wheel.
                mYear1.TEXT_SIZE = size;
                mYear1.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));// 设置"年"的显示数据
                mYear1.setLabel(mContext.getString(R.string.year));// 添加文字
                // Shows the default year. For example, 2024 minus 1990 gives item 34.
                mYear1.setCurrentItem(year - START_YEAR);// 初始化时显示的数据
                mYear1.addChangingListener(mWheelChangedListener);
            }
            if (showMonth) {
                mMonth1 = (WheelView) view.findViewById(R.id.month);
                mMonth1.setVisibility(View.VISIBLE);
                mMonth1.TEXT_SIZE = size;
                mMonth1.setAdapter(new NumericWheelAdapter(1, 12));
                mMonth1.setLabel(mContext.getString(R.string.month));
                // monthOfYear从0计算，这里month_num从1计算
                mMonth1.setCurrentItem(monthOfYear);
                mMonth1.addChangingListener(mWheelChangedListener);
            }
            if (showDay) {
                mDay1 = (WheelView) view.findViewById(R.id.day);
                mDay1.setVisibility(View.VISIBLE);
                mDay1.TEXT_SIZE = size;
                mDay1.setLabel(mContext.getString(R.string.day));
                mDay1.addChangingListener(mWheelChangedListener);

                // 判断大小月及是否闰年,用来确定"日"的数据
                if (list_big.contains(String.valueOf(monthOfYear + 1))) {
                    mDay1.setAdapter(new NumericWheelAdapter(1, 31));
                }
                else if (list_little.contains(String.valueOf(monthOfYear + 1))) {
                    mDay1.setAdapter(new NumericWheelAdapter(1, 30));
                }
                else {
                    // 闰年
                    if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
                        mDay1.setAdapter(new NumericWheelAdapter(1, 29));
                    else
                        mDay1.setAdapter(new NumericWheelAdapter(1, 28));
                }

                // Day items are zero-based, so the 15th is item 14.
                mDay1.setCurrentItem(dayOfMonth - 1);

                // A second month listener that resizes the day wheel, reading the year from the
                // year wheel. newValue is the zero-based item, so item 1 means month 2, February.
                mMonth1.addChangingListener(new OnWheelChangedListener() {
                    @Override
                    public void onChanged(WheelView wheel, int oldValue,
                            int newValue) {

                        int month_num = newValue + 1;
                        // 判断大小月及是否闰年,用来确定"日"的数据
                        if (list_big.contains(String.valueOf(month_num))) {
                            mDay1.setAdapter(new NumericWheelAdapter(1, 31));
                        }
                        else if (list_little.contains(String
                                .valueOf(month_num))) {
                            mDay1.setAdapter(new NumericWheelAdapter(1, 30));
                        }
                        else {
                            // The leap-year rule applied to the year wheel's current value. For
                            // example, item 10 is 2000, which gives 29 days.
                            if (((mYear1.getCurrentItem() + START_YEAR) % 4 == 0 && (mYear1
                                    .getCurrentItem() + START_YEAR) % 100 != 0)
                                    || (mYear1.getCurrentItem() + START_YEAR) % 400 == 0)
                                mDay1.setAdapter(new NumericWheelAdapter(1, 29));
                            else
                                mDay1.setAdapter(new NumericWheelAdapter(1, 28));
                        }
                    }
                });

                // Year changes matter only when the month wheel shows February. Other months get
                // the same 31 or 30 again.
                mYear1.addChangingListener(new OnWheelChangedListener() {

                    @Override
                    public void onChanged(WheelView wheel, int oldValue,
                            int newValue) {
                        // 判断大小月及是否闰年,用来确定"日"的数据
                        int year_num = newValue + START_YEAR;
                        if (list_big.contains(String.valueOf(mMonth1
                                .getCurrentItem() + 1))) {
                            mDay1.setAdapter(new NumericWheelAdapter(1, 31));
                        }
                        else if (list_little.contains(String.valueOf(mMonth1
                                .getCurrentItem() + 1))) {
                            mDay1.setAdapter(new NumericWheelAdapter(1, 30));
                        }
                        else {
                            if ((year_num % 4 == 0) && (year_num % 100 != 0)
                                    || (year_num % 400 == 0))
                                mDay1.setAdapter(new NumericWheelAdapter(1, 29));
                            else
                                mDay1.setAdapter(new NumericWheelAdapter(1, 28));
                        }
                    }
                });
            }
            // Hour and minute wheels get no change listener, because the weekday label depends
            // only on the date.
            if (showMinute) {
                mHours1 = (WheelView) view.findViewById(R.id.hour);
                mHours1.setVisibility(View.VISIBLE);
                mHours1.TEXT_SIZE = size;
                mMins1 = (WheelView) view.findViewById(R.id.mins);
                mMins1.setVisibility(View.VISIBLE);
                mMins1.TEXT_SIZE = size;

                mHours1.setAdapter(new NumericWheelAdapter(0, 23));
                mHours1.setLabel(mContext.getString(R.string.hour));
                // Minutes are formatted with two digits, so 5 shows as 05.
                mMins1.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
                mMins1.setLabel(mContext.getString(R.string.minute));
                mHours1.setCurrentItem(hour);
                mMins1.setCurrentItem(minute);
            }
        }
        else if (position == 5) {
            // Page built on the platform DatePicker and a 24-hour TimePicker, both seeded from the
            // default datetime.
            view = inflater.inflate(R.layout.datetime_layout2, null);
            mDatePicker = (DatePicker) view.findViewById(R.id.date);
            mDatePicker.updateDate(year, monthOfYear, dayOfMonth);
            mTimePicker = (TimePicker) view.findViewById(R.id.time);
            mTimePicker.setIs24HourView(true);
            mTimePicker.setCurrentHour(hour);
            mTimePicker.setCurrentMinute(minute);

            RadioGroup dateGroup = (RadioGroup) view.findViewById(R.id.date_group);
            if (mPickerMode == BaseConst.DATE_PICKER_MODE_DATE || mPickerMode == BaseConst.DATE_PICKER_MODE_DATETIME) {
                dateGroup.check(0);
                dateGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Each quick choice is computed from the moment it is checked. Adding days
                        // rolls over month and year, so 31 December plus 1 gives 1 January.
                        if (checkedId == R.id.date_today) {
                            Calendar c = Calendar.getInstance();
                            mDatePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                        }
                        if (checkedId == R.id.date_tommorow) {
                            Calendar c = Calendar.getInstance();
                            c.add(Calendar.DATE, 1);
                            mDatePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                        }
                        if (checkedId == R.id.date_day_after_tommorow) {
                            Calendar c = Calendar.getInstance();
                            c.add(Calendar.DATE, 2);
                            mDatePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                        }
                    }

                });
            } else {
                dateGroup.setVisibility(View.GONE);
            }

            // DATE_PICKER_MODE_DATE is date-only, so the time picker is hidden.
            // DATE_PICKER_MODE_TIME is time-only, so the date picker is hidden.
            mTimePicker.setVisibility(mPickerMode == BaseConst.DATE_PICKER_MODE_DATE ? View.GONE
                    : View.VISIBLE);

            mDatePicker.setVisibility(mPickerMode == BaseConst.DATE_PICKER_MODE_TIME ? View.GONE
                    : View.VISIBLE);
        }
        else if (position == 1
                && mPickerMode == BaseConst.DATE_PICKER_MODE_DATE) {
            // Calendar page for DATE mode. mDayMessage must be found before
            // updateStartDateForMonth and generateContetView write the month title into it.
            view = inflater.inflate(R.layout.calendar_main, null);
            // Touches on the page outside the grids also reach the gesture detector.
            view.setOnTouchListener(onTouchListener);

            mDayMessage = (TextView) view.findViewById(R.id.day_message);
            mCalendarMainLayout = (RelativeLayout) view.findViewById(R.id.calendar_main);

            mPreMonthImg = (ImageView) view.findViewById(R.id.left_img);
            mNextMonthImg = (ImageView) view.findViewById(R.id.right_img);
            mPreMonthImg.setOnClickListener(onPreMonthClickListener);
            mNextMonthImg.setOnClickListener(onNextMonthClickListener);
            // Show the month title and move the start date back to the first day of the week
            updateStartDateForMonth();
            // Genarate the main content view for calendar
            generateContetView(mCalendarMainLayout);

            // Init Animations
            slideLeftIn = AnimationUtils.loadAnimation(mContext, R.anim.slide_left_in);
            slideLeftOut = AnimationUtils.loadAnimation(mContext, R.anim.slide_left_out);
            slideRightIn = AnimationUtils.loadAnimation(mContext, R.anim.slide_right_in);
            slideRightOut = AnimationUtils.loadAnimation(mContext, R.anim.slide_right_out);

            // make some listeners for the animations.
            slideLeftIn.setAnimationListener(animationListener);
            slideLeftOut.setAnimationListener(animationListener);
            slideRightIn.setAnimationListener(animationListener);
            slideRightOut.setAnimationListener(animationListener);

            // The slide animations and the detector are set up only after the grids exist, and
            // they are used only by later clicks and flings.
            mGesture = new GestureDetector(mContext, new GestureListener());
        }
        else {
            // This covers every remaining position: position 1 in modes other than
            // DATE_PICKER_MODE_DATE, and position 2.
            view = inflater.inflate(R.layout.my_time_list, null);
            // Saved-times page with single choice, so the clicked row stays checked.
            mMyTimeList = (ListView) view.findViewById(R.id.list);
            mMyTimeList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            mMyTimeList.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parentView, View itemView,
                        int itemPosition, long itemId) {
                    Cursor item = (Cursor) parentView.getAdapter().getItem(itemPosition);
                    Calendar c = Calendar.getInstance();
                    // Cursor columns as used here: INDEX_DT_NAME is a label, INDEX_DT_DAY is a
                    // day offset from today, INDEX_DT_HOUR is the hour and INDEX_DT_MINUTE is the
                    // minute. The resulting time is computed relative to the moment of the click.
                    c.add(Calendar.DATE, item.getInt(BaseConst.INDEX_DT_DAY));
                    c.set(Calendar.HOUR_OF_DAY, item.getInt(BaseConst.INDEX_DT_HOUR));
                    c.set(Calendar.MINUTE, item.getInt(BaseConst.INDEX_DT_MINUTE));
                    c.set(Calendar.SECOND, 0);

                    // Only stored here. getDatetime returns it when the saved-times segment is
                    // asked for.
                    mDateTime = c.getTimeInMillis();
                }

            });
            ActivityHelper.me().setListViewDivider(mMyTimeList);
            // Each adapter wraps a fresh cursor from DatetimeDao.me().getAll().
            mMyTimeList.setAdapter(new DatetimeListAdapter(mContext,
                    DatetimeDao.me().getAll()));

            mManageMyTimeBtn = (Button) view.findViewById(R.id.manageMyTimeBtn);
            // The first press opens the management screen and turns the button into a reload
            // button. The next press re-queries the list and restores the label.
            mManageMyTimeBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mReloadMyTime) {
                        mMyTimeList.setAdapter(new DatetimeListAdapter(
                                mContext,
                                DatetimeDao.me().getAll()));
                        mManageMyTimeBtn.setText(R.string.manage_my_time);
                        mReloadMyTime = false;
                    }
                    else {
                        Intent intent = new Intent(mContext,
                                ActivityHelper.me().getDatetimeListActivityClass());
                        // mContext is a plain Context, and starting an activity from a
                        // non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                        mManageMyTimeBtn.setText(R.string.reload_my_time);
                        mReloadMyTime = true;
                    }
                }

            });
        }
        return view;
    }

    @Override
    public CharSequence getSegmentTitle(int position) {
        int id = 0;
        switch (position) {
        case 0:
            id = R.string.select_time_1;
            break;
        case 1:
            // Position 1 is the calendar page only in DATE_PICKER_MODE_DATE. Otherwise it is the
            // saved-times page, which shares title 3 with position 2.
            if (mPickerMode == BaseConst.DATE_PICKER_MODE_DATE) {
                id = R.string.select_time_4;
            }
            else {
                id = R.string.select_time_3;
            }
            break;
        case 2:
            id = R.string.select_time_3;
            break;

        default:
            break;
        }
        return mContext.getString(id);
    }

    @Override
    public int getCount() {
        // DATE_PICKER_MODE_MONTH and DATE_PICKER_MODE_YEAR show only the wheel page.
        // DATE_PICKER_MODE_DATE adds the calendar and saved-times pages. All other modes show
        // wheels and saved times.
        return (mPickerMode == BaseConst.DATE_PICKER_MODE_MONTH || mPickerMode == BaseConst.DATE_PICKER_MODE_YEAR) ? 1
                : mPickerMode == BaseConst.DATE_PICKER_MODE_DATE ? 3 : 2;
    }

    /**
     * Steps back one month and wraps January to December of the previous year. For example, month
     * 0 of 2024 becomes month 11 of 2023. Day 1 is set so calStartDate lands on the first of that
     * month.
     */
    private void setPrevViewItem() {
        mMonthViewCurrentMonth--;

        if (mMonthViewCurrentMonth == -1) {
            mMonthViewCurrentMonth = 11;
            mMonthViewCurrentYear--;
        }
        calStartDate.set(Calendar.DAY_OF_MONTH, 1);
        calStartDate.set(Calendar.MONTH, mMonthViewCurrentMonth);
        calStartDate.set(Calendar.YEAR, mMonthViewCurrentYear);
    }

    /**
     * Steps forward one month and wraps December into January. For example, month 11 of 2024
     * becomes month 0 of 2025.
     */
    private void setNextViewItem() {
        mMonthViewCurrentMonth++;

        if (mMonthViewCurrentMonth == 12) {
            mMonthViewCurrentMonth = 0;
            mMonthViewCurrentYear++;
        }
        calStartDate.set(Calendar.DAY_OF_MONTH, 1);
        calStartDate.set(Calendar.MONTH, mMonthViewCurrentMonth);
        calStartDate.set(Calendar.YEAR, mMonthViewCurrentYear);
    }

    /**
     * Moves calStartDate to the first of its month, records that month and year, writes the title
     * as year and padded month, and then backs the date up to the start of its week.
     */
    private void updateStartDateForMonth() {
        calStartDate.set(Calendar.DATE, 1);

        mMonthViewCurrentMonth = calStartDate.get(Calendar.MONTH);
        mMonthViewCurrentYear = calStartDate.get(Calendar.YEAR);
        String sDay = calStartDate.get(Calendar.YEAR) + "-"
                + NumberHelper.LeftPad_Tow_Zero(calStartDate.get(Calendar.MONTH) + 1);
        mDayMessage.setText(sDay);
        int iDay = 0;
        int iStartDay = iFirstDayOfWeek;
        if (iStartDay == Calendar.MONDAY) {
            // Monday start example: a first that falls on Wednesday (4) gives 4 - 2 = 2 days back.
            // A first that falls on Sunday (1) gives -1, which becomes 6 days back.
            iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;

            if (iDay < 0) {
                iDay = 6;
            }
        }
        // With a Sunday start, DAY_OF_WEEK minus SUNDAY already lies between 0 and 6.
        if (iStartDay == Calendar.SUNDAY) {
            iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;

            if (iDay < 0) {
                iDay = 6;
            }
        }
        // Subtracting days may cross into the previous month and year.
        calStartDate.add(Calendar.DAY_OF_WEEK, -iDay);
    }

    /**
     * Returns the calStartDate object itself after setting it to the tapped day, or to now if
     * calSelected holds epoch zero. It also refreshes calToday with the current time.
     */
    private Calendar getCalendarStartDate() {
        calToday.setTimeInMillis(System.currentTimeMillis());
        calToday.setFirstDayOfWeek(iFirstDayOfWeek);

        if (calSelected.getTimeInMillis() == 0) {
            calStartDate.setTimeInMillis(System.currentTimeMillis());
            calStartDate.setFirstDayOfWeek(iFirstDayOfWeek);
        }
        else {
            calStartDate.setTimeInMillis(calSelected.getTimeInMillis());
            calStartDate.setFirstDayOfWeek(iFirstDayOfWeek);

        }
        return calStartDate;
    }

    /**
     * The flipper is created and given its id before CreateGirdView fills it, and before the
     * divider's BELOW rule refers to that id.
     */
    private void generateContetView(RelativeLayout calendar_main) {
        viewFlipper = new ViewFlipper(mContext);
        viewFlipper.setId(CAL_LAYOUT_ID);
        calStartDate = getCalendarStartDate();
        CreateGirdView();
        RelativeLayout.LayoutParams params_cal = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.FILL_PARENT,
                android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
        calendar_main.addView(viewFlipper, params_cal);

        LinearLayout divider = new LinearLayout(mContext);
        RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.FILL_PARENT, 1);
        dividerParams.addRule(RelativeLayout.BELOW, CAL_LAYOUT_ID);
        divider.setBackgroundColor(mContext.getResources().getColor(R.color.calendar_background));
        calendar_main.addView(divider, dividerParams);
    }

    /**
     * Each grid gets its own Calendar copied from calStartDate, shifted one month back or forward.
     * Later changes to calStartDate therefore do not alter the adapters already built.
     */
    private void CreateGirdView() {
        Calendar prevMonthCalendar = Calendar.getInstance();
        Calendar current_calendar = Calendar.getInstance();
        Calendar nextMonthCalendar = Calendar.getInstance();

        prevMonthCalendar.setTime(calStartDate.getTime());
        current_calendar.setTime(calStartDate.getTime());
        nextMonthCalendar.setTime(calStartDate.getTime());

        // prevMonthGridView
        prevMonthGridView = new CalendarGridView(mContext);
        prevMonthCalendar.add(Calendar.MONTH, -1);
        prevMonthGridAdapter = new CalendarGridViewAdapter(mContext, prevMonthCalendar);
        prevMonthGridView.setAdapter(prevMonthGridAdapter);
        prevMonthGridView.setId(CAL_LAYOUT_ID);

        // currentGridView
        currentGridView = new CalendarGridView(mContext);
        currentGridAdapter = new CalendarGridViewAdapter(mContext, current_calendar);
        currentGridView.setAdapter(currentGridAdapter);
        currentGridView.setId(CAL_LAYOUT_ID);

        // nextMonthGridView
        nextMonthGridView = new CalendarGridView(mContext);
        nextMonthCalendar.add(Calendar.MONTH, 1);
        nextMonthGridAdapter = new CalendarGridViewAdapter(mContext, nextMonthCalendar);
        nextMonthGridView.setAdapter(nextMonthGridAdapter);
        nextMonthGridView.setId(CAL_LAYOUT_ID);

        currentGridView.setOnTouchListener(onTouchListener);
        prevMonthGridView.setOnTouchListener(onTouchListener);
        nextMonthGridView.setOnTouchListener(onTouchListener);

        // Drops the previous three grids, so the flipper never holds more than three children.
        if (viewFlipper.getChildCount() != 0) viewFlipper.removeAllViews();

        // Child order current, next, previous: showNext reaches next, and showPrevious wraps from
        // index 0 to the last child, previous.
        viewFlipper.addView(currentGridView);
        viewFlipper.addView(nextMonthGridView);
        viewFlipper.addView(prevMonthGridView);

        // Rewrites the month title for calStartDate after every rebuild.
        String month = calStartDate.get(Calendar.YEAR) + "-"
                + NumberHelper.LeftPad_Tow_Zero(calStartDate.get(Calendar.MONTH) + 1);
        mDayMessage.setText(month);
    }

    /**
     * Turns horizontal flings on the calendar into month changes and taps into day selection.
     */
    class GestureListener extends SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            boolean result = false;
            try {
                // Fling paths drifting more than 250 px vertically are ignored.
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) return false;
                // Right-to-left swipe example: x moving from 400 to 250 travels 150 px, and with
                // speed above 200 it shows the next month.
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    viewFlipper.setInAnimation(slideLeftIn);
                    viewFlipper.setOutAnimation(slideLeftOut);
                    viewFlipper.showNext();
                    setNextViewItem();
                    result = true;
                }
                else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    viewFlipper.setInAnimation(slideRightIn);
                    viewFlipper.setOutAnimation(slideRightOut);
                    viewFlipper.showPrevious();
                    setPrevViewItem();
                    result = true;
                }
            }
            catch (Exception e) {
            }
            // An exception thrown during the checks leaves result false.
            return result;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            int position = currentGridView.pointToPosition((int) event.getX(),
                    (int) event.getY());
            // day cells carry ids offset by 5000 from their grid position
            LinearLayout dayCell = (LinearLayout) currentGridView.findViewById(position + 5000);
            // Cells without a view of that id or without a Date tag are ignored. For example,
            // position 10 looks up id 5010.
            if (dayCell != null) {
                if (dayCell.getTag() != null) {
                    Date date = (Date) dayCell.getTag();
                    calSelected.setTime(date);

                    // All three adapters receive the selection, so the neighbouring months mark
                    // the same day too.
                    currentGridAdapter.setSelectedDate(calSelected);
                    currentGridAdapter.notifyDataSetChanged();
                    prevMonthGridAdapter.setSelectedDate(calSelected);
                    prevMonthGridAdapter.notifyDataSetChanged();
                    nextMonthGridAdapter.setSelectedDate(calSelected);
                    nextMonthGridAdapter.notifyDataSetChanged();
                }
            }
            // Returning false leaves the tap unconsumed.
            return false;
        }

    }

    /**
     * Row adapter for saved times. Each row shows the saved label and the datetime it resolves to
     * at bind time.
     */
    class DatetimeListAdapter extends BaseCursorAdapter {

        public DatetimeListAdapter(Context context, Cursor c) {
            super(context, c);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // A CheckedTextView row matches the list's single-choice mode.
            return mInflater.inflate(android.R.layout.simple_list_item_single_choice, null);
        }

        @Override
        public void bindView(View view, Context context, Cursor c) {
            CheckedTextView v = (CheckedTextView) view;
            Calendar calendar = Calendar.getInstance();

            // Uses the same day-offset, hour and minute arithmetic as the row click, so the
            // displayed time matches the value the click stores.
            calendar.add(Calendar.DATE, c.getInt(BaseConst.INDEX_DT_DAY));
            calendar.set(Calendar.HOUR_OF_DAY, c.getInt(BaseConst.INDEX_DT_HOUR));
            calendar.set(Calendar.MINUTE, c.getInt(BaseConst.INDEX_DT_MINUTE));
            calendar.set(Calendar.SECOND, 0);

            v.setTextColor(Color.BLACK);
            v.setTextSize(16);
            v.setText(c.getString(BaseConst.INDEX_DT_NAME) + "  " + DateUtil.dateTimeString(calendar.getTimeInMillis()));
        }

    }

}
