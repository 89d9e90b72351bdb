package app.module.common;

import cn.teldeza.water.R;

public final class ImageStyleableRes {
    public static final int[] module_common_YSImageView = R.styleable.module_common_YSImageView;
    public static final int module_common_YSImageView_mode = R.styleable.module_common_YSImageView_mode;
    public static final int module_common_YSImageView_round_size = R.styleable.module_common_YSImageView_round_size;
    public static final int module_common_YSImageView_border_color = R.styleable.module_common_YSImageView_border_color;
    public static final int module_common_YSImageView_border_width = R.styleable.module_common_YSImageView_border_width;
    public static final int module_common_YSImageView_ratio = R.styleable.module_common_YSImageView_ratio;
}
