/*
 * Shows one note as a RecyclerView list: a header with title, date and folder, one row per note
 * item (styled text, list marker, checkbox or scaled picture), a reminder detail row, and an
 * action row when the note has a link. setNote flattens the note into the items list of ListItem
 * entries, and getItemViewType and onBindViewHolder read that list back. Each entry holds a view
 * type and, for event rows, an index into note.items. setRemind turns the reminder JSON into
 * display strings kept in detail, which the detail row binds. Taps go to an OnItemActionListener
 * through small click listener objects, and links inside text open WebViewActivity.
 */
package app.almanac;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import app.calendar.sanfu.LunarCalendar;
import app.config.AppSettings;
import app.notes.style.NoteItem;
import app.notes.util.NoteTextFormatter;
import app.util.CommonUtils;

import cn.teldeza.common.imageloader.GlideApp;
import cn.teldeza.common.imageloader.YSNetImageView;
import cn.teldeza.water.R;
import cn.teldeza.water.settings.WebViewActivity;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends the adapter over the generic ViewHolder so each row type can use its own holder class;
 * the casts in onBindViewHolder rely on getItemViewType matching the holder built for that type.
 */
public class AlmanacAdapter extends RecyclerView.Adapter<ViewHolder>
{
	public Context context;
	public OnItemActionListener listener;
	
	/**
	 * Event rows bind from note.items by index, so items must be rebuilt through setNote whenever
	 * note.items changes.
	 */
	public NoteRecord note;
	/**
	 * The order of this list is header, events, detail, then the optional action row, and it
	 * defines the adapter positions.
	 */
	public ArrayList<ListItem> items = new ArrayList<ListItem>();
	public DetailInfo detail; // 日期详情
	/**
	 * These are captured once in the constructor and used to mark a reminder that falls on today;
	 * they are not refreshed while the adapter lives.
	 */
	public int todayYear;
	public int todayMonth;
	public int todayDay;
	
	/**
	 * The four ids must stay distinct, because onCreateViewHolder and onBindViewHolder branch on
	 * them.
	 */
	public int typeEvent = 1; // EventViewHolder
	public int typeHeader = -1; // HeaderViewHolder
	public int typeAction = 2; // ActionViewHolder
	public int typeDetail = 3; // DetailViewHolder
	
	/**
	 * margin insets the picture width and sets the checkbox side margins; smallMargin is only
	 * added to the line height when centring the checkbox.
	 */
	public int margin; // 边距
	public int smallMargin; // 小边距
	public int imageWidth;
	
	public interface OnItemActionListener
	{
		void onItemClick(int position); // position为数组下标
		void onDetailClick();
		void onImageClick(String url);
		void onLinkClick();
	}
	
	public AlmanacAdapter(Context context, OnItemActionListener listener)
	{
		this.context = context;
		this.listener = listener;
		
		margin = CommonUtils.dpToPx(context, 10.0f);
		smallMargin = CommonUtils.dpToPx(context, 9.0f);
		// The image width is AppSettings.screenWidth less one margin on each side, and every picture
		// row is sized to it.
		imageWidth = AppSettings.screenWidth - margin * 2;
		
		Calendar c = Calendar.getInstance();
		todayYear   = c.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so 1 is added to match the 1-based "m" value compared in
		// setRemind.
		todayMonth  = c.get(Calendar.MONTH) + 1;
		todayDay    = c.get(Calendar.DATE);
	}
	
	/**
	 * ReminderClickListener uses this static accessor to reach the listener from outside the
	 * adapter.
	 */
	public static OnItemActionListener getListener(AlmanacAdapter adapter)
	{
		return adapter.listener;
	}
	
	@Override
	public int getItemCount()
	{
		return items.size();
	}
	
