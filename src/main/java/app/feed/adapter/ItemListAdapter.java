/*
 * Feeds a RecyclerView with a list of notes framed by an optional header row and an optional
 * footer row. Adapter positions run header first when hasHeader is set, then one row per note,
 * then the footer when hasFooter is set. getItemCount, getItemViewType and onBindViewHolder all
 * apply the same header offset, so they must change together. Note rows pick a single thumbnail, a
 * row of up to three, or none from the picture count, and encrypted notes show a mask drawable
 * instead of loaded images. Taps are handed to listener objects built from this adapter and the
 * note's index.
 */
package app.feed.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.config.AppSettings;
import app.util.CommonUtils;
import cn.teldeza.common.imageloader.YSNetImageView;
import cn.teldeza.water.R;

import java.util.ArrayList;

import org.json.JSONArray;

public class ItemListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    public final int TYPE_HEADER = -1;
    public final int TYPE_ITEM = 1;
    public final int TYPE_FOOTER = 2;
    /**
     * Null until setItems; while null the adapter reports no rows at all, header included.
     */
    public ArrayList<Note> items;
    /**
     * When null, no row gets a click or long-click listener.
     */
    public ItemListener listener;
    /**
     * Stays true with the one-argument constructor.
     */
    public boolean hasHeader = true;
    public boolean hasFooter = false;

    public ItemListAdapter(ItemListener listener) {
        this.listener = listener;
    }
    
    public ItemListAdapter(ItemListener listener, boolean hasHeader) {
        this.listener = listener;
        this.hasHeader = hasHeader;
    }

    /**
     * Static accessor returning the listener of the given adapter.
     */
    public static ItemListener getListener(ItemListAdapter adapter) {
        return adapter.listener;
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        // E.g. three notes with both header and footer give 5 rows.
        return items.size() + (hasHeader ? 1 : 0) + (hasFooter ? 1 : 0);
    }
    
    /**
     * Swaps the list reference without calling any notify method, so the shown rows change only
     * once one is called.
     */
    public void setItems(ArrayList<Note> items, boolean hasFooter) {
        this.items = items;
        this.hasFooter = hasFooter;
    }
    
    public void setHasFooter(boolean hasFooter) {
        this.hasFooter = hasFooter;
    }

    /**
     * With a header and three notes, position 0 is the header, 1 to 3 map to notes 0 to 2, and any
     * later position is the footer; items must be non-null here, which holds while getItemCount
     * returns 0 for null.
     */
    @Override
    public int getItemViewType(int position) {
        int itemPosition = position;
        if (hasHeader) {
            if (position == 0) {
                return TYPE_HEADER;
            }
            itemPosition--;
        }
        if (itemPosition < items.size()) {
            return TYPE_ITEM;
        }
        return TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than footer or header gets the note layout.
        if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_note_footer, parent, false);
            return new FooterViewHolder(view);
        }
        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_note_header, parent, false);
            return new HeaderViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_note, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Footer rows match no case below and get no binding.
        final int type = getItemViewType(position);
        switch (type) {
            case TYPE_ITEM: {
                ItemViewHolder vh = (ItemViewHolder) holder;
                // Removes the header offset so itemPosition indexes items directly.
                final int itemPosition = position - (hasHeader ? 1 : 0);
                Note item = items.get(itemPosition);
                vh.titleView.setText(item.title);
                vh.subtitleView.setText(item.desc);

                int pictureCount = item.pictures != null ? item.pictures.length() : 0;
                // The subtitle is hidden only when there is neither a picture nor a description.
                if (pictureCount == 0 && TextUtils.isEmpty(item.desc)) {
                    vh.subtitleView.setVisibility(View.GONE);
                } else {
                    vh.subtitleView.setVisibility(View.VISIBLE);
                }
                // Every branch sets the visibility of all text and image views, since a recycled
                // holder keeps whatever the previous note left.
                if (pictureCount > 2) {
                    vh.singleLineText.setVisibility(View.GONE);
                    vh.multiLineText.setVisibility(View.VISIBLE);
                    // With two or more pictures, or none, the date goes in multiLineText; only the
                    // single-picture case uses singleLineText.
                    vh.multiLineText.setText(item.dateText);
                    vh.singleImage.setVisibility(View.GONE);
                    vh.imageRow.setVisibility(View.VISIBLE);
                    if (!item.encrypted) {
                        vh.image1.loadImage(item.pictures.optString(0));
                        vh.image2.loadImage(item.pictures.optString(1));
                        vh.image3.loadImage(item.pictures.optString(2));
                    } else {
                        vh.image1.setImageResource(R.drawable.thumb_mask_color);
                        vh.image2.setImageResource(R.drawable.thumb_mask_color);
                        vh.image3.setImageResource(R.drawable.thumb_mask_color);
                    }
                } else if (pictureCount > 1) {
                    vh.singleLineText.setVisibility(View.GONE);
                    vh.multiLineText.setVisibility(View.VISIBLE);
                    vh.multiLineText.setText(item.dateText);
                    vh.singleImage.setVisibility(View.GONE);
                    vh.imageRow.setVisibility(View.VISIBLE);
                    // The third slot gets a blank drawable so a recycled view does not keep an
                    // earlier note's third image.
                    vh.image3.setImageResource(R.drawable.thumb_blank_color);
                    if (!item.encrypted) {
                        vh.image1.loadImage(item.pictures.optString(0));
                        vh.image2.loadImage(item.pictures.optString(1));
                    } else {
                        vh.image1.setImageResource(R.drawable.thumb_mask_color);
                        vh.image2.setImageResource(R.drawable.thumb_mask_color);
                    }
                } else if (pictureCount > 0) {
                    vh.singleLineText.setVisibility(View.VISIBLE);
                    vh.multiLineText.setVisibility(View.GONE);
                    vh.singleLineText.setText(item.dateText);
                    vh.singleImage.setVisibility(View.VISIBLE);
                    vh.imageRow.setVisibility(View.GONE);
                    if (!item.encrypted) {
                        vh.singleImage.loadImage(item.pictures.optString(0));
                    } else {
                        vh.singleImage.setImageResource(R.drawable.thumb_mask_color);
                    }
                } else {
                    vh.singleLineText.setVisibility(View.GONE);
                    vh.multiLineText.setVisibility(View.VISIBLE);
                    vh.multiLineText.setText(item.dateText);
                    vh.singleImage.setVisibility(View.GONE);
                    vh.imageRow.setVisibility(View.GONE);
                }

                // A new listener object is made on each bind, capturing the current itemPosition.
                if (listener != null) {
                    vh.itemView.setOnClickListener(new ItemClickListener(this, itemPosition));
                    vh.itemView.setOnLongClickListener(new ItemLongClickListener(this, itemPosition));
                }
            }
            break;

            case TYPE_HEADER: {
                HeaderViewHolder vh = (HeaderViewHolder) holder;
                if (listener != null) {
                    // The header row gets only a tap listener.
                    vh.itemView.setOnClickListener(new AddClickListener(this));
                }
            }
            break;
        }
    }

    /**
     * Holds the note-row views; all four thumbnails get the same computed size once, when the
     * holder is created.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView subtitleView;
        public TextView singleLineText;
        public TextView multiLineText;
        public YSNetImageView singleImage;
        public YSNetImageView image1;
        public YSNetImageView image2;
        public YSNetImageView image3;
        public LinearLayout imageRow;
        
        public ItemViewHolder(View view) {
            super(view);
            // Each thumbnail is a third of AppSettings.screenWidth minus 38 dp, in a 4:3 shape.
            // Example: 1080 minus 114 px at 3x density is 966, which gives 322 by 241.
            int itemWidth = (AppSettings.screenWidth - CommonUtils.dpToPx(view.getContext(), 38.0F)) / 3;
            int itemHeight = itemWidth * 3/4;
            titleView = (TextView) view.findViewById(R.id.title);
            subtitleView = (TextView) view.findViewById(R.id.subtitle);
            singleLineText = (TextView) view.findViewById(R.id.singleLineText);
            multiLineText = (TextView) view.findViewById(R.id.multiLineText);
            imageRow = (LinearLayout) view.findViewById(R.id.imageRow);
            singleImage = (YSNetImageView) view.findViewById(R.id.singleImage);
            // These casts need singleImage to sit in a RelativeLayout and image1 to image3 in a
            // LinearLayout in the item layout; any other parent type throws ClassCastException.
            RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) singleImage.getLayoutParams();
            relativeParams.width = itemWidth;
            relativeParams.height = itemHeight;
            singleImage.setLayoutParams(relativeParams);
            singleImage.setDisplayMode(3);
            image1 = (YSNetImageView) view.findViewById(R.id.image1);
            LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) image1.getLayoutParams();
            layoutParams1.width = itemWidth;
            layoutParams1.height = itemHeight;
            image1.setLayoutParams(layoutParams1);
            image1.setDisplayMode(3);
            image2 = (YSNetImageView) view.findViewById(R.id.image2);
            LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) image2.getLayoutParams();
            layoutParams2.width = itemWidth;
            layoutParams2.height = itemHeight;
            image2.setLayoutParams(layoutParams2);
            image2.setDisplayMode(3);
            image3 = (YSNetImageView) view.findViewById(R.id.image3);
            LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) image3.getLayoutParams();
            layoutParams3.width = itemWidth;
            layoutParams3.height = itemHeight;
            image3.setLayoutParams(layoutParams3);
            image3.setDisplayMode(3);
        }
    }

    /**
     * Header and footer holders keep no view references.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View view) {
            super(view);
        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View view) {
            super(view);
        }
    }
    
    /**
     * The index counts notes only, with the header excluded. onHeaderClick fires from the header
     * row.
     */
    public interface ItemListener {
        void onItemClick(int index);
        void onItemLongClick(int index);
        void onHeaderClick();
    }
}
