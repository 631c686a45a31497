package com.valbelia.widget;

public final class R {
    public static final class drawable {
        public static final int range_seek_thumb_normal=0x7f02003c;
        public static final int range_seek_thumb_pressed=0x7f02003d;
    }

    public static final class id {
        public static final int action=0x7f0a0051;
        public static final int hour=0x7f0a004a;
        public static final int hour_vg=0x7f0a0048;
        public static final int minute=0x7f0a004d;
        public static final int minute_vg=0x7f0a004b;
        public static final int second=0x7f0a0050;
        public static final int second_vg=0x7f0a004e;
        public static final int tag=0x7f0a0045;
        public static final int time=0x7f0a0046;
        public static final int title=0x7f0a0047;
    }

    public static final class layout {
        public static final int time_selection_dialog=0x7f030014;
    }
}
