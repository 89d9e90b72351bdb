package app.module.common;

import cn.teldeza.water.R;

public final class ImageRes {
    public static final int blank = R.drawable.blank;
}
