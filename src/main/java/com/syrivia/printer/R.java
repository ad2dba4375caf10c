package com.syrivia.printer;

public final class R {
    public static final class color {
        public static int error = 2131034201;
        public static int icon_tint = 2131034208;
        public static int launcher_background = 2131034209;
        public static int on_primary = 2131034866;
        public static int on_surface = 2131034867;
        public static int on_surface_variant = 2131034868;
        public static int outline = 2131034869;
        public static int preview_background = 2131034871;
        public static int primary = 2131034872;
        public static int ripple = 2131034881;
        public static int selected_item = 2131034888;
        public static int surface = 2131034889;

        private color() {
        }
    }

    public static final class dimen {
        public static int card_corner = 2131099730;
        public static int dialog_padding = 2131099791;
        public static int preview_height = 2131100452;
        public static int spacing_large = 2131100453;
        public static int spacing_medium = 2131100454;
        public static int spacing_small = 2131100455;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int bg_preview = 2131165305;
        public static int bg_printer_item = 2131165306;
        public static int ic_add = 2131165320;
        public static int ic_back = 2131165323;
        public static int ic_check = 2131165330;
        public static int ic_chevron_left = 2131165331;
        public static int ic_chevron_right = 2131165332;
        public static int ic_document = 2131165335;
        public static int ic_image = 2131165336;
        public static int ic_launcher_foreground = 2131165338;
        public static int ic_lock = 2131165339;
        public static int ic_printer = 2131165347;
        public static int ic_printer_manual = 2131165348;
        public static int ic_refresh = 2131165349;
        public static int ic_web = 2131165351;

        private drawable() {
        }
    }

    public static final class id {
        public static int action_add_printer = 2131230771;
        public static int action_bar_container = 2131230774;
        public static int action_print_document = 2131230788;
        public static int action_print_photo = 2131230789;
        public static int action_print_web = 2131230790;
        public static int button_change_printer = 2131230824;
        public static int button_print = 2131230825;
        public static int button_save = 2131230826;
        public static int button_test = 2131230827;
        public static int checkbox_secure = 2131230841;
        public static int content_scroll = 2131230857;
        public static int document_subtitle = 2131230888;
        public static int document_title = 2131230889;
        public static int empty_state = 2131230908;
        public static int empty_state_message = 2131230909;
        public static int input_copies = 2131230961;
        public static int input_host = 2131230962;
        public static int input_name = 2131230963;
        public static int input_page_range = 2131230964;
        public static int input_path = 2131230965;
        public static int input_port = 2131230966;
        public static int menu_add_printer = 2131231012;
        public static int menu_rescan = 2131231013;
        public static int options_panel = 2131231083;
        public static int preview_image = 2131231106;
        public static int preview_next = 2131231107;
        public static int preview_page_label = 2131231108;
        public static int preview_previous = 2131231109;
        public static int preview_progress = 2131231110;
        public static int printer_icon = 2131231111;
        public static int printer_list = 2131231112;
        public static int printer_name = 2131231113;
        public static int printer_secure_mark = 2131231114;
        public static int printer_selected_mark = 2131231115;
        public static int printer_state = 2131231116;
        public static int printer_subtitle = 2131231117;
        public static int progress = 2131231118;
        public static int root = 2131231131;
        public static int spinner_color = 2131231178;
        public static int spinner_format = 2131231179;
        public static int spinner_media = 2131231180;
        public static int spinner_orientation = 2131231181;
        public static int spinner_quality = 2131231182;
        public static int spinner_sides = 2131231183;
        public static int status = 2131231200;
        public static int swipe_refresh = 2131231206;
        public static int toolbar = 2131231243;
        public static int upload_progress = 2131231262;
        public static int web_render_container = 2131231273;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_add_printer = 2131427356;
        public static int activity_main = 2131427357;
        public static int activity_print_job = 2131427358;
        public static int item_printer = 2131427379;

        private layout() {
        }
    }

    public static final class menu {
        public static int menu_main = 2131558400;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;

        private mipmap() {
        }
    }

    public static final class plurals {
        public static int page_count = 2131689473;

        private plurals() {
        }
    }

