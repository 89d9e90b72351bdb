/*
 * Builds a header view showing today's day of month, its lunar month and day, and an image and
 * title read from saved daily-show JSON. The constructor inflates the layout and calls bindViews.
 * bindViews looks up the child views, captures today's date and calls bindDate. bindDate fills the
 * text and ends with loadDailyShow, so one construction already reads the preferences once.
 * currentYear, currentMonth and currentDay carry the date from bindViews to bindDate.
 */
package app.calendar;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.calendar.sanfu.LunarCalendar;
import app.core.AppPrefs;

import cn.teldeza.common.imageloader.YSNetImageView;
import cn.teldeza.water.remind.R;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * 日期信息显示控制器
 */
public class DateHeaderView {
    public Context context;

    public View rootView;
    public YSNetImageView adImage;
    public TextView dayText;
    public TextView lunarText;
    public TextView titleText;


    public int currentYear;
    public int currentMonth;
    public int currentDay;
    
    public DateHeaderView(Context ctx) {
        this.context = ctx;
        // Inflated with no parent, so the caller must add getView() to a container itself.
        rootView = LayoutInflater.from(this.context).inflate(R.layout.calendar_header_layout, null);
        bindViews();
    }

    public void setActionClickListener(View.OnClickListener listener) {
        rootView.findViewById(R.id.action_image).setOnClickListener(listener);
    }
    
    public void loadImage(String uri) {
        // An empty or null uri leaves the current image untouched.
        if (!TextUtils.isEmpty(uri)) {
            adImage.loadImageWithPlaceholder(uri, R.drawable.icon_header_placeholder);
        }
    }
    /*
     * 绑定事件
     */
    public final void bindViews() {
        adImage = (YSNetImageView)rootView.findViewById(R.id.head_date_image);
        dayText = (TextView)rootView.findViewById(R.id.date_text);
        lunarText = (TextView)rootView.findViewById(R.id.lunar_text);
        titleText = (TextView)rootView.findViewById(R.id.title_text);

        Calendar calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based; adding 1 gives the 1-12 month that bindDate passes to
        // solarToLunar.
        currentMonth = calendar.get(Calendar.MONTH) + 1;
        currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        bindDate();
    }
    
    public View getView() {
        return rootView;
    }

    
    /**
     * 从AppPrefs读取每日展示数据并刷新图片和标题
     */
    public void loadDailyShow() {

        try {
            String jsonStr = AppPrefs.getInstance(context).getTfplanDailyShow();
            // Returns before any view changes when nothing is stored, so whatever image and title
            // were shown stay.
            if (TextUtils.isEmpty(jsonStr)) return;
            
            JSONObject json = new JSONObject(jsonStr);
            String picUrl = json.optString("pic");
            if (!TextUtils.isEmpty(picUrl)) {
                adImage.loadImageWithPlaceholder(picUrl, R.drawable.icon_header_placeholder);
            } else {
                adImage.setImageResource(R.drawable.icon_header_placeholder);
            }
            String content = json.optString("title","");
            titleText.setText(content);
            
        } catch (Exception e) {
            // Malformed JSON is logged and ignored; anything set before the failure stays as it
            // is.
            e.printStackTrace();
        }
    }
    //适配器UI数据
    public final void bindDate() {
        // Pads to two digits, so day 7 shows as 07 and day 23 as 23.
        dayText.setText((currentDay < 10 ? "0" : "") + currentDay);
        long lunar[] = LunarCalendar.getInstance().solarToLunar(currentYear, currentMonth, currentDay);
        StringBuffer text = new StringBuffer();
        // Indices 1 and 2 of the result are used as the 1-based lunar month and day, hence the -1
        // into the name arrays; index 6 equal to 1 adds the leading 闰 mark.
        if (lunar[6] == 1) {
            text.append("闰");
        }
        text.append(LunarCalendar.lunarMonthNames[(int)lunar[1]-1]);
        text.append(LunarCalendar.lunarDayNames[(int)lunar[2]-1]);
        lunarText.setText(text.toString());
        
        loadDailyShow();
    }
}
