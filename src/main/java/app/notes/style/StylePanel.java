/*
 * Builds the text-style panel from R.layout.style_panel and connects its gravity, four toggle,
 * size and colour controls to a StyleListener. bind(item) shows an item's formatting: it swaps
 * plain and selected icons and highlights the matching size and colour entries. bind also seeds
 * the four toggle flags. Clicks do not change what the panel shows. Each handler only reports a
 * value, either a toggle's flipped flag or the entry at the clicked index, so the panel changes on
 * screen only when bind is called again.
 */
package app.notes.style;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.config.AppSettings;
import app.util.CommonUtils;
import cn.teldeza.water.R;

public class StylePanel {

    /**
     * Used both to inflate the layout and to look up the size text colours in bind.
     */
    private Context context;
    /**
     * Every click handler calls this without a null check, so it must be non-null.
     */
    private StyleListener listener;
    /**
     * Inflated with no parent, so the caller must attach it through getRootView.
     */
    private View rootView;

    // Gravity controls
    private ImageView startGravityIcon, startSelectedIcon;
    /**
     * Each *GravityIcon is the plain icon and is hidden when its alignment is selected; the
     * matching *SelectedIcon is shown in its place.
     */
    private ImageView centerGravityIcon, centerSelectedIcon;
    private ImageView endGravityIcon, endSelectedIcon;

    // Style controls
    private ImageView boldOffIcon, italicOffIcon, underlineOffIcon, deleteOffIcon;
    /**
     * An Off icon shows when its flag is false and the On icon when it is true; bind keeps each
     * pair opposite.
     */
    private ImageView boldOnIcon, italicOnIcon, underlineOnIcon, deleteOnIcon;
    /**
     * These flags are shared between bind and styleListener. A click flips a flag and reports it,
     * so before the first bind all four start false.
     */
    private boolean isBold, isItalic, isUnderline, isDeleteline;

    // Size controls
    private int sizeCount = 6;
    /**
     * sizeViews and sizeValues are parallel arrays. sizeCount sizes this array and bounds every
     * loop over it, so it must equal the length of sizeValues.
     */
    private TextView[] sizeViews = new TextView[sizeCount];
    /**
     * Font sizes for the six size views, in view order; 20 equals NoteItem's defaultTextSize, so a
     * default item highlights the second view.
     */
    private int[] sizeValues = {18, 20, 22, 24, 26, 28};

    // Color controls
    private int colorCount = 6;
    /**
     * colorViews, colorBackgrounds and colorValues are parallel arrays indexed by swatch, and
     * colorCount must equal the length of each.
     */
    private LinearLayout[] colorViews = new LinearLayout[colorCount];
    /**
     * The drawable for each swatch is applied only while that swatch is the selected one.
     */
    private int[] colorBackgrounds = {
        R.drawable.select_grew,
        R.drawable.select_gray9,
        R.drawable.select_red,
        R.drawable.select_green,
        R.drawable.select_blue,
        R.drawable.select_oranges
    };
    /**
     * bind() compares these strings with CommonUtils.colorToHex output, so the literals must match
     * that format exactly. Entry 0 is taken from AppSettings.defaultTextColor once, when the panel is
     * created. Because NoteItem stores that colour as 0, notes with no explicit colour select
     * entry 0.
     */
    private String[] colorValues = {
        CommonUtils.colorToHex(AppSettings.defaultTextColor),
        "#ff8794ad",
        "#fff0071e",
        "#ff00ae19",
        "#ff0b75f4",
        "#ffec7e00"
    };

