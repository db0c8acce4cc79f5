package com.bokecc.stream.zego;

public final class R {
    private R() {
    }

    public static final class anim {
        public static final int cs_anim_dialog_enter = 0x7f010028;
        public static final int cs_anim_dialog_exit = 0x7f010029;
        public static final int cs_bottom_enter = 0x7f01002a;
        public static final int cs_bottom_exit = 0x7f01002b;

        private anim() {
        }
    }

    public static final class color {
        public static final int aliceblue = 0x7f06001c;
        public static final int antiquewhite = 0x7f06001e;
        public static final int aqua = 0x7f06001f;
        public static final int aquamarine = 0x7f060020;
        public static final int azure = 0x7f060021;
        public static final int beige = 0x7f060026;
        public static final int bisque = 0x7f06002d;
        public static final int black = 0x7f06002e;
        public static final int blanchedalmond = 0x7f06002f;
        public static final int blank = 0x7f060030;
        public static final int blue = 0x7f060031;
        public static final int blue_tran = 0x7f060032;
        public static final int blueviolet = 0x7f060033;
        public static final int brown = 0x7f06003b;
        public static final int btn_selected = 0x7f06003c;
        public static final int btn_stroke = 0x7f06003d;
        public static final int burlywood = 0x7f06003e;
        public static final int cadetblue = 0x7f060041;
        public static final int chartreuse = 0x7f060060;
        public static final int chocolate = 0x7f060064;
        public static final int colorAccent = 0x7f060065;
        public static final int colorPrimary = 0x7f060075;
        public static final int colorPrimaryDark = 0x7f060077;
        public static final int colossus_dark = 0x7f060088;
        public static final int colossus_text_border_focused = 0x7f060089;
        public static final int colossus_text_border_normal = 0x7f06008a;
        public static final int coral = 0x7f060090;
        public static final int cornflowerblue = 0x7f060091;
        public static final int cornsilk = 0x7f060092;
        public static final int crimson = 0x7f060093;
        public static final int cs_menu_split_line = 0x7f060098;
        public static final int cs_menu_split_space = 0x7f060099;
        public static final int cyan = 0x7f06009a;
        public static final int darkblue = 0x7f06009b;
        public static final int darkcyan = 0x7f06009c;
        public static final int darkgoldenrod = 0x7f06009d;
        public static final int darkgray = 0x7f06009e;
        public static final int darkgreen = 0x7f06009f;
        public static final int darkgrey = 0x7f0600a0;
        public static final int darkkhaki = 0x7f0600a1;
        public static final int darkmagenta = 0x7f0600a2;
        public static final int darkolivegreen = 0x7f0600a3;
        public static final int darkorange = 0x7f0600a4;
        public static final int darkorchid = 0x7f0600a5;
        public static final int darkred = 0x7f0600a6;
        public static final int darksalmon = 0x7f0600a7;
        public static final int darkseagreen = 0x7f0600a8;
        public static final int darkslateblue = 0x7f0600a9;
        public static final int darkslategray = 0x7f0600aa;
        public static final int darkslategrey = 0x7f0600ab;
        public static final int darkturquoise = 0x7f0600ac;
        public static final int darkviolet = 0x7f0600ad;
        public static final int deeppink = 0x7f0600ae;
        public static final int deepskyblue = 0x7f0600af;
        public static final int dimgray = 0x7f0600db;
        public static final int dimgrey = 0x7f0600dc;
        public static final int dodgerblue = 0x7f0600df;
        public static final int firebrick = 0x7f0600e5;
        public static final int floralwhite = 0x7f0600e6;
        public static final int forestgreen = 0x7f0600e9;
        public static final int fuchsia = 0x7f0600ea;
        public static final int gainsboro = 0x7f0600eb;
        public static final int ghostwhite = 0x7f0600ec;
        public static final int gold = 0x7f0600ed;
        public static final int goldenrod = 0x7f0600ee;
        public static final int gray = 0x7f0600ef;
        public static final int green = 0x7f0600f0;
        public static final int greenyellow = 0x7f0600f1;
        public static final int grey = 0x7f0600f2;
        public static final int honeydew = 0x7f0600f6;
        public static final int hotpink = 0x7f0600f7;
        public static final int indianred = 0x7f0600f8;
        public static final int indigo = 0x7f0600f9;
        public static final int ivory = 0x7f0600fa;
        public static final int khaki = 0x7f0600fb;
        public static final int lavender = 0x7f0600fc;
        public static final int lavenderblush = 0x7f0600fd;
        public static final int lawngreen = 0x7f0600fe;
        public static final int lemonchiffon = 0x7f060100;
        public static final int lightblue = 0x7f060101;
        public static final int lightcoral = 0x7f060102;
        public static final int lightcyan = 0x7f060103;
        public static final int lightgoldenrodyellow = 0x7f060104;
        public static final int lightgray = 0x7f060105;
        public static final int lightgreen = 0x7f060106;
        public static final int lightgrey = 0x7f060107;
        public static final int lightpink = 0x7f060108;
        public static final int lightsalmon = 0x7f060109;
        public static final int lightseagreen = 0x7f06010a;
        public static final int lightskyblue = 0x7f06010b;
        public static final int lightslategray = 0x7f06010c;
        public static final int lightslategrey = 0x7f06010d;
        public static final int lightsteelblue = 0x7f06010e;
        public static final int lightyellow = 0x7f06010f;
        public static final int lime = 0x7f060110;
        public static final int limegreen = 0x7f060111;
        public static final int linen = 0x7f060112;
        public static final int magenta = 0x7f060114;
        public static final int maroon = 0x7f06011a;
        public static final int mediumaquamarine = 0x7f060137;
        public static final int mediumblue = 0x7f060138;
        public static final int mediumorchid = 0x7f060139;
        public static final int mediumpurple = 0x7f06013a;
        public static final int mediumseagreen = 0x7f06013b;
        public static final int mediumslateblue = 0x7f06013c;
        public static final int mediumspringgreen = 0x7f06013d;
        public static final int mediumturquoise = 0x7f06013e;
        public static final int mediumvioletred = 0x7f06013f;
        public static final int midnightblue = 0x7f060140;
        public static final int mintcream = 0x7f060141;
        public static final int mistyrose = 0x7f060142;
        public static final int moccasin = 0x7f060143;
        public static final int navajowhite = 0x7f060184;
        public static final int navy = 0x7f060185;
        public static final int oldlace = 0x7f060189;
        public static final int olive = 0x7f06018a;
        public static final int olivedrab = 0x7f06018b;
        public static final int orange = 0x7f06018c;
        public static final int orangered = 0x7f06018d;
        public static final int orchid = 0x7f06018e;
        public static final int palegoldenrod = 0x7f06018f;
        public static final int palegreen = 0x7f060190;
        public static final int paleturquoise = 0x7f060191;
        public static final int palevioletred = 0x7f060192;
        public static final int papayawhip = 0x7f060193;
        public static final int peachpuff = 0x7f060194;
        public static final int peru = 0x7f060195;
        public static final int pink = 0x7f06019f;
        public static final int plum = 0x7f0601a1;
        public static final int powderblue = 0x7f0601aa;
        public static final int purple = 0x7f0601b4;
        public static final int red = 0x7f0601be;
        public static final int rosybrown = 0x7f0601c7;
        public static final int royalblue = 0x7f0601c8;
        public static final int saddlebrown = 0x7f0601c9;
        public static final int salmon = 0x7f0601ca;
        public static final int sandybrown = 0x7f0601cb;
        public static final int seagreen = 0x7f0601cc;
        public static final int seashell = 0x7f0601cd;
        public static final int sienna = 0x7f0601d2;
        public static final int silver = 0x7f0601d3;
        public static final int skyblue = 0x7f0601d4;
        public static final int slateblue = 0x7f0601d5;
        public static final int slategray = 0x7f0601d6;
        public static final int slategrey = 0x7f0601d7;
        public static final int snow = 0x7f0601d8;
        public static final int springgreen = 0x7f0601d9;
        public static final int steelblue = 0x7f0601db;
        public static final int tan = 0x7f0601e2;
        public static final int teal = 0x7f0601e3;
        public static final int thistle = 0x7f0601e7;
        public static final int tomato = 0x7f0601e8;
        public static final int trans = 0x7f0601f4;
        public static final int turquoise = 0x7f0601f7;
        public static final int violet = 0x7f060213;
        public static final int wheat = 0x7f060215;
        public static final int white = 0x7f060216;
        public static final int whitesmoke = 0x7f060217;
        public static final int yellow = 0x7f06021a;