	// 文本连接化
	private void linkifyUrls(TextView label)
	{
		// Only URLSpans already on the text are reworked; no URLs are detected here, so text that
		// carries none of them ends up with no links.
		String string = label.getText().toString();
		int length = string.length();
		
		// 内容超过10个字符且包含http时才处理链接
		if(length <= 10 || !string.contains("http")) return;
		
		// If the label's text is not Spannable, the cast throws and the catch leaves the label
		// unchanged, because setText comes last.
		try
		{
			Spannable s = (Spannable) label.getText();
			// Span offsets are read from the original text, since the new builder is made from a
			// plain String and carries no spans.
			URLSpan[]  spans  = s.getSpans(0, length, URLSpan.class);
			SpannableStringBuilder ssb = new SpannableStringBuilder(string);
			ssb.clearSpans();
			
			for(URLSpan span : spans)
			{
				// Each LinkSpan covers the same range as the URLSpan it replaces, so only the tap
				// behaviour changes.
				ssb.setSpan(new LinkSpan(span.getURL()),
					s.getSpanStart(span),
					s.getSpanEnd(span),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			
			label.setText(ssb);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	// 链接点击事件
	private class LinkSpan extends ClickableSpan
	{
		public String url;
		
		public LinkSpan(String url)
		{
			this.url = url;
		}
		
		@Override
		public void onClick(View view)
		{
			// The URL opens in the in-app WebViewActivity and is passed under the "url" extra.
			Intent intent = new Intent(view.getContext(), WebViewActivity.class);
			intent.putExtra("url", url);
			view.getContext().startActivity(intent);
		}
	}
	
	// 设置列表
	public void setNote(NoteRecord item)
	{
		note = item;
		
		items.clear();
		
		// A null note leaves items empty, so the list shows no rows.
		if(note == null) return;
		
		// 标题
		items.add(new ListItem(typeHeader));
		
		// 事件列表
		int count = note.items.size();
		// Event rows follow the header at position 0 in note.items order. The detail row is added
		// even without a reminder, and the action row is added only for a non-empty link, so
		// getItemCount is note.items.size() plus 2 or 3.
		for(int k = 0; k < count; k++)
		{
			// The second argument is the index into note.items, read back in onBindViewHolder.
			items.add(new ListItem(typeEvent, k));
		}
		
		// 日期信息
		items.add(new ListItem(typeDetail));
		
		// 设置日期信息
		setRemind(note.remind);
		
		// 设置链接
		if(!TextUtils.isEmpty(note.link))
		{
			items.add(new ListItem(typeAction));
		}
	}
	
	// 设置提醒时间
	public void setRemind(JSONObject remind)
	{
		// note must be non-null here. A null remind makes the detail row show its empty panel.
		note.remind = remind;
		// A fresh DetailInfo is built on each call. If formatting throws part-way, the fields
		// after the failing step stay null and show as blank.
		if(note.remind != null)
		{
			detail = new DetailInfo();
			
			// Missing keys read as 0 through optInt.
			int year  = note.remind.optInt("y");
			int month = note.remind.optInt("m");
			int day   = note.remind.optInt("d");
			int hour  = note.remind.optInt("h");
			int min   = note.remind.optInt("mt");
			int cycle = note.remind.optInt("cycle", 0);
			// Any non-zero "lunar" value selects the lunar format.
			boolean isLunar = note.remind.optInt("lunar", 0) != 0;
			JSONArray noticeList = note.remind.optJSONArray("notice");
			
			
			try
			{
				// 日期文本
				StringBuffer buffer = new StringBuffer();
				if(isLunar)
				{
					buffer.append((year) +"年");
					// Month and day are 1-based, hence the minus one when indexing the lunar name
					// tables. A value outside the tables throws, and the catch leaves the
					// remaining texts unset.
					buffer.append(LunarCalendar.lunarMonthNames[month - 1]);
					buffer.append(LunarCalendar.lunarDayNames[day - 1]);
				}
				else
				{
					buffer.append((year) +"/");
					// Month and day are zero-padded to two digits, so month 3 becomes "03".
					buffer.append((month < 10 ? "0" : ""));
					buffer.append((month) +"/");
					buffer.append((day < 10 ? "0" : ""));
					buffer.append((day) +"");
					
					// Only solar dates are checked against the date captured in the constructor.
					if(day == todayDay && month == todayMonth && year == todayYear)
					{
						buffer.append(" 今天");
					}
				}
				
				// The leading space separates the time from the date; hour 9 and minute 5 give "
				// 09:05".
				buffer.append((hour < 10 ? " 0" : " "));
				buffer.append((hour) +":");
				buffer.append(min < 10 ? "0" : "");
				buffer.append(min);
				detail.dateText = buffer.toString();
				
				// 周期文本
				detail.repeatText = NoteTextFormatter.getRepeatText(cycle, year, month, day, isLunar);
				
				// 提醒文本
				buffer.delete(0, buffer.length());
				// A missing "notice" array counts as no reminders and yields "无提醒".
				int count = noticeList != null ? noticeList.length() : 0;
				if(count > 0)
				{
					for(int k = 0; k < count; k++)
					{
						if(k > 0)
						{
							buffer.append("，");
						}
						
						// Each entry is read as an int; an entry that is not a number throws, and
						// noticeText stays null.
						int minutes = noticeList.getInt(k);
							
						buffer.append(NoteTextFormatter.getAdvanceText(minutes));
					}
				}
				else
				{
					buffer.append("无提醒");
				}
				detail.noticeText = buffer.toString();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			// With detail null, the detail row shows its empty panel on the next bind.
			detail = null;
		}
		
	}
	
	// 列表项
	private class ListItem
	{
		public int viewType;
		/**
		 * For event rows this is the index into note.items; other row types leave it at 0.
		 */
		public int position;
		
		public ListItem(int viewType, int position)
		{
			this.viewType = viewType;
			this.position = position;
		}
		
		public ListItem(int viewType)
		{
			this.viewType = viewType;
		}
	}
	
	@Override
	public int getItemViewType(int position)
	{
		return items.get(position).viewType;
	}
	
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		if(viewType == typeHeader)
		{
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.almanac_item_header, parent, false);
			return new HeaderViewHolder(view);
		}
		else if(viewType == typeAction)
		{
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.almanac_item_action, parent, false);
			return new ActionViewHolder(view);
		}
		else if(viewType == typeEvent)
		{
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.almanac_item_event, parent, false);
			return new EventViewHolder(view);
		}
		else if(viewType == typeDetail)
		{
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.almanac_item_remind, parent, false);
			return new DetailViewHolder(view);
		}
		else
		{
			// Only the four types added by setNote reach here.
			return null;
		}
	}
	