    /**
     * Looks up every control once and attaches the shared click handlers; none of them shows a
     * selection until bind runs.
     */
    public StylePanel(Context context, StyleListener listener) {
        this.context = context;
        this.listener = listener;

        // Inflating with a null parent returns the layout's root view unattached.
        rootView = LayoutInflater.from(this.context).inflate(R.layout.style_panel, null);

        // Initialize gravity controls
        startGravityIcon = (ImageView) rootView.findViewById(R.id.start_gravity_icon);
        startSelectedIcon = (ImageView) rootView.findViewById(R.id.start_bold_icon);
        centerGravityIcon = (ImageView) rootView.findViewById(R.id.center_gravity_icon);
        centerSelectedIcon = (ImageView) rootView.findViewById(R.id.center_bold_icon);
        endGravityIcon = (ImageView) rootView.findViewById(R.id.end_gravity_icon);
        endSelectedIcon = (ImageView) rootView.findViewById(R.id.no_gravity_icon);
        // All three panels share gravityListener, which tells them apart by view id. The listener
        // fields are already set here, because field initialisers run before the constructor body.
        rootView.findViewById(R.id.gravity_start_panel).setOnClickListener(gravityListener);
        rootView.findViewById(R.id.gravity_center_panel).setOnClickListener(gravityListener);
        rootView.findViewById(R.id.gravity_end_panel).setOnClickListener(gravityListener);

        // Initialize style controls
        boldOffIcon = (ImageView) rootView.findViewById(R.id.bold_off_icon);
        italicOffIcon = (ImageView) rootView.findViewById(R.id.italic_off_icon);
        underlineOffIcon = (ImageView) rootView.findViewById(R.id.underline_off_icon);
        deleteOffIcon = (ImageView) rootView.findViewById(R.id.delete_off_icon);
        boldOnIcon = (ImageView) rootView.findViewById(R.id.bold_on_icon);
        italicOnIcon = (ImageView) rootView.findViewById(R.id.italic_on_icon);
        underlineOnIcon = (ImageView) rootView.findViewById(R.id.underline_on_icon);
        deleteOnIcon = (ImageView) rootView.findViewById(R.id.delete_on_icon);
        // The four toggle backgrounds share styleListener, which uses the view id to pick the
        // flag.
        rootView.findViewById(R.id.bold_bg).setOnClickListener(styleListener);
        rootView.findViewById(R.id.italic_bg).setOnClickListener(styleListener);
        rootView.findViewById(R.id.underline_bg).setOnClickListener(styleListener);
        rootView.findViewById(R.id.delete_bg).setOnClickListener(styleListener);

        // Initialize size controls
        sizeViews[0] = (TextView) rootView.findViewById(R.id.size1_view);
        sizeViews[1] = (TextView) rootView.findViewById(R.id.size2_view);
        sizeViews[2] = (TextView) rootView.findViewById(R.id.size3_view);
        sizeViews[3] = (TextView) rootView.findViewById(R.id.size4_view);
        sizeViews[4] = (TextView) rootView.findViewById(R.id.size5_view);
        sizeViews[5] = (TextView) rootView.findViewById(R.id.size6_view);
        // Each size view shares sizeListener, which maps its id back to an index.
        for (int i = 0; i < sizeCount; i++) {
            sizeViews[i].setOnClickListener(sizeListener);
        }

        // Initialize color controls
        colorViews[0] = (LinearLayout) rootView.findViewById(R.id.color1_view);
        colorViews[1] = (LinearLayout) rootView.findViewById(R.id.color2_view);
        colorViews[2] = (LinearLayout) rootView.findViewById(R.id.color3_view);
        colorViews[3] = (LinearLayout) rootView.findViewById(R.id.color4_view);
        colorViews[4] = (LinearLayout) rootView.findViewById(R.id.color5_view);
        colorViews[5] = (LinearLayout) rootView.findViewById(R.id.color6_view);
        // Each colour view shares colorListener, which maps its id back to an index.
        for (int i = 0; i < colorCount; i++) {
            colorViews[i].setOnClickListener(colorListener);
        }
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Exactly one position shows its selected icon, and its plain icon is hidden. Any value other
     * than CENTER or END selects start. INVISIBLE keeps each icon's space in the layout.
     */
    private void updateGravity(int gravity) {
        if (gravity == Gravity.CENTER) {
            startGravityIcon.setVisibility(View.VISIBLE);
            centerGravityIcon.setVisibility(View.INVISIBLE);
            endGravityIcon.setVisibility(View.VISIBLE);
            startSelectedIcon.setVisibility(View.INVISIBLE);
            centerSelectedIcon.setVisibility(View.VISIBLE);
            endSelectedIcon.setVisibility(View.INVISIBLE);
        } else if (gravity == Gravity.END) {
            startGravityIcon.setVisibility(View.VISIBLE);
            centerGravityIcon.setVisibility(View.VISIBLE);
            endGravityIcon.setVisibility(View.INVISIBLE);
            startSelectedIcon.setVisibility(View.INVISIBLE);
            centerSelectedIcon.setVisibility(View.INVISIBLE);
            endSelectedIcon.setVisibility(View.VISIBLE);
        } else {
            startGravityIcon.setVisibility(View.INVISIBLE);
            centerGravityIcon.setVisibility(View.VISIBLE);
            endGravityIcon.setVisibility(View.VISIBLE);
            startSelectedIcon.setVisibility(View.VISIBLE);
            centerSelectedIcon.setVisibility(View.INVISIBLE);
            endSelectedIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * item must be non-null. Besides redrawing the panel, this copies the item's four flags into
     * the fields that styleListener flips, so a click after bind starts from the item's state.
     */
    public void bind(NoteItem item) {
        // Set gravity
        if (item.textGravity == Gravity.CENTER) {
            updateGravity(Gravity.CENTER);
        } else if (item.textGravity == Gravity.END) {
            // textGravity equals END on this branch, so this has the same effect as passing
            // Gravity.END.
            updateGravity(item.textGravity);
        } else {
            updateGravity(Gravity.START);
        }
        // Set bold
        isBold = item.isBold;
        boldOffIcon.setVisibility(isBold ? View.INVISIBLE : View.VISIBLE);
        boldOnIcon.setVisibility(isBold ? View.VISIBLE : View.INVISIBLE);
        // Set italic
        isItalic = item.isItalic;
        italicOffIcon.setVisibility(isItalic ? View.INVISIBLE : View.VISIBLE);
        italicOnIcon.setVisibility(isItalic ? View.VISIBLE : View.INVISIBLE);
        // Set underline
        isUnderline = item.isUnderline;
        underlineOffIcon.setVisibility(isUnderline ? View.INVISIBLE : View.VISIBLE);
        underlineOnIcon.setVisibility(isUnderline ? View.VISIBLE : View.INVISIBLE);
        // Set delete
        isDeleteline = item.isDeleteline;
        deleteOffIcon.setVisibility(isDeleteline ? View.INVISIBLE : View.VISIBLE);
        deleteOnIcon.setVisibility(isDeleteline ? View.VISIBLE : View.INVISIBLE);
        // Set font size
        int selectedSize = -1;
        for (int i = 0; i < sizeCount; i++) {
            if (item.textSize == sizeValues[i]) {
                selectedSize = i;
                break;
            }
        }
        // Every view is recoloured on each bind, which clears the previous highlight.
        for (int i = 0; i < sizeCount; i++) {
            sizeViews[i].setTextColor(context.getResources().getColor(
                i == selectedSize ? R.color.style_size_active : R.color.style_size_text));
        }
        // Set font color
        String color = CommonUtils.colorToHex(item.getTextColor());
        int selectedColor = -1;
        for (int i = 0; i < colorCount; i++) {
            if (colorValues[i].equals(color)) {
                selectedColor = i;
                break;
            }
        }
        for (int i = 0; i < colorCount; i++) {
            if (i == selectedColor) {
                // Only the selected swatch gets its drawable; the others are cleared to
                // transparent, so an earlier selection does not linger.
                colorViews[i].setBackgroundResource(colorBackgrounds[i]);
            } else {
                colorViews[i].setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * Reports the chosen gravity but leaves the icons unchanged until bind runs again. An unknown
     * id reports nothing.
     */
    private View.OnClickListener gravityListener =
        new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.gravity_start_panel:
                        listener.onGravityChanged(Gravity.START);
                        break;
                    case R.id.gravity_center_panel:
                        listener.onGravityChanged(Gravity.CENTER);
                        break;
                    case R.id.gravity_end_panel:
                        listener.onGravityChanged(Gravity.END);
                        break;
                    default:
                        break;
                }
            }
        };

    /**
     * Flips the stored flag and reports its new value; the icons stay unchanged. For example,
     * after binding a non-bold item, one tap on bold_bg reports true and a second tap reports
     * false.
     */
    private View.OnClickListener styleListener =
        new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.bold_bg:
                        isBold = !isBold;
                        listener.onBoldChanged(isBold);
                        break;
                    case R.id.italic_bg:
                        isItalic = !isItalic;
                        listener.onItalicChanged(isItalic);
                        break;
                    case R.id.underline_bg:
                        isUnderline = !isUnderline;
                        listener.onUnderlineChanged(isUnderline);
                        break;
                    case R.id.delete_bg:
                        isDeleteline = !isDeleteline;
                        listener.onDeleteLineChanged(isDeleteline);
                        break;
                    default:
                        break;
                }
            }
        };

