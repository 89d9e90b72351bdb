package app.resource;

import cn.teldeza.water.R;

public final class StyleRes {
    public static final int nav_text_style = R.style.nav_text_style;
}