    public static final class string {
        public static int add_printer = 2131755035;
        public static int add_printer_explainer = 2131755036;
        public static int add_printer_manually = 2131755037;
        public static int app_name = 2131755039;
        public static int cancel_job = 2131755054;
        public static int cannot_remove_discovered = 2131755055;
        public static int capabilities_failed = 2131755056;
        public static int change = 2131755057;
        public static int checking_printer = 2131755061;
        public static int default_resource_path = 2131755064;
        public static int empty_not_searching = 2131755065;
        public static int empty_searching = 2131755066;
        public static int error_bad_port = 2131755068;
        public static int error_cancelling = 2131755069;
        public static int error_empty_url = 2131755070;
        public static int error_host_required = 2131755071;
        public static int error_job_setup = 2131755073;
        public static int error_preparing = 2131755074;
        public static int error_printing = 2131755075;
        public static int error_title = 2131755076;
        public static int error_unsupported_file = 2131755077;
        public static int format_auto = 2131755082;
        public static int format_helper = 2131755083;
        public static int format_pdf = 2131755084;
        public static int format_pwg = 2131755085;
        public static int format_urf = 2131755086;
        public static int job_aborted = 2131755090;
        public static int job_canceled = 2131755091;
        public static int job_completed = 2131755092;
        public static int job_held = 2131755093;
        public static int job_pending = 2131755094;
        public static int job_processing = 2131755095;
        public static int job_stopped = 2131755096;
        public static int job_submitted = 2131755097;
        public static int job_submitted_with_id = 2131755098;
        public static int job_unknown_state = 2131755099;
        public static int label_color = 2131755100;
        public static int label_copies = 2131755101;
        public static int label_display_name = 2131755102;
        public static int label_format = 2131755103;
        public static int label_host = 2131755104;
        public static int label_orientation = 2131755105;
        public static int label_pages = 2131755106;
        public static int label_paper = 2131755107;
        public static int label_path = 2131755108;
        public static int label_port = 2131755109;
        public static int label_quality = 2131755110;
        public static int label_sides = 2131755111;
        public static int label_use_ipps = 2131755112;
        public static int next = 2131755213;
        public static int next_page = 2131755214;
        public static int options_header = 2131755216;
        public static int orientation_landscape = 2131755217;
        public static int orientation_portrait = 2131755218;
        public static int page_of = 2131755219;
        public static int pages_helper = 2131755220;
        public static int preparing_document = 2131755227;
        public static int preview_description = 2131755228;
        public static int preview_unavailable = 2131755229;
        public static int previous_page = 2131755230;
        public static int print_document = 2131755231;
        public static int print_now = 2131755232;
        public static int print_photo = 2131755233;
        public static int print_title = 2131755234;
        public static int print_web_page = 2131755235;
        public static int printer_not_accepting_jobs = 2131755236;
        public static int printer_reachable = 2131755237;
        public static int printer_selected = 2131755238;
        public static int printer_unreachable = 2131755239;
        public static int printer_unreachable_short = 2131755240;
        public static int printers_header = 2131755241;
        public static int remove = 2131755242;
        public static int remove_printer_message = 2131755243;
        public static int remove_printer_title = 2131755244;
        public static int rescan = 2131755245;
        public static int save = 2131755246;
        public static int secure_connection = 2131755251;
        public static int select_a_printer_first = 2131755252;
        public static int selected_printer = 2131755253;
        public static int shared_text = 2131755254;
        public static int stage_cancelling = 2131755257;
        public static int stage_contacting = 2131755258;
        public static int stage_rasterising = 2131755259;
        public static int stage_uploading = 2131755260;
        public static int stage_validating = 2131755261;
        public static int stage_waiting = 2131755262;
        public static int test_connection = 2131755265;
        public static int testing_connection = 2131755266;
        public static int unsupported_printer_message = 2131755267;
        public static int unsupported_printer_title = 2131755268;
        public static int untitled_document = 2131755269;
        public static int url_hint = 2131755270;
        public static int warning_no_pdf_support = 2131755273;
        public static int what_to_print = 2131755274;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_PrinterNoAds = 2131821204;
        public static int Widget_PrinterNoAds_ActionTile = 2131821702;
        public static int Widget_PrinterNoAds_ActionTile_Icon = 2131821703;
        public static int Widget_PrinterNoAds_ActionTile_Label = 2131821704;
        public static int Widget_PrinterNoAds_OptionLabel = 2131821705;
        public static int Widget_PrinterNoAds_OptionSpinner = 2131821706;

        private style() {
        }
    }

    public static final class xml {
        public static int network_security_config = 2131951616;

        private xml() {
        }
    }

    private R() {
    }
}