        private color() {
        }
    }

    public static final class drawable {
        public static final int cs_anim_dialog_progress_gray = 0x7f0800b9;
        public static final int cs_bg_bottom_menu = 0x7f0800ba;
        public static final int cs_selector_btn_bg = 0x7f0800bb;
        public static final int cs_selector_btn_close = 0x7f0800bc;
        public static final int cs_selector_btn_left_bg = 0x7f0800bd;
        public static final int cs_selector_btn_right_bg = 0x7f0800be;
        public static final int cs_shape_btn = 0x7f0800bf;
        public static final int cs_shape_btn_h = 0x7f0800c0;
        public static final int cs_shape_btn_left = 0x7f0800c1;
        public static final int cs_shape_btn_left_h = 0x7f0800c2;
        public static final int cs_shape_btn_right = 0x7f0800c3;
        public static final int cs_shape_btn_right_h = 0x7f0800c4;
        public static final int cs_shape_dialog_progress_bg = 0x7f0800c5;
        public static final int cs_shape_dialog_textview_bg = 0x7f0800c6;
        public static final int cs_shape_toast_bg = 0x7f0800c7;
        public static final int loading_bg = 0x7f080181;

        private drawable() {
        }
    }

    public static final class id {
        public static final int box_cancel = 0x7f09007d;
        public static final int dialog_progress_layout_ib_close = 0x7f090105;
        public static final int dialog_progress_layout_pb_message = 0x7f090106;
        public static final int dialog_progress_layout_tv_message = 0x7f090107;
        public static final int dialog_tv_content = 0x7f090108;
        public static final int dialog_tv_layout_btn = 0x7f090109;
        public static final int dialog_tv_layout_btn_left = 0x7f09010a;
        public static final int dialog_tv_layout_btn_ll = 0x7f09010b;
        public static final int dialog_tv_layout_btn_ll_double = 0x7f09010c;
        public static final int dialog_tv_layout_btn_right = 0x7f09010d;
        public static final int dialog_tv_title = 0x7f09010e;
        public static final int listview = 0x7f09034c;
        public static final int progressBar = 0x7f090485;
        public static final int text = 0x7f0905aa;
        public static final int tv_cancel = 0x7f0905ef;

