/*
 * Feeds a RecyclerView from a list of ScheduleItem rows, each row's type choosing one of five
 * holders, plus an optional trailing footer. setProviders must run before type-1 and type-2
 * holders are created, since those holders embed the provider views once in their constructors and
 * are never rebound. setItems swaps the list and footer flag without notifying the RecyclerView,
 * while setSelectedDay does notify, so callers changing items need their own notify call. Holders
 * and the click listeners reach the adapter's context and ItemSelectListener through the static
 * accessors.
 */
package app.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.config.AppSettings;
import cn.teldeza.water.R;

import java.util.ArrayList;

public class RemindAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Sentinel view type for the footer; a row whose type equalled it would be given a footer
	 * holder.
	 */
	public final int FOOTER_TYPE = 10000000;
	/**
	 * When true, getItemCount adds one position past the rows, which getItemViewType maps to the
	 * footer.
	 */
	public boolean showFooter = false;
	public CalendarPagerView pagerProvider;
	public DateHeaderView bannerProvider;
	/**
	 * Starts null; setItems must run before the RecyclerView queries counts or types, since both
	 * read its size.
	 */
	public ArrayList<ScheduleItem> items;
	public DayCell selectedDay;
	public PagerHolder pagerHolder;
	public Context context; 
	public ItemSelectListener listener;

	@Override
	public int getItemCount() {
		// Example: three rows with the footer on give four positions, the last, position 3,
		// mapping to FOOTER_TYPE.
		return this.items.size() + (this.showFooter ? 1 : 0);
	}
	
	public RemindAdapter(Context context,  ItemSelectListener listener){
		this.context = context;
		this.listener = listener;
	}
	
	/**
	 * Static accessors let holder code and the listener classes read these fields.
	 */
	public static Context getContext(RemindAdapter adapter) {
		return adapter.context;
	}
	
	public static ItemSelectListener getListener(RemindAdapter adapter) {
		return adapter.listener;
	}
	
	/** 设置两类嵌入视图的提供者 */
	public void setProviders(CalendarPagerView pagerProvider, DateHeaderView bannerProvider) {
		this.pagerProvider = pagerProvider;
		this.bannerProvider = bannerProvider;
	}
	
	/** 设置选中日并刷新列表 */
	public void setSelectedDay(DayCell info) {
		this.selectedDay = info;
		notifyDataSetChanged();
	}
	
	/** 设置列表数据 */
	public void setItems(ArrayList<ScheduleItem> items, boolean showFooter) {
		this.items = items;
		this.showFooter = showFooter;
	}
	
	
	@Override
	public int getItemViewType(int position) {
		// Positions past the last row can only be the footer, because getItemCount adds at most
		// one.
		if (position < this.items.size()) {
			return this.items.get(position).type;
		} else {
			return FOOTER_TYPE;
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		int type = this.getItemViewType(position);
		// Types 1, 2 and the footer have nothing to bind here: their content is placed once when
		// the holder is created.
		switch (type) {
			case 3 : {
				DayGridHolder h = (DayGridHolder)holder;
				// Unchecked cast: a type-3 row's data must be an ArrayList of DayInfo, or bind
				// fails with ClassCastException when reading an element.
				ArrayList<DayInfo> data = (ArrayList<DayInfo>)this.items.get(position).data;
				h.bind(data);
				break;
			}
			case 4 : {
				TimesHolder h = (TimesHolder)holder;
				ArrayList<CycleItem> data = (ArrayList<CycleItem>)this.items.get(position).data;
				// A null list is skipped here, leaving any time rows from the holder's previous
				// binding in place.
				if (data != null) {
					h.bind(data);
				}
				break;
			}
			case 5 : {
				DayInfoHolder h = (DayInfoHolder)holder;
				// Every type-5 row shows the same selectedDay, and setSelectedDay refreshes them all.
				h.bind(this.selectedDay);
				break;
			}
			
		}
		
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
		// Row types must be 1 to 5 or the footer; any other type leaves this null.
		RecyclerView.ViewHolder holder = null;
		if (type == FOOTER_TYPE) {
			View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_remind_select_footer, parent, false);
			holder = new EmptyHolder(layout);
		} else if (type == 1) {
			View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_remind_select_item_body, parent, false);
			// Only the most recently created type-1 holder is kept, so updatePagerHeight resizes
			// just that one.
			pagerHolder = new PagerHolder(layout, pagerProvider);
			holder = pagerHolder;
		} else if (type == 2) {
			View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_remind_select_item_body, parent, false);
			holder = new BannerHolder(layout, bannerProvider);
		} else if (type == 3) {
			// Types 3, 4 and 5 share one list layout and differ only in what their holder adds to
			// its container.
			View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_remind_select_item_list, parent, false);
			holder = new DayGridHolder(layout);
		} else if (type == 4) {
			View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_remind_select_item_list, parent, false);
			holder = new TimesHolder(layout);
		} else if (type == 5) {
			View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_remind_select_item_list, parent, false);
			holder = new DayInfoHolder(layout);
		}
		return holder;
	}
	
	/** 日详情视图持有者 */
	class DayInfoHolder extends RecyclerView.ViewHolder {
		
		public LinearLayout container;
		public DayInfoView dayInfoView;
		
		public DayInfoHolder(View view) {
			super(view);
			this.container = (LinearLayout)view.findViewById(R.id.container);
			// The DayInfoView is built and attached once per holder; bind only passes it a new
			// day.
			this.dayInfoView = new DayInfoView(context);
			this.container.addView(this.dayInfoView.getView());
		}
		
		public void bind(DayCell selectedDay) {
			this.dayInfoView.bindDay(selectedDay);
		}
		
	}
	
	/** 高度可调的头部视图持有者 */
	class PagerHolder extends RecyclerView.ViewHolder {
		
		/**
		 * Last applied container height in pixels; stays 0 when built without a provider.
		 */
		public int height = 0;
		public RelativeLayout container;
		
		public PagerHolder(View view, CalendarPagerView provider) {
			super(view);
			this.container = (RelativeLayout)view.findViewById(R.id.container);
			// Without a provider the container stays empty and keeps the layout's own height.
			if (provider != null) {
				this.container.addView(provider.getRootView());
				this.height = provider.getSelectedViewHeight();
				// The cast requires the container's layout params to be RecyclerView.LayoutParams,
				// which an item root inflated against the RecyclerView parent receives.
				ViewGroup.MarginLayoutParams layoutParams = (RecyclerView.LayoutParams)this.container.getLayoutParams();
				layoutParams.height = this.height;
				this.container.setLayoutParams(layoutParams);
			}
		}
		
		/** 设置容器高度 */
		public void setHeight(int height) {
			this.height = height;
			ViewGroup.MarginLayoutParams layoutParams = (RecyclerView.LayoutParams)this.container.getLayoutParams();
			layoutParams.height = this.height;
			// setLayoutParams makes the container request a new layout, so the new height takes
			// effect on the next pass.
			this.container.setLayoutParams(layoutParams);
		}
		
	}
	
	// 更新头部视图高度
	public void updatePagerHeight(int height) {
		// Does nothing until a type-1 holder has been created.
		if (this.pagerHolder != null) {
			this.pagerHolder.setHeight(height);
		}
	}
	
	// 时间列表
	class TimesHolder extends RecyclerView.ViewHolder {
		
		public LinearLayout timeContainer;
		
		public TimesHolder(View view) {
			super(view);
			this.timeContainer = (LinearLayout)view.findViewById(R.id.container);
		}
		
		// 供点击监听器访问外部适配器
		RemindAdapter getAdapter() {
			return RemindAdapter.this;
		}
		
		public void bind(ArrayList<CycleItem> times) {
			// Clears rows from an earlier binding, since the holder is reused across positions.
			this.timeContainer.removeAllViews();
			int count = times != null ? times.size() : 0;
			for (int i = 0; i < count; i++) {
				CycleItem item = times.get(i);
				View view = LayoutInflater.from(getContext(RemindAdapter.this)).inflate(R.layout.activity_remind_select_item_time, null);
				TextView timeView = (TextView)view.findViewById(R.id.time);
				TextView labelView = (TextView)view.findViewById(R.id.title0);
				// Zero-pads both parts: hour 9, minute 5 gives "09:05"; hour 14, minute 30 gives
				// "14:30".
				timeView.setText((item.hour < 10 ? "0" : "") + item.hour + (item.minute < 10 ? ":0" : ":") + item.minute);
				labelView.setText(item.label);
				// Without a listener the rows get no click handler here; with one, each row
				// reports its own item id.
				if (getListener(RemindAdapter.this) != null) {
					view.setOnClickListener(new TimeClickListener(this, item.id));
				}
				this.timeContainer.addView(view);
			}
		}
		
	}
	
	// 最多六项的日期网格
	class DayGridHolder extends RecyclerView.ViewHolder {
		
		public View[] dayViews;
		public TextView[] lunarLabels;
		public TextView[] valueLabels;
		public TextView[] dayLabels;
		public TextView[] markLabels;
		public TextView[] iconLabels;
		public LinearLayout container;
		/**
		 * Field initialisers run before the constructor body, so the arrays below are all sized 6.
		 */
		public int dayCount = 6;
		
		public DayGridHolder(View view) {
			super(view);
			this.dayViews = new View[dayCount];
			this.dayLabels = new TextView[dayCount];
			this.lunarLabels = new TextView[dayCount];
			this.valueLabels = new TextView[dayCount];
			this.markLabels = new TextView[dayCount];
			this.iconLabels = new TextView[dayCount];
			this.container = (LinearLayout)view.findViewById(R.id.container);
			
			// One six-slot layout is inflated per holder; index i in every array refers to the
			// views whose ids end in digit i.
			View inflated = LayoutInflater.from(getContext(RemindAdapter.this)).inflate(R.layout.activity_remind_select_item_day_6, null);
			this.container.addView(inflated);
			this.dayViews[0] = inflated.findViewById(R.id.item0);
			this.dayViews[1] = inflated.findViewById(R.id.item1);
			this.dayViews[2] = inflated.findViewById(R.id.item2);
			this.dayViews[3] = inflated.findViewById(R.id.item3);
			this.dayViews[4] = inflated.findViewById(R.id.item4);
			this.dayViews[5] = inflated.findViewById(R.id.item5);
			this.dayLabels[0] = (TextView)inflated.findViewById(R.id.title0);
			this.dayLabels[1] = (TextView)inflated.findViewById(R.id.title1);
			this.dayLabels[2] = (TextView)inflated.findViewById(R.id.title2);
			this.dayLabels[3] = (TextView)inflated.findViewById(R.id.title3);
			this.dayLabels[4] = (TextView)inflated.findViewById(R.id.title4);
			this.dayLabels[5] = (TextView)inflated.findViewById(R.id.title5);
			this.lunarLabels[0] = (TextView)inflated.findViewById(R.id.lunar0);
			this.lunarLabels[1] = (TextView)inflated.findViewById(R.id.lunar1);
			this.lunarLabels[2] = (TextView)inflated.findViewById(R.id.lunar2);
			this.lunarLabels[3] = (TextView)inflated.findViewById(R.id.lunar3);
			this.lunarLabels[4] = (TextView)inflated.findViewById(R.id.lunar4);
			this.lunarLabels[5] = (TextView)inflated.findViewById(R.id.lunar5);
			this.valueLabels[0] = (TextView)inflated.findViewById(R.id.value0);
			this.valueLabels[1] = (TextView)inflated.findViewById(R.id.value1);
			this.valueLabels[2] = (TextView)inflated.findViewById(R.id.value2);
			this.valueLabels[3] = (TextView)inflated.findViewById(R.id.value3);
			this.valueLabels[4] = (TextView)inflated.findViewById(R.id.value4);
			this.valueLabels[5] = (TextView)inflated.findViewById(R.id.value5);
			this.markLabels[0] = (TextView)inflated.findViewById(R.id.mark0);
			this.markLabels[1] = (TextView)inflated.findViewById(R.id.mark1);
			this.markLabels[2] = (TextView)inflated.findViewById(R.id.mark2);
			this.markLabels[3] = (TextView)inflated.findViewById(R.id.mark3);
			this.markLabels[4] = (TextView)inflated.findViewById(R.id.mark4);
			this.markLabels[5] = (TextView)inflated.findViewById(R.id.mark5);
			this.iconLabels[0] = (TextView)inflated.findViewById(R.id.icon0);
			this.iconLabels[1] = (TextView)inflated.findViewById(R.id.icon1);
			this.iconLabels[2] = (TextView)inflated.findViewById(R.id.icon2);
			this.iconLabels[3] = (TextView)inflated.findViewById(R.id.icon3);
			this.iconLabels[4] = (TextView)inflated.findViewById(R.id.icon4);
			this.iconLabels[5] = (TextView)inflated.findViewById(R.id.icon5);
		}
		
		// 供点击监听器访问外部适配器
		RemindAdapter getAdapter() {
			return RemindAdapter.this;
		}
		
		public void bind(ArrayList<DayInfo> days) {
			// Only the first six days are shown: ten days fill all slots, two days fill slots 0
			// and 1.
			int count = Math.min(days != null ? days.size() : 0, this.dayCount);
			for (int i = 0; i < count; i++) {
				DayInfo item = days.get(i);
				String text = item.title;
				// A new listener per bind captures this row's title, so a reused holder does not
				// open the previous row's day.
				this.dayViews[i].setOnClickListener(new TextClickListener(this, text));
				// Needed because an earlier binding with fewer days may have hidden this slot.
				this.dayViews[i].setVisibility(View.VISIBLE);
				this.dayLabels[i].setText(item.title);
				this.lunarLabels[i].setText(item.dateText);
				// Day 3 shows "3" with mark and icon; day 0 or below hides both and shows "今天".
				if (item.day > 0) {
					this.markLabels[i].setVisibility(View.VISIBLE);
					this.iconLabels[i].setVisibility(View.VISIBLE);
					this.valueLabels[i].setText(String.valueOf(item.day));
				} else {
					this.markLabels[i].setVisibility(View.GONE);
					this.iconLabels[i].setVisibility(View.GONE);
					this.valueLabels[i].setText("今天");
				}
			}
			// Slots past count are hidden, e.g. count 2 hides slots 2 to 5.
			if (count < this.dayCount) {
				for (int i = count; i < this.dayCount; i++) {
					this.dayViews[i].setVisibility(View.GONE);
				}
			}
		}
		
	}
	
	/**
	 * Shows the banner provider's view in a container sized from the screen width.
	 */
	class BannerHolder extends RecyclerView.ViewHolder {
		
		public RelativeLayout container;
		
		public BannerHolder(View view, DateHeaderView bannerProvider) {
			super(view);
			this.container = (RelativeLayout)view.findViewById(R.id.container);
			ViewGroup.MarginLayoutParams layoutParams = (RecyclerView.LayoutParams)this.container.getLayoutParams();
			// The height is 60% of AppSettings.screenWidth, truncated, so 1000 gives 600.
			layoutParams.height = (int)(AppSettings.screenWidth * 0.6);
			this.container.setLayoutParams(layoutParams);
			// The height above is set even without a provider, so the banner row keeps its size
			// while empty.
			if (bannerProvider != null) {
				this.container.addView(bannerProvider.getView());
			}
		}
		
	}

	/**
	 * Holds the footer layout unchanged; onBindViewHolder does nothing for it.
	 */
	class EmptyHolder extends RecyclerView.ViewHolder {
		public EmptyHolder(View view) {
			super(view);
		}
	}
	
	/**
	 * Receives the CycleItem id of a tapped time row, passed on by TimeClickListener.
	 */
	public interface ItemSelectListener {
		/** 选中条目 */
		public void onItemSelected(long id);
	}
	
}
