package app.resource;

import cn.teldeza.water.R;

public final class StyleableRes {
    public static final int[] ActionBarView = R.styleable.ActionBarView;
    public static final int ActionBarView_title = R.styleable.ActionBarView_title;
    public static final int ActionBarView_type = R.styleable.ActionBarView_type;
}
