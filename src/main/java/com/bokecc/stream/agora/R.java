package com.bokecc.stream.agora;

public final class R {
    private R() { /* cannot be instantiated */
    }

    public static final class string {
        public static final int back = 2131820582;
        public static final int cancel = 2131820590;
        public static final int certain = 2131820642;
        public static final int connect_message = 2131820652;
        public static final int error_network = 2131820672;
        public static final int error_no_network = 2131820673;
        public static final int error_parser = 2131820675;
        public static final int error_read_sdcard = 2131820676;
        public static final int error_sdcard_full = 2131820677;
        public static final int error_sdcard_other = 2131820678;
        public static final int error_timeout = 2131820679;
        public static final int error_unknowhost = 2131820680;
        public static final int error_unknown = 2131820681;
        public static final int error_unknownetwork = 2131820682;
        public static final int error_write_sdcard = 2131820683;
        public static final int load_tip = 2131820706;
        public static final int no = 2131820766;
        public static final int request_tip = 2131820809;
        public static final int retry = 2131820811;
        public static final int update_fail = 2131820888;
        public static final int yes = 2131820896;

        private string() { /* cannot be instantiated */
        }
    }

    public static final class style {
        public static final int cs_bottomMenuAnimStyle = 2131886840;
        public static final int cs_bottom_menu = 2131886841;
        public static final int cs_dialogProgressGrayStyle = 2131886842;
        public static final int cs_dialog_bg_blank = 2131886843;
        public static final int cs_dialog_default_style = 2131886844;
        public static final int cs_popuAnimationDown = 2131886845;
        public static final int cs_progressDialog = 2131886846;

        private style() { /* cannot be instantiated */
        }
    }

    public static final class mipmap {
        public static final int cs_icon_guanbi_shen = 2131624052;
        public static final int cs_icon_guanbi_white = 2131624053;
        public static final int cs_progress_dialog_gray_1 = 2131624054;
        public static final int cs_progress_dialog_gray_10 = 2131624055;
        public static final int cs_progress_dialog_gray_11 = 2131624056;
        public static final int cs_progress_dialog_gray_12 = 2131624057;
        public static final int cs_progress_dialog_gray_2 = 2131624058;
        public static final int cs_progress_dialog_gray_3 = 2131624059;
        public static final int cs_progress_dialog_gray_4 = 2131624060;
        public static final int cs_progress_dialog_gray_5 = 2131624061;
        public static final int cs_progress_dialog_gray_6 = 2131624062;
        public static final int cs_progress_dialog_gray_7 = 2131624063;
        public static final int cs_progress_dialog_gray_8 = 2131624064;
        public static final int cs_progress_dialog_gray_9 = 2131624065;

        private mipmap() { /* cannot be instantiated */
        }
    }

    public static final class layout {
        public static final int cs_dialog_bottom_menu_item = 2131493007;
        public static final int cs_dialog_bottom_menu_layout = 2131493008;
        public static final int cs_dialog_progress_layout = 2131493009;
        public static final int cs_dialog_textview_layout = 2131493010;
        public static final int progress_layout = 2131493210;

        private layout() { /* cannot be instantiated */
        }
    }

    public static final class id {
        public static final int box_cancel = 2131296381;
        public static final int dialog_progress_layout_ib_close = 2131296517;
        public static final int dialog_progress_layout_pb_message = 2131296518;
        public static final int dialog_progress_layout_tv_message = 2131296519;
        public static final int dialog_tv_content = 2131296520;
        public static final int dialog_tv_layout_btn = 2131296521;
        public static final int dialog_tv_layout_btn_left = 2131296522;
        public static final int dialog_tv_layout_btn_ll = 2131296523;
        public static final int dialog_tv_layout_btn_ll_double = 2131296524;
        public static final int dialog_tv_layout_btn_right = 2131296525;
        public static final int dialog_tv_title = 2131296526;
        public static final int listview = 2131297100;
        public static final int progressBar = 2131297413;
        public static final int text = 2131297706;
        public static final int tv_cancel = 2131297775;

        private id() { /* cannot be instantiated */
        }
    }