	@Override
	public void onBindViewHolder(ViewHolder item, int position)
	{
		int viewType = getItemViewType(position);
		
		if(viewType == typeHeader)
		{
			HeaderViewHolder holder = (HeaderViewHolder) item;
			
			// 标题
			holder.titleView.setText(note.title);
			
			// 底部
			String text = note.date +"    #"+ note.folderName +'#';
			// The date and the folder name are separated by four spaces, and the folder name is
			// wrapped in # marks.
			holder.subtitleView.setText(text);
		}
		else if(viewType == typeAction)
		{
			ActionViewHolder holder = (ActionViewHolder) item;
			
			// 链接点击事件
			if(listener != null)
			{
				holder.itemView.setOnClickListener(new OpenLinkClickListener(this));
			}
		}
		else if(viewType == typeDetail)
		{
			DetailViewHolder holder = (DetailViewHolder) item;
			
			holder.bindDetail(detail);
		}
		else if(viewType == typeEvent)
		{
			ListItem listItem = items.get(position);
			
			// This is the note.items index, not the adapter position, which the header shifts by
			// one.
			final int k = listItem.position;
			EventViewHolder holder = (EventViewHolder) item;
			
			final NoteItem noteItem = note.items.get(k);
			// Style 3 rows hide the text container and show only the picture; every other style
			// shows text.
			if(noteItem.style == 3) // 图片
			{
				holder.container.setVisibility(View.GONE);
				holder.imageView.setVisibility(View.VISIBLE);
				
				if(noteItem.image == null || TextUtils.isEmpty(noteItem.image.path))
				{
					// Clears the picture, pending load and click left from an earlier picture bind
					// of this holder.
					GlideApp.with(holder.imageView).clear(holder.imageView);
					holder.imageView.setImageResource(R.drawable.blank);
					holder.imageView.setOnClickListener(null);
					return;
				}
				
				// Without both stored dimensions, the height wraps the loaded picture.
				int imageH = ViewGroup.LayoutParams.WRAP_CONTENT;
				if(noteItem.image.width != 0 && noteItem.image.height != 0)
				{
					// The height keeps the picture's aspect ratio at imageWidth, e.g. imageWidth
					// 1000 with an 800x600 picture gives 1000 * 600 / 800 = 750. Multiplying
					// before dividing keeps integer precision.
					imageH = imageWidth * noteItem.image.height / noteItem.image.width;
				}
				
				// 根据图片的宽高比例设置显示大小
				RelativeLayout.LayoutParams gp = (RelativeLayout.LayoutParams) holder.imageView.getLayoutParams();
				gp.width  = imageWidth;
				gp.height = imageH;
				holder.imageView.setLayoutParams(gp);
				
				// 读取图片
				holder.imageView.loadImage(noteItem.image.path);
				
				// 点击事件
				if(listener != null)
				{
					holder.imageView.setOnClickListener(new ImageClickListener(this, noteItem.image.path));
				}
			}
			else
			{
				holder.container.setVisibility(View.VISIBLE);
				holder.imageView.setVisibility(View.GONE);
				// The picture is also reset on text rows, so a holder reused from a picture row
				// drops it.
				holder.imageView.setImageResource(R.drawable.blank);
				
				// 文字
				holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, noteItem.textSize);
				// Every text attribute is set on each bind, because recycled holders would
				// otherwise keep the previous row's style.
				holder.titleView.setTextColor(noteItem.getTextColor());
				holder.titleView.setGravity(noteItem.textGravity);
				
				// 粗体、斜体
				if(noteItem.isBold && noteItem.isItalic)
				{
					holder.titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
				}
				else if(noteItem.isBold)
				{
					holder.titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				}
				else if(noteItem.isItalic)
				{
					holder.titleView.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
				}
				else
				{
					holder.titleView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				}
				
				// 删除线、下划线
				if(noteItem.isUnderline && noteItem.isDeleteline)
				{
					// setFlags replaces all paint flags rather than adding to them, so each branch
					// sets the complete set.
					holder.titleView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
				}
				else if(noteItem.isUnderline)
				{
					holder.titleView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				}
				else if(noteItem.isDeleteline)
				{
					holder.titleView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				}
				else
				{
					holder.titleView.getPaint().setFlags(0);
				}
				// The setFlags calls above also clear the anti-alias flag, so it is turned back on
				// here.
				holder.titleView.getPaint().setAntiAlias(true);
				
				holder.titleView.setText(noteItem.content);
				
				// This must run after setText, since it reads the label's current text and spans.
				linkifyUrls(holder.titleView);
				
				// 列表样式
				if(noteItem.style == 5) // 复选框
				{
					holder.iconView.setVisibility(View.VISIBLE);
					holder.markerView.setVisibility(View.GONE);
					
					int imageResId = noteItem.isDone ? R.drawable.icon_todo_checked : R.drawable.icon_todo_unchecked;
					holder.iconView.setBackgroundResource(imageResId);
					
					Paint.FontMetrics fontMetrics = holder.titleView.getPaint().getFontMetrics();
					// Gives the line height of the current font; ascent is negative in
					// Paint.FontMetrics, hence Math.abs.
					int fontHeight = (int) (Math.abs(fontMetrics.ascent) + fontMetrics.descent + fontMetrics.leading);
					int height = smallMargin + fontHeight;
					
					// 设置左侧的复选框的位置，使得其在TextView的中间
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.iconView.getLayoutParams();
					// The top margin is half the gap between (smallMargin + line height) and twice
					// margin. With smallMargin 27, line height 40 and margin 30 it is (67 - 60) /
					// 2 = 3 px.
					params.setMargins(margin, (height - margin * 2) / 2, margin, 0);
					
					holder.iconView.setLayoutParams(params);
					
					if(listener != null)
					{
						// k is the index into note.items, as onItemClick expects.
						holder.iconView.setOnClickListener(new ItemClickListener(this, k));
					}
				}
				else if(noteItem.style == 1) // 有序列表
				{
					holder.iconView.setVisibility(View.GONE);
					holder.markerView.setVisibility(View.VISIBLE);
					
					// The single-argument setTextSize uses sp, which matches the title's size.
					holder.markerView.setTextSize(noteItem.textSize);
					holder.markerView.setTextColor(noteItem.getTextColor());
					// The item's number field is followed by a dot, so 2 shows as "2.".
					holder.markerView.setText(noteItem.number +".");
				}
				else if(noteItem.style == 2) // 无序列表
				{
					holder.iconView.setVisibility(View.GONE);
					holder.markerView.setVisibility(View.VISIBLE);
					
					holder.markerView.setTextSize(noteItem.textSize);
					holder.markerView.setTextColor(noteItem.getTextColor());
					holder.markerView.setText("• ");
				}
				else
				{
					// Plain text rows hide both the checkbox and the marker, which a recycled
					// holder may still show.
					holder.iconView.setVisibility(View.GONE);
					holder.markerView.setVisibility(View.GONE);
				}
			}
		}
		
	}
	
	/**
	 * setRemind builds these display strings, and one instance feeds the single detail row.
	 */
	private class DetailInfo
	{
		public String dateText;
		public String repeatText;
		public String noticeText;
	}
	
	// 提醒
	class DetailViewHolder extends ViewHolder
	{
		public LinearLayout detailLayout; // 详情面板
		public TextView dateView; // 日期文本
		public TextView repeatView; // 周期文本
		public TextView noticeView; // 提醒文本
		
		public LinearLayout emptyLayout; // 无详情面板
		
		public DetailViewHolder(View view)
		{
			super(view);
			
			detailLayout = (LinearLayout) view.findViewById(R.id.alm_detail_layout);
			dateView = (TextView) view.findViewById(R.id.alm_date);
			repeatView = (TextView) view.findViewById(R.id.alm_repeat);
			noticeView = (TextView) view.findViewById(R.id.alm_notice);
			
			emptyLayout = (LinearLayout) view.findViewById(R.id.alm_empty_layout);
			
			// The tap handler is attached once, when the holder is created, so a listener assigned
			// after that is not picked up.
			if(listener != null)
			{
				view.setOnClickListener(new ReminderClickListener(this, AlmanacAdapter.this));
			}
		}
		
		/**
		 * With a null detail, the date panel is hidden and the empty panel is shown instead.
		 */
		public void bindDetail(DetailInfo detail)
		{
			if(detail != null)
			{
				detailLayout.setVisibility(View.VISIBLE);
				emptyLayout.setVisibility(View.GONE);
				
				dateView.setText(detail.dateText);
				repeatView.setText(detail.repeatText);
				noticeView.setText(detail.noticeText);
			}
			else
			{
				detailLayout.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.VISIBLE);
			}
		}
	}
	
	// 动作按钮
	class ActionViewHolder extends ViewHolder
	{
		public TextView labelView;
		
		public ActionViewHolder(View view)
		{
			super(view);
			labelView = (TextView) view.findViewById(R.id.alm_title);
		}
	}
	
	// 标题
	class HeaderViewHolder extends ViewHolder
	{
		public TextView titleView;
		public TextView subtitleView;
		
		public HeaderViewHolder(View view)
		{
			super(view);
			titleView = (TextView)    view.findViewById(R.id.alm_title);
			subtitleView = (TextView) view.findViewById(R.id.alm_subtitle);
		}
	}
	
	// 事件（文本或图片）
	class EventViewHolder extends ViewHolder
	{
		public LinearLayout container;
		public TextView titleView;    // 标题文本
		public TextView markerView; // 列表序号或圆点
		public ImageView  iconView;     // 复选框图标
		public YSNetImageView imageView; // 图片
		
		public EventViewHolder(View view)
		{
			super(view);
			
			container = (LinearLayout) view.findViewById(R.id.alm_container);
			titleView = (TextView)   view.findViewById(R.id.alm_text);
			markerView = (TextView)    view.findViewById(R.id.alm_marker);
			iconView = (ImageView)  view.findViewById(R.id.checkbox);
			imageView = (YSNetImageView) view.findViewById(R.id.alm_image);
		}
	}
	
}
