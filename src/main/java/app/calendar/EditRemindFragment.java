/*
 * Edits one reminder: its type (type 0 carries hour and minute, other types only a date), date,
 * solar or lunar flag, repeat cycle and list of advance notices. onViewCreated recovers the JSON
 * from the arguments and calls bindViews. bindViews wires the views, seeds defaults from the
 * clock, overlays the parsed JSON and refreshes the picker and labels. Cycle and notice edits come
 * back through onActivityResult with request codes 1 and 2. toJson writes the same keys that
 * parseInitialData reads.
 */
package app.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.calendar.sanfu.LunarCalendar;
import app.notes.util.NoteTextFormatter;
import app.core.base.ui.BaseFragment;

import cn.teldeza.water.remind.PickerView;
import cn.teldeza.water.remind.R;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class EditRemindFragment extends BaseFragment {

    
    public final int typeBirthday = 1;
    public final int typeAnniversary = 2;
    
    /**
     * Reminder JSON to load; an empty value or one not starting with { leaves the clock defaults
     * in place.
     */
    public String initialJson;
    public View rootView;
    
    public ImageView dateIcon; 
    public ImageView cycleIcon;
    
    // 类型图标
	public ImageView solarIcon;
	public ImageView lunarIcon;
	public ImageView repeatIcon;
	
	public PickerView datePicker;
	public TextView dateLabel;
	public TextView cycleLabel;
	public TextView noticeLabel;
	
	public int type           = 0;     // 0 表示带时分的提醒
	
	//日期数据
	public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
	public int lunar          = 0;      // 0表示日历,1表示农历
	
	
	/* 周期循环 */
	public int cycle          = 0; 
	
	/* 提前提醒 */
	public ArrayList<Integer> notices = new ArrayList<Integer>();
	

	/**
	 * The system re-creates the fragment through this constructor; onViewCreated then takes the
	 * JSON back from the arguments.
	 */
	public EditRemindFragment() {
	    super();
	}

	/**
	 * The JSON is only stored here and in the arguments. It is parsed in bindViews, after the
	 * defaults are set, because the optInt fallbacks read those defaults.
	 */
	public EditRemindFragment(String json) {
	    super();
	    this.initialJson = json;
	    Bundle args = new Bundle();
	    args.putString("remind", json);
	    setArguments(args);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Views are looked up later, in bindViews from onViewCreated, once rootView exists.
		rootView = inflater.inflate(R.layout.fragment_edit_remind, null);
		return rootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
		    // Request 1 carries the chosen cycle as an int extra; -1, which is also the fallback
		    // when the extra is absent, leaves the cycle unchanged.
		    if (requestCode == 1) {
		        int flag = data.getIntExtra("cycle", -1);
		        if (flag != -1) {
		            this.cycle = flag;
		            updateCycleLabel();
		        }
		    } else if (requestCode == 2) {
		        // Request 2 replaces the whole notice list; a missing list leaves the current one.
		        ArrayList<Integer> noticeDates = data.getIntegerArrayListExtra("notice");
		        if (noticeDates != null) {
		            notices.clear();
		            notices.addAll(noticeDates);
		            updateNoticeLabel();
		        }
		    }
		}
	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            // Re-read on each view creation, so a re-created fragment gets the same JSON as one
            // built with the string constructor.
            initialJson = getArguments().getString("remind");
        }
        bindViews();
        
    }
    
    public final void parseInitialData(String initialJson) {

        try {
            // Only text starting with { is parsed; anything else keeps the defaults set in
            // bindViews.
            if (TextUtils.isEmpty(initialJson) || !initialJson.startsWith("{")) return;
            JSONObject json = new JSONObject(initialJson);
            
            // type, lunar and cycle fall back to 0 rather than the current values, while date and
            // time fall back to the clock defaults.
            int type = json.optInt("type", 0);
            this.type = type;
            this.year = json.optInt("y", year);
            this.month = json.optInt("m", month);
            this.day = json.optInt("d", day);
            this.hour = json.optInt("h", hour);
            this.minute = json.optInt("mt", minute);
            this.lunar = json.optInt("lunar", 0);
            this.cycle = json.optInt("cycle", 0);
            JSONArray jsonNotice = json.optJSONArray("notice");
            // An absent or empty notice array leaves notices as it is, so bindViews can add its
            // defaults afterwards.
            int length = (jsonNotice != null) ? jsonNotice.length() : 0;
            if (length > 0) {
                notices.clear();
                for (int i = 0; i < length; i++) {
                    int value = jsonNotice.getInt(i);
                    notices.add(value);
                }
            }
        } catch (Exception e) {
            // A failure midway leaves the fields already assigned, and possibly part of the notice
            // list, in place.
            e.printStackTrace();
        }
    }
	/*
	 * 绑定事件
	 */
	public final void bindViews() {
	    
	    dateIcon = (ImageView) rootView.findViewById(R.id.rem_date_icon);
	    cycleIcon = (ImageView) rootView.findViewById(R.id.rem_cycle_icon);
		
		solarIcon = (ImageView) rootView.findViewById(R.id.rem_date_solar);
		lunarIcon = (ImageView) rootView.findViewById(R.id.rem_date_lunar);
		repeatIcon = (ImageView) rootView.findViewById(R.id.rem_date_repeat);
		
		datePicker = (PickerView) rootView.findViewById(R.id.datePicker);
		datePicker.setPickerViewListener(pickerListener);
		dateLabel = (TextView) rootView.findViewById(R.id.rem_date_text);
		cycleLabel =(TextView) rootView.findViewById(R.id.rem_cycle_text);
		noticeLabel =(TextView) rootView.findViewById(R.id.rem_notice_text);
	
		rootView.findViewById(R.id.type_cycle).setOnClickListener(clickListener);
		rootView.findViewById(R.id.type_custom_repeat).setOnClickListener(clickListener);
		rootView.findViewById(R.id.type_regular_repeat).setOnClickListener(clickListener);
		rootView.findViewById(R.id.notice).setOnClickListener(clickListener);
		rootView.findViewById(R.id.cycle).setOnClickListener(clickListener);
		rootView.findViewById(R.id.date).setOnClickListener(clickListener);
		
		Calendar calendar = Calendar.getInstance();

		year = calendar.get(Calendar.YEAR);
	    month = calendar.get(Calendar.MONTH) + 1;
	    day = calendar.get(Calendar.DAY_OF_MONTH);
	    lunar = 0;
		
	    this.hour = calendar.get(Calendar.HOUR_OF_DAY);
	    this.minute = calendar.get(Calendar.MINUTE);
	    // Rounds the start time up to the next half hour: 14:10 becomes 14:30 and 14:45 becomes
	    // 15:00. From 23:30 on, the time stays as read, since hour is never raised past 23.
	    if (this.minute < 30) {
	        this.minute = 30;
	    } else {
	        if (this.hour < 23) {
	            this.hour = this.hour + 1;
	            this.minute = 0;
	        }
	    }
	    parseInitialData(initialJson);
	    
	    updateTypeIcons();
	    // Type 0 gives the picker hour and minute and defaults the notices to 0 and 5; other types
	    // use a date-only picker and default to 0 and 1440. The defaults apply only when the JSON
	    // supplied no notices.
	    if (this.type == 0) {
	        datePicker.setDateTime(year, month, day, hour, minute, lunar != 0);
	        if (notices.size() == 0) {
	            notices.add(0);
	            notices.add(5);
	        }
	    } else {
	        datePicker.setYearMonthDay(year, month, day, lunar != 0);
	        if (notices.size() == 0) {
	            notices.add(0);
	            notices.add(1440);
	        }
	    }
	    updateCycleLabel();
	    updateNoticeLabel();
	}
	
	
	public final void updateCycleLabel() {
		// The cycle text depends on the date and lunar flag as well, so it must be refreshed after
		// any of them change.
		String label = NoteTextFormatter.getRepeatText(cycle, year, month, day, lunar != 0);
		cycleLabel.setText(label);
	}
	
	/*
	 * 更新日期提醒
	 */
	public final void updateDateLabel() {
		try {
			StringBuffer date = new StringBuffer();
			// Lunar dates use month and day as 1-based indexes into the lunar name arrays; a value
			// out of range throws and is logged, leaving the label unchanged.
			if (lunar != 0) {
				date.append(year + "年");
				date.append(LunarCalendar.lunarMonthNames[month-1]);
				date.append(LunarCalendar.lunarDayNames[day-1]);
			} else {
				date.append(year + "年");
				// Solar dates pad month and day to two digits, so month 3 and day 7 become 03月07日.
				date.append(month < 10 ? "0" : "");
				date.append(month + "月");
				date.append(day < 10 ? "0" : "");
				date.append(day + "日");
			}
			if (type == 0) {
			    // Only type 0 shows the time, padded to HH:MM after a space, so hour 9 and minute
			    // 5 give 09:05.
			    date.append(hour < 10 ? " 0" : " ");
	            date.append(hour + ":");
	            date.append(minute < 10 ? "0" : "");
	            date.append(minute);
			} 
			dateLabel.setText(date.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	public final void updateNoticeLabel() {
	    int length = notices.size();
	    if (length > 0) {
	        StringBuffer label = new StringBuffer();
	        for (int i = 0; i < length; i++) {
	            // Labels are joined with a full-width comma; an empty list shows 无提醒.
	            if (i > 0) label.append("，");
	            String text = NoteTextFormatter.getAdvanceText(notices.get(i));
                label.append(text);
	        }
	        noticeLabel.setText(label.toString());
	    } else {
	        noticeLabel.setText("无提醒");
	    }
	}
	
	public final void updateTypeIcons() {
	    // Type 1 shows the lunar icon, type 2 only the repeat icon, and any other type the solar
	    // icon; the early return keeps type 2's repeat icon visible.
	    if (type == 1) {
            solarIcon.setVisibility(View.INVISIBLE);
            lunarIcon.setVisibility(View.VISIBLE);
        } else if (type == 2) {
            solarIcon.setVisibility(View.INVISIBLE);
            lunarIcon.setVisibility(View.INVISIBLE);
            repeatIcon.setVisibility(View.VISIBLE);
            return;
        } else {
            solarIcon.setVisibility(View.VISIBLE);
            lunarIcon.setVisibility(View.INVISIBLE);
        }
        repeatIcon.setVisibility(View.INVISIBLE);
	}
	/*
	 *返回JSON数据结构
	 */
	public JSONObject toJson() {
	    
	    try {
	        // Returns null when dateIcon is not visible or when building the JSON fails, so
	        // callers must handle null.
	        boolean visible = dateIcon.getVisibility() == View.VISIBLE;
	        if (visible == false) return null;
	        JSONObject json = new JSONObject();

	        json.put("type", type);
	        json.put("y", year);
	        json.put("m", month);
	        json.put("d", day);
	        if (type == 0) {
	            json.put("h", hour);
	            json.put("mt", minute);
	        } else {
	            // Date-only types store 9:00 rather than the held hour and minute.
	            json.put("h", 9);
	            json.put("mt", 0);
	        }
	        json.put("lunar", lunar);
	        json.put("cycle", cycle);
	        
	        int length = notices.size();
	        // An empty notice list omits the notice key, which parseInitialData then treats as no
	        // notices and bindViews refills with its defaults.
	        if (length > 0) {
	            JSONArray jsonNotice = new JSONArray();
	            for (int i = 0; i < length; i++) {
	                jsonNotice.put(notices.get(i).intValue());
	            }
	            json.put("notice", jsonNotice);
	        }
	        return json;
	    } catch (Exception e) {
            e.printStackTrace();
        }
	    return null;
	}
	/**
	 * Created during construction, before bindViews wires them to the picker and the clickable
	 * rows.
	 */
	public PickerView.OnPickerChangeListener pickerListener = new PickerChangeListener(this);
	public View.OnClickListener clickListener = new PickerClickListener(this);

	/**
	 * Static pass-throughs to the live fields and refresh methods. The setters only assign, so a
	 * caller that changes the date, lunar flag, type or cycle must call the matching run method to
	 * refresh labels or icons.
	 */
	public static int getYear(EditRemindFragment fragment) {
		return fragment.year;
	}

	public static void setYear(EditRemindFragment fragment, int year) {
		fragment.year = year;
	}

	public static int getMonth(EditRemindFragment fragment) {
		return fragment.month;
	}

	public static void setMonth(EditRemindFragment fragment, int month) {
		fragment.month = month;
	}

	public static int getDay(EditRemindFragment fragment) {
		return fragment.day;
	}

	public static void setDay(EditRemindFragment fragment, int day) {
		fragment.day = day;
	}

	public static int getHour(EditRemindFragment fragment) {
		return fragment.hour;
	}

	public static void setHour(EditRemindFragment fragment, int hour) {
		fragment.hour = hour;
	}

	public static int getMinute(EditRemindFragment fragment) {
		return fragment.minute;
	}

	public static void setMinute(EditRemindFragment fragment, int minute) {
		fragment.minute = minute;
	}

	public static int getLunar(EditRemindFragment fragment) {
		return fragment.lunar;
	}

	public static void setLunar(EditRemindFragment fragment, int lunar) {
		fragment.lunar = lunar;
	}

	public static int getType(EditRemindFragment fragment) {
		return fragment.type;
	}

	public static void setType(EditRemindFragment fragment, int type) {
		fragment.type = type;
	}

	public static void setCycle(EditRemindFragment fragment, int cycle) {
		fragment.cycle = cycle;
	}

	/**
	 * Returns the live list, so changes made through it show up in toJson and updateNoticeLabel.
	 */
	public static ArrayList<Integer> getNotices(EditRemindFragment fragment) {
		return fragment.notices;
	}

	public static ImageView getDateIcon(EditRemindFragment fragment) {
		return fragment.dateIcon;
	}

	public static ImageView getCycleIcon(EditRemindFragment fragment) {
		return fragment.cycleIcon;
	}

	public static PickerView getDatePicker(EditRemindFragment fragment) {
		return fragment.datePicker;
	}

	public static void runUpdateDateLabel(EditRemindFragment fragment) {
		fragment.updateDateLabel();
	}

	public static void runUpdateCycleLabel(EditRemindFragment fragment) {
		fragment.updateCycleLabel();
	}

	public static void runUpdateNoticeLabel(EditRemindFragment fragment) {
		fragment.updateNoticeLabel();
	}

	public static void runUpdateTypeIcons(EditRemindFragment fragment) {
		fragment.updateTypeIcons();
	}
}