    public static final class drawable {
        public static final int cs_anim_dialog_progress_gray = 2131230905;
        public static final int cs_bg_bottom_menu = 2131230906;
        public static final int cs_selector_btn_bg = 2131230907;
        public static final int cs_selector_btn_close = 2131230908;
        public static final int cs_selector_btn_left_bg = 2131230909;
        public static final int cs_selector_btn_right_bg = 2131230910;
        public static final int cs_shape_btn = 2131230911;
        public static final int cs_shape_btn_h = 2131230912;
        public static final int cs_shape_btn_left = 2131230913;
        public static final int cs_shape_btn_left_h = 2131230914;
        public static final int cs_shape_btn_right = 2131230915;
        public static final int cs_shape_btn_right_h = 2131230916;
        public static final int cs_shape_dialog_progress_bg = 2131230917;
        public static final int cs_shape_dialog_textview_bg = 2131230918;
        public static final int cs_shape_toast_bg = 2131230919;
        public static final int loading_bg = 2131231105;

        private drawable() { /* cannot be instantiated */
        }
    }

    public static final class color {
        public static final int aliceblue = 2131099676;
        public static final int antiquewhite = 2131099678;
        public static final int aqua = 2131099679;
        public static final int aquamarine = 2131099680;
        public static final int azure = 2131099681;
        public static final int beige = 2131099686;
        public static final int bisque = 2131099693;
        public static final int black = 2131099694;
        public static final int blanchedalmond = 2131099695;
        public static final int blank = 2131099696;
        public static final int blue = 2131099697;
        public static final int blue_tran = 2131099698;
        public static final int blueviolet = 2131099699;
        public static final int brown = 2131099707;
        public static final int btn_selected = 2131099708;
        public static final int btn_stroke = 2131099709;
        public static final int burlywood = 2131099710;
        public static final int cadetblue = 2131099713;
        public static final int chartreuse = 2131099744;
        public static final int chocolate = 2131099748;
        public static final int colorAccent = 2131099749;
        public static final int colorPrimary = 2131099765;
        public static final int colorPrimaryDark = 2131099767;
        public static final int colossus_dark = 2131099784;
        public static final int colossus_text_border_focused = 2131099785;
        public static final int colossus_text_border_normal = 2131099786;
        public static final int coral = 2131099792;
        public static final int cornflowerblue = 2131099793;
        public static final int cornsilk = 2131099794;
        public static final int crimson = 2131099795;
        public static final int cs_menu_split_line = 2131099800;
        public static final int cs_menu_split_space = 2131099801;
        public static final int cyan = 2131099802;
        public static final int darkblue = 2131099803;
        public static final int darkcyan = 2131099804;
        public static final int darkgoldenrod = 2131099805;
        public static final int darkgray = 2131099806;
        public static final int darkgreen = 2131099807;
        public static final int darkgrey = 2131099808;
        public static final int darkkhaki = 2131099809;
        public static final int darkmagenta = 2131099810;
        public static final int darkolivegreen = 2131099811;
        public static final int darkorange = 2131099812;
        public static final int darkorchid = 2131099813;
        public static final int darkred = 2131099814;
        public static final int darksalmon = 2131099815;
        public static final int darkseagreen = 2131099816;
        public static final int darkslateblue = 2131099817;
        public static final int darkslategray = 2131099818;
        public static final int darkslategrey = 2131099819;
        public static final int darkturquoise = 2131099820;
        public static final int darkviolet = 2131099821;
        public static final int deeppink = 2131099822;
        public static final int deepskyblue = 2131099823;
        public static final int dimgray = 2131099867;
        public static final int dimgrey = 2131099868;
        public static final int dodgerblue = 2131099871;
        public static final int firebrick = 2131099877;
        public static final int floralwhite = 2131099878;
        public static final int forestgreen = 2131099881;
        public static final int fuchsia = 2131099882;
        public static final int gainsboro = 2131099883;
        public static final int ghostwhite = 2131099884;
        public static final int gold = 2131099885;
        public static final int goldenrod = 2131099886;
        public static final int gray = 2131099887;
        public static final int green = 2131099888;
        public static final int greenyellow = 2131099889;
        public static final int grey = 2131099890;
        public static final int honeydew = 2131099894;
        public static final int hotpink = 2131099895;
        public static final int indianred = 2131099896;
        public static final int indigo = 2131099897;
        public static final int ivory = 2131099898;
        public static final int khaki = 2131099899;
        public static final int lavender = 2131099900;
        public static final int lavenderblush = 2131099901;
        public static final int lawngreen = 2131099902;
        public static final int lemonchiffon = 2131099904;
        public static final int lightblue = 2131099905;
        public static final int lightcoral = 2131099906;
        public static final int lightcyan = 2131099907;
        public static final int lightgoldenrodyellow = 2131099908;
        public static final int lightgray = 2131099909;
        public static final int lightgreen = 2131099910;
        public static final int lightgrey = 2131099911;
        public static final int lightpink = 2131099912;
        public static final int lightsalmon = 2131099913;
        public static final int lightseagreen = 2131099914;
        public static final int lightskyblue = 2131099915;
        public static final int lightslategray = 2131099916;
        public static final int lightslategrey = 2131099917;
        public static final int lightsteelblue = 2131099918;
        public static final int lightyellow = 2131099919;
        public static final int lime = 2131099920;
        public static final int limegreen = 2131099921;
        public static final int linen = 2131099922;
        public static final int magenta = 2131099924;
        public static final int maroon = 2131099930;
        public static final int mediumaquamarine = 2131099959;
        public static final int mediumblue = 2131099960;
        public static final int mediumorchid = 2131099961;
        public static final int mediumpurple = 2131099962;
        public static final int mediumseagreen = 2131099963;
        public static final int mediumslateblue = 2131099964;
        public static final int mediumspringgreen = 2131099965;
        public static final int mediumturquoise = 2131099966;
        public static final int mediumvioletred = 2131099967;
        public static final int midnightblue = 2131099968;
        public static final int mintcream = 2131099969;
        public static final int mistyrose = 2131099970;
        public static final int moccasin = 2131099971;
        public static final int navajowhite = 2131100036;
        public static final int navy = 2131100037;
        public static final int oldlace = 2131100041;
        public static final int olive = 2131100042;
        public static final int olivedrab = 2131100043;
        public static final int orange = 2131100044;
        public static final int orangered = 2131100045;
        public static final int orchid = 2131100046;
        public static final int palegoldenrod = 2131100047;
        public static final int palegreen = 2131100048;
        public static final int paleturquoise = 2131100049;
        public static final int palevioletred = 2131100050;
        public static final int papayawhip = 2131100051;
        public static final int peachpuff = 2131100052;
        public static final int peru = 2131100053;
        public static final int pink = 2131100063;
        public static final int plum = 2131100065;
        public static final int powderblue = 2131100074;
        public static final int purple = 2131100084;
        public static final int red = 2131100094;
        public static final int rosybrown = 2131100103;
        public static final int royalblue = 2131100104;
        public static final int saddlebrown = 2131100105;
        public static final int salmon = 2131100106;
        public static final int sandybrown = 2131100107;
        public static final int seagreen = 2131100108;
        public static final int seashell = 2131100109;
        public static final int sienna = 2131100114;
        public static final int silver = 2131100115;
        public static final int skyblue = 2131100116;
        public static final int slateblue = 2131100117;
        public static final int slategray = 2131100118;
        public static final int slategrey = 2131100119;
        public static final int snow = 2131100120;
        public static final int springgreen = 2131100121;
        public static final int steelblue = 2131100123;
        public static final int tan = 2131100130;
        public static final int teal = 2131100131;
        public static final int thistle = 2131100135;
        public static final int tomato = 2131100136;
        public static final int trans = 2131100148;
        public static final int turquoise = 2131100151;
        public static final int violet = 2131100179;
        public static final int wheat = 2131100181;
        public static final int white = 2131100182;
        public static final int whitesmoke = 2131100183;
        public static final int yellow = 2131100186;

        private color() { /* cannot be instantiated */
        }
    }

    public static final class anim {
        public static final int cs_anim_dialog_enter = 2130772008;
        public static final int cs_anim_dialog_exit = 2130772009;
        public static final int cs_bottom_enter = 2130772010;
        public static final int cs_bottom_exit = 2130772011;

        private anim() { /* cannot be instantiated */
        }
    }
}