    /**
     * Maps the clicked view to its index and reports the size at that index; for example,
     * size4_view reports 24. An unknown id keeps -1 and reports nothing.
     */
    private View.OnClickListener sizeListener =
        new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int index = -1;
                switch (view.getId()) {
                    case R.id.size1_view:
                        index = 0;
                        break;
                    case R.id.size2_view:
                        index = 1;
                        break;
                    case R.id.size3_view:
                        index = 2;
                        break;
                    case R.id.size4_view:
                        index = 3;
                        break;
                    case R.id.size5_view:
                        index = 4;
                        break;
                    case R.id.size6_view:
                        index = 5;
                        break;
                    default:
                        break;
                }
                if (index != -1) {
                    listener.onSizeChanged(sizeValues[index]);
                }
            }
        };

    /**
     * Reports the colour as its hex string from colorValues, not as an int; for example,
     * color2_view reports "#ff8794ad". Entry 0 is the default colour captured when the panel was
     * built.
     */
    private View.OnClickListener colorListener =
        new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int index = -1;
                switch (view.getId()) {
                    case R.id.color1_view:
                        index = 0;
                        break;
                    case R.id.color2_view:
                        index = 1;
                        break;
                    case R.id.color3_view:
                        index = 2;
                        break;
                    case R.id.color4_view:
                        index = 3;
                        break;
                    case R.id.color5_view:
                        index = 4;
                        break;
                    case R.id.color6_view:
                        index = 5;
                        break;
                    default:
                        break;
                }
                if (index != -1) {
                    listener.onColorChanged(colorValues[index]);
                }
            }
        };

    /**
     * Receives every user choice the panel reports. Because the calls come from view click
     * handlers, they arrive on the UI thread.
     */
    public interface StyleListener {
        void onGravityChanged(int gravity);

        void onBoldChanged(boolean isBold);

        void onItalicChanged(boolean isItalic);

        void onUnderlineChanged(boolean isUnderline);

        void onDeleteLineChanged(boolean isDeleteline);

        void onSizeChanged(int size);

        void onColorChanged(String color);
    }
}
