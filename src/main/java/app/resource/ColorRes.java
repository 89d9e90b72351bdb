package app.resource;

import cn.teldeza.water.R;

public final class ColorRes {
    public static final int colorTheme = R.color.colorTheme;
}
