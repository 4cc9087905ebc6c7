package com.example.hookvideo;

public final class R {
    private R() {
    }

    public final static class layout {

        private layout() {
        }

        public static int activity_height = 0x7f0d001c;
        public static int activity_main = 0x7f0d001d;
        public static int height_pop_layout = 0x7f0d0038;
    }

    public final static class xml {

        private xml() {
        }

        public static int backup_rules = 0x7f140000;
        public static int data_extraction_rules = 0x7f140001;
    }

    public final static class string {

        private string() {
        }

        public static int app_name = 0x7f11001c;
        public static int fu_du_tips = 0x7f110062;
    }

    public final static class style {

        private style() {
        }

        public static int Theme_HookVideo = 0x7f12023d;
    }

    public final static class mipmap {

        private mipmap() {
        }

        public static int chui_zhi_icon = 0x7f0f0000;
        public static int dian_chi_icon = 0x7f0f0001;
        public static int diao_gou_icon = 0x7f0f0002;
        public static int ic_launcher = 0x7f0f0003;
        public static int ic_launcher_round = 0x7f0f0004;
        public static int shui_ping_icon = 0x7f0f0005;
        public static int tower_icon = 0x7f0f0006;
    }


    public final static class drawable {

        private drawable() {
        }

        public static int back_icon = 0x7f08007a;
        public static int dian_chi_icon = 0x7f080088;
        public static int edit_line_gray_shape = 0x7f080089;
        public static int edit_line_shape = 0x7f08008a;
        public static int et_bg_shape = 0x7f08008b;
        public static int ic_launcher_background = 0x7f0800df;
        public static int ic_launcher_foreground = 0x7f0800e0;
        public static int jx_et_bg_shape = 0x7f0800e9;
        public static int main_bg_shape = 0x7f0800f5;
        public static int main_btn_bg_gray_shape = 0x7f0800f6;
        public static int main_btn_bg_shape = 0x7f0800f7;
        public static int net_bg_shape = 0x7f080128;
        public static int pop_title_shape = 0x7f080135;
        public static int progress_shape = 0x7f080136;
        public static int spinner_bg_shape = 0x7f080137;
    }

    public final static class array {

        private array() {
        }

        public static int height_bian_jiao = 0x7f030001;
    }

    public final static class id {

        private id() {
        }

        public static int back_btn = 0x7f0a0058;
        public static int bei_lv_et = 0x7f0a005d;
        public static int biao_ding_btn = 0x7f0a005f;
        public static int bichang_et = 0x7f0a0060;
        public static int currentAdTv = 0x7f0a008b;
        public static int current_height_tv = 0x7f0a008d;
        public static int height_bg_layout = 0x7f0a010b;
        public static int height_bian_jiao_sp = 0x7f0a010c;
        public static int height_bj_et = 0x7f0a010d;
        public static int height_shang_xian_et = 0x7f0a010e;
        public static int height_xia_xian_et = 0x7f0a010f;
        public static int height_yj_et = 0x7f0a0110;
        public static int hook_large_btn = 0x7f0a0115;
        public static int hook_small_btn = 0x7f0a0116;
        public static int internet_tv = 0x7f0a0122;
        public static int ip_et = 0x7f0a0125;
        public static int main_height_tv = 0x7f0a0136;
        public static int main_play_view = 0x7f0a0137;
        public static int pop_msg_tv = 0x7f0a019b;
        public static int pop_title_tv = 0x7f0a019c;
        public static int right_btn = 0x7f0a01a8;
        public static int save_beilv_btn = 0x7f0a01ad;
        public static int save_btn = 0x7f0a01ae;
        public static int title_tv = 0x7f0a0220;
        public static int tower_beilv = 0x7f0a0225;
        public static int tower_height = 0x7f0a0226;
        public static int video_btn = 0x7f0a0235;
        public static int wang_cheng_btn = 0x7f0a023f;
    }

    public final static class color {

        private color() {
        }

        public static int black = 0x7f060021;
        public static int deep_red = 0x7f06002e;
        public static int main_blue = 0x7f0601b6;
        public static int main_blue_70 = 0x7f0601b7;
        public static int main_blue_deep = 0x7f0601b8;
        public static int main_blue_gray = 0x7f0601b9;
        public static int main_blue_line = 0x7f0601ba;
        public static int main_gray = 0x7f0601bb;
        public static int main_red = 0x7f0601bc;
        public static int main_yellow = 0x7f0601bd;
        public static int menu_green = 0x7f060240;
        public static int menu_right_blue = 0x7f060241;
        public static int purple_200 = 0x7f060284;
        public static int purple_500 = 0x7f060285;
        public static int purple_700 = 0x7f060286;
        public static int red = 0x7f060287;
        public static int teal_200 = 0x7f060294;
        public static int teal_700 = 0x7f060295;
        public static int text_gray = 0x7f060296;
        public static int white = 0x7f060299;
    }
}
