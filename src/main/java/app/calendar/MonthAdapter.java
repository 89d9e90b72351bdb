/*
 * Lists years in a RecyclerView, each row showing a title and twelve month views for that year.
 * Every month view reports day taps to one shared MonthClickForwarder held in itemClickListener,
 * which passes them on to listener. DateResultListener is one such listener. dates holds the year
 * numbers, one per row.
 */
package app.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.teldeza.water.remind.PickMonthItemView;
import cn.teldeza.water.remind.R;

import java.util.ArrayList;

/**
 * 按年显示十二个月的适配器，点击日期时回调
 */
public class MonthAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    
    public Context context;
    public OnDateSelectedListener listener;
    /**
     * Year numbers, one per row; must be set before the RecyclerView asks for items, since
     * getItemCount reads its size directly.
     */
    public ArrayList<Integer> dates;
    


    public interface OnDateSelectedListener {
        void onDateSelected(int year, int month, int day);
    }

    public MonthAdapter(Context context, OnDateSelectedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return dates.size();
    }

    /**
     * Only swaps the reference and sends no change notification.
     */
    public void setDates(ArrayList<Integer> dates) {
        this.dates = dates;
        
    }


    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so a single view type 0 serves all positions.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.calendar_month_item, parent, false);
        return new MonthViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MonthViewHolder monthHolder = (MonthViewHolder) holder;
        int itemData = dates.get(position);
        monthHolder.bind(itemData);
    }
    
    /**
     * Not static, so each holder reads the adapter's itemClickListener when wiring its month
     * views.
     */
    class MonthViewHolder extends RecyclerView.ViewHolder {
        
        public TextView titleView;
        public PickMonthItemView[] monthViews = new PickMonthItemView[12];
        
        public MonthViewHolder(View itemView) {
            super(itemView);
            
            // 初始化UI组件
            titleView = itemView.findViewById(R.id.month_title);
            monthViews[0] = itemView.findViewById(R.id.item_month_1);
            monthViews[1] = itemView.findViewById(R.id.item_month_2);
            monthViews[2] = itemView.findViewById(R.id.item_month_3);
            monthViews[3] = itemView.findViewById(R.id.item_month_4);
            monthViews[4] = itemView.findViewById(R.id.item_month_5);
            monthViews[5] = itemView.findViewById(R.id.item_month_6);
            monthViews[6] = itemView.findViewById(R.id.item_month_7);
            monthViews[7] = itemView.findViewById(R.id.item_month_8);
            monthViews[8] = itemView.findViewById(R.id.item_month_9);
            monthViews[9] = itemView.findViewById(R.id.item_month_10);
            monthViews[10] = itemView.findViewById(R.id.item_month_11);
            monthViews[11] = itemView.findViewById(R.id.item_month_12);
            
            
            // 设置每个月的点击监听器
            for (int i = 0; i < 12; i++) {
                // All twelve views share one listener; the month view supplies year, month and day
                // with each click.
                monthViews[i].setPickMonthItemViewClickListener(itemClickListener);
            }
        }

        public void bind(int date) {
            
            // The row title is the year followed by 年.
            titleView.setText(date + "年");
            
            // i runs from 1 to 12, so monthViews[i - 1] gets month i.
            for (int i = 1; i < 13; i++) {
                PickMonthItemView monthView = monthViews[i - 1];
                // 设置月份数据
                monthView.setYearMonth(date, i);
            }
        }

    }

    
    /**
     * A field initializer, set before any holder is created, so holders never see it null.
     */
    public PickMonthItemView.OnDayClickListener itemClickListener = new MonthClickForwarder(this);
    
}