        private id() {
        }
    }

    public static final class layout {
        public static final int cs_dialog_bottom_menu_item = 0x7f0c008f;
        public static final int cs_dialog_bottom_menu_layout = 0x7f0c0090;
        public static final int cs_dialog_progress_layout = 0x7f0c0091;
        public static final int cs_dialog_textview_layout = 0x7f0c0092;
        public static final int progress_layout = 0x7f0c015a;

        private layout() {
        }
    }

    public static final class mipmap {
        public static final int cs_icon_guanbi_shen = 0x7f0e0074;
        public static final int cs_icon_guanbi_white = 0x7f0e0075;
        public static final int cs_progress_dialog_gray_1 = 0x7f0e0076;
        public static final int cs_progress_dialog_gray_10 = 0x7f0e0077;
        public static final int cs_progress_dialog_gray_11 = 0x7f0e0078;
        public static final int cs_progress_dialog_gray_12 = 0x7f0e0079;
        public static final int cs_progress_dialog_gray_2 = 0x7f0e007a;
        public static final int cs_progress_dialog_gray_3 = 0x7f0e007b;
        public static final int cs_progress_dialog_gray_4 = 0x7f0e007c;
        public static final int cs_progress_dialog_gray_5 = 0x7f0e007d;
        public static final int cs_progress_dialog_gray_6 = 0x7f0e007e;
        public static final int cs_progress_dialog_gray_7 = 0x7f0e007f;
        public static final int cs_progress_dialog_gray_8 = 0x7f0e0080;
        public static final int cs_progress_dialog_gray_9 = 0x7f0e0081;

        private mipmap() {
        }
    }

    public static final class string {
        public static final int back = 0x7f100026;
        public static final int cancel = 0x7f10002e;
        public static final int certain = 0x7f100062;
        public static final int connect_message = 0x7f10006c;
        public static final int error_network = 0x7f100080;
        public static final int error_no_network = 0x7f100081;
        public static final int error_parser = 0x7f100083;
        public static final int error_read_sdcard = 0x7f100084;
        public static final int error_sdcard_full = 0x7f100085;
        public static final int error_sdcard_other = 0x7f100086;
        public static final int error_timeout = 0x7f100087;
        public static final int error_unknowhost = 0x7f100088;
        public static final int error_unknown = 0x7f100089;
        public static final int error_unknownetwork = 0x7f10008a;
        public static final int error_write_sdcard = 0x7f10008b;
        public static final int load_tip = 0x7f1000a2;
        public static final int no = 0x7f1000de;
        public static final int request_tip = 0x7f100109;
        public static final int retry = 0x7f10010b;
        public static final int update_fail = 0x7f100158;
        public static final int yes = 0x7f100160;

        private string() {
        }
    }

    public static final class style {
        public static final int cs_bottomMenuAnimStyle = 0x7f1202f8;
        public static final int cs_bottom_menu = 0x7f1202f9;
        public static final int cs_dialogProgressGrayStyle = 0x7f1202fa;
        public static final int cs_dialog_bg_blank = 0x7f1202fb;
        public static final int cs_dialog_default_style = 0x7f1202fc;
        public static final int cs_popuAnimationDown = 0x7f1202fd;
        public static final int cs_progressDialog = 0x7f1202fe;

        private style() {
        }
    }
}
