/*
 * Provides fixed integer identifiers for string entries, all held in one nested class, so callers
 * write ResourceIds.StringIds.name to get the number for an entry. Every field is a public static
 * final int. All but one get a constant initializer, which makes them compile-time constants that
 * the Java compiler copies into each class that reads them. The remaining field,
 * tips_no_space_available, has no initializer and receives its number in the static block at the
 * end, so other classes read it from this class at run time. Reading down the list, each value is
 * larger than the one above it, so all are distinct, but gaps between them mean no value can be
 * worked out from another.
 */
package com.ximalaya.ting.kid.data;

/**
 * Serves only as an outer container: it declares no fields or methods of its own, and every
 * identifier lives in StringIds.
 */
public final class ResourceIds {
    /**
     * The nested class is static, so no ResourceIds instance is needed to reach it. It is final,
     * so no subclass can add entries or hide one under the same name. Each field's name is its
     * lookup key and its int is the identifier. Because values increase down the list, a
     * duplicated or misplaced number in an edit shows up as a break in the ascending order.
     */
    public static final class StringIds {

        /**
         * abandon_record holds the smallest value in the class, 2131886080. The next entry,
         * account_balance, is 31 higher at 2131886111. This is the first of many gaps showing that
         * adjacent names do not imply adjacent numbers.
         */
        public static final int abandon_record = 2131886080;
        /**
         * A constant initializer like this one is inlined by the Java compiler into every class
         * that reads the field. If this number changes, classes compiled against the old number
         * keep using it until they are recompiled too.
         */
        public static final int account_balance = 2131886111;
        /**
         * add_child and add_child_confirm are one apart, 2131886116 and 2131886117. That adjacency
         * comes only from the listed values, not from any rule in this class.
         */
        public static final int add_child = 2131886116;
        public static final int add_child_confirm = 2131886117;
        public static final int add_upload_record = 2131886118;
        public static final int album_not_on_shelf_confirm = 2131886120;
        public static final int album_out_of_stock = 2131886121;
        public static final int app_name = 2131886122;
        public static final int baby_rank = 2131886126;
        public static final int bg_volume = 2131886127;
        /**
         * buy at 2131886138 is followed by cancel at 2131886143. Values skip 2131886139 to
         * 2131886142, so code that steps through ids by adding one would land on numbers no field
         * here names.
         */
        public static final int buy = 2131886138;

        /**
         * Blank lines split the list into visual groups only. They have no effect on any value,
         * and the numbering runs on across them.
         */
        public static final int cancel = 2131886143;
        public static final int change_child = 2131886144;
        public static final int change_pic = 2131886145;
        public static final int check_update = 2131886149;
        public static final int check_update_fail = 2131886150;
        public static final int choose_sets = 2131886157;
        public static final int class_content = 2131886158;
        public static final int class_detail = 2131886159;
        public static final int class_not_practise = 2131886160;
        public static final int class_outline = 2131886161;
        public static final int class_practise = 2131886162;
        /**
         * class_star_0 to class_star_3 are consecutive, 2131886163 through 2131886166. For
         * example, class_star_0 + 2 equals 2131886165, the value of class_star_2. That holds only
         * while these four keep adjacent numbers.
         */
        public static final int class_star_0 = 2131886163;
        public static final int class_star_1 = 2131886164;
        public static final int class_star_2 = 2131886165;
        public static final int class_star_3 = 2131886166;
        public static final int class_try = 2131886167;
        /**
         * commodity_name at 2131886169 comes after class_try at 2131886167, skipping 2131886168,
         * which no field in this class holds.
         */
        public static final int commodity_name = 2131886169;
        public static final int confirm = 2131886170;
        public static final int confirm_quit_quiz = 2131886171;
        public static final int confirm_save = 2131886172;
        public static final int contact_custom = 2131886173;
        public static final int course_updating = 2131886174;
        public static final int create = 2131886175;
        public static final int create_default_child = 2131886176;
        /**
         * days jumps from create_default_child at 2131886176 to 2131886192, a gap of 16.
         */
        public static final int days = 2131886192;
        public static final int default_sustomer_care_name = 2131886194;
        public static final int del_batch = 2131886195;
        public static final int del_check = 2131886196;
        public static final int del_his_check = 2131886197;
        public static final int delete = 2131886198;
        public static final int do_choice = 2131886199;
        public static final int do_choice_sex = 2131886200;
        public static final int do_too_fast = 2131886201;
        /**
         * download through downloading_tracks_count take the unbroken run 2131886203 to
         * 2131886216, one value per entry in listed order.
         */
        public static final int download = 2131886203;
        public static final int download_album = 2131886204;
        public static final int download_downloading = 2131886205;
        public static final int download_more = 2131886206;
        public static final int download_more_tracks_count = 2131886207;
        public static final int download_search_album_count = 2131886208;
        public static final int download_search_track_count = 2131886209;
        public static final int download_state_complete = 2131886210;
        public static final int download_state_pause = 2131886211;
        public static final int download_state_wait = 2131886212;
        public static final int download_track = 2131886213;
        public static final int download_track_fail = 2131886214;
        public static final int download_tracks = 2131886215;
        public static final int downloading_tracks_count = 2131886216;
        public static final int drafts = 2131886217;
        public static final int during_encode = 2131886218;

        /**
         * edit at 2131886219 directly follows during_encode at 2131886218 across the blank line.
         * The grouping does not restart the numbering.
         */
        public static final int edit = 2131886219;
        public static final int encode_fail = 2131886220;

        /**
         * female at 2131886225 follows encode_fail at 2131886220, leaving four values unnamed
         * here.
         */
        public static final int female = 2131886225;
        public static final int finish = 2131886226;
        public static final int finish_record = 2131886227;
        public static final int free_listener_for_vip_album = 2131886230;

        public static final int go_and_see = 2131886233;

        /**
         * has_paid and has_uploaded are 2131886235 and 2131886236. go_and_see above sits at
         * 2131886233, so 2131886234 is skipped.
         */
        public static final int has_paid = 2131886235;
        public static final int has_uploaded = 2131886236;
        /**
         * The hint_ entries run without gaps from 2131886239 to 2131886253. home_top_bar_behavior
         * then sits 31 higher at 2131886284.
         */
        public static final int hint_child_sex = 2131886239;
        public static final int hint_enter_account = 2131886240;
        public static final int hint_enter_password = 2131886241;
        public static final int hint_enter_phone_number = 2131886242;
        public static final int hint_enter_verify_code = 2131886243;
        public static final int hint_old_password = 2131886244;
        public static final int hint_open_membership = 2131886245;
        public static final int hint_open_membership_for_course = 2131886246;
        public static final int hint_open_membership_for_tryout = 2131886247;
        public static final int hint_open_purchase = 2131886248;
        /**
         * hint_reset_password_1 is 2131886249, while lbl_reset_password_1 further down is
         * 2131886413. A shared numeric suffix in two names says nothing about how their values
         * relate.
         */
        public static final int hint_reset_password_1 = 2131886249;
        public static final int hint_reset_password_2 = 2131886250;
        public static final int hint_search_bar = 2131886251;
        public static final int hint_set_password_1 = 2131886252;
        public static final int hint_set_password_2 = 2131886253;
        public static final int home_top_bar_behavior = 2131886284;

        /**
         * immediately_experience at 2131886292 is 8 above home_top_bar_behavior at 2131886284,
         * another gap between neighbours.
         */
        public static final int immediately_experience = 2131886292;
        public static final int interest_activity = 2131886295;

        public static final int join_child_listener = 2131886297;
        public static final int jump_out = 2131886298;

        public static final int keep_learn = 2131886299;
        public static final int kid_rank = 2131886300;

        public static final int last_login = 2131886301;
        public static final int last_track = 2131886302;
        /**
         * Every lbl_ entry, from lbl_account at 2131886303 to lbl_xi_point_pay at 2131886450,
         * takes the next consecutive value. That gives 148 entries with no gap, across all the
         * blank lines inside the run.
         */
        public static final int lbl_account = 2131886303;
        public static final int lbl_account_settings = 2131886304;
        public static final int lbl_add_child = 2131886305;
        public static final int lbl_agreement = 2131886306;
        public static final int lbl_album_introduce = 2131886307;
        public static final int lbl_album_name = 2131886308;
        public static final int lbl_album_state = 2131886309;
        public static final int lbl_album_state_finish = 2131886310;
        public static final int lbl_album_state_updating = 2131886311;
        public static final int lbl_ali_pay = 2131886312;
        public static final int lbl_allow_always = 2131886313;
        public static final int lbl_allow_mobile_data = 2131886314;
        public static final int lbl_allow_mobile_data_download = 2131886315;
        public static final int lbl_allow_this_time = 2131886316;
        public static final int lbl_analysis = 2131886317;
        public static final int lbl_answer = 2131886318;
        public static final int lbl_avatar = 2131886319;
        public static final int lbl_balance = 2131886320;
        public static final int lbl_bind_mobile = 2131886321;
        public static final int lbl_birthday = 2131886322;
        public static final int lbl_build_time = 2131886323;
        public static final int lbl_buy_vip = 2131886324;
        public static final int lbl_buy_vip_for_discount = 2131886325;

        /**
         * lbl_charge_and_pay at 2131886326 continues directly from lbl_buy_vip_for_discount at
         * 2131886325, so the blank line above marks no break in numbers.
         */
        public static final int lbl_charge_and_pay = 2131886326;
        public static final int lbl_child_info = 2131886327;
        public static final int lbl_clear_cache = 2131886328;
        public static final int lbl_complete_quiz = 2131886329;
        public static final int lbl_contact_customer_care_for_payment = 2131886330;
        public static final int lbl_continue_playing = 2131886331;
        public static final int lbl_continue_to_listen = 2131886332;
        public static final int lbl_course_tryout = 2131886333;
        public static final int lbl_current_version = 2131886334;
        public static final int lbl_custom_xi_point = 2131886335;
        public static final int lbl_customer_care = 2131886336;

        public static final int lbl_daily_click_get_prize = 2131886337;
        public static final int lbl_daily_click_prize_title = 2131886338;
        public static final int lbl_daily_click_success = 2131886339;
        public static final int lbl_debug_version = 2131886340;
        public static final int lbl_delete_child = 2131886341;
        public static final int lbl_discount_price = 2131886342;
        /**
         * lbl_dl_auto, lbl_dl_high and lbl_dl_standard are 2131886343 to 2131886345. tips_dl_auto,
         * tips_dl_high and tips_dl_standard further down are 2131886745 to 2131886747. Matching
         * suffixes do not give matching offsets.
         */
        public static final int lbl_dl_auto = 2131886343;
        public static final int lbl_dl_high = 2131886344;
        public static final int lbl_dl_standard = 2131886345;
        public static final int lbl_download_sound_quality = 2131886346;

        public static final int lbl_enter_child_name = 2131886347;

        public static final int lbl_forget_password = 2131886348;
        public static final int lbl_free_course = 2131886349;
        public static final int lbl_frequently_playing = 2131886350;

        public static final int lbl_get_freeflow = 2131886351;
        public static final int lbl_go_to_index_page = 2131886352;
        public static final int lbl_go_to_index_page_2 = 2131886353;

        public static final int lbl_hot_word = 2131886354;

        public static final int lbl_last_time_login = 2131886355;
        public static final int lbl_load_local_patch = 2131886356;
        public static final int lbl_load_local_patch_hint = 2131886357;
        public static final int lbl_load_local_patch_success = 2131886358;
        public static final int lbl_load_local_patch_tips = 2131886359;
        public static final int lbl_loading_local_patch = 2131886360;
        public static final int lbl_local_patch_path = 2131886361;
        public static final int lbl_login_by_password = 2131886362;
        public static final int lbl_login_by_verify_code = 2131886363;
        public static final int lbl_login_settings = 2131886364;
        public static final int lbl_login_to_select_stage = 2131886365;

        /**
         * lbl_max_child_count at 2131886366 is one above lbl_login_to_select_stage at 2131886365,
         * keeping the lbl_ run unbroken across this blank line.
         */
        public static final int lbl_max_child_count = 2131886366;
        public static final int lbl_memory_leak_detection = 2131886367;
        public static final int lbl_more_course = 2131886368;
        public static final int lbl_my_course = 2131886369;
        public static final int lbl_my_download = 2131886370;
        public static final int lbl_my_sounds = 2131886371;
        public static final int lbl_my_subscription = 2131886372;

        public static final int lbl_name = 2131886373;
        public static final int lbl_next_question = 2131886374;
        public static final int lbl_next_step = 2131886375;
        public static final int lbl_not_subscribed = 2131886376;

        public static final int lbl_old_password = 2131886377;
        public static final int lbl_ongoing_courses = 2131886378;
        public static final int lbl_order_asc = 2131886379;
        public static final int lbl_order_dec = 2131886380;
        public static final int lbl_ort_course = 2131886381;

        /**
         * lbl_password starts at 2131886382 and the lbl_p entries run to lbl_product_name at
         * 2131886399 with no skipped value.
         */
        public static final int lbl_password = 2131886382;
        public static final int lbl_pay = 2131886383;
        public static final int lbl_pay_price = 2131886384;
        public static final int lbl_payment_confirm = 2131886385;
        public static final int lbl_payment_instructions = 2131886386;
        public static final int lbl_payment_mode = 2131886387;
        public static final int lbl_payment_tracks = 2131886388;
        public static final int lbl_phone = 2131886389;
        public static final int lbl_pick_stage = 2131886390;
        public static final int lbl_play_history = 2131886391;
        public static final int lbl_playing_with_mobile_data = 2131886392;
        public static final int lbl_preferential = 2131886393;
        public static final int lbl_prev_question = 2131886394;
        public static final int lbl_preview_mode = 2131886395;
        public static final int lbl_price = 2131886396;
        public static final int lbl_price_need_pay = 2131886397;
        public static final int lbl_prod_env = 2131886398;
        public static final int lbl_product_name = 2131886399;

        public static final int lbl_qq = 2131886400;
        public static final int lbl_quit_quiz = 2131886401;
        public static final int lbl_quiz_detail = 2131886402;
        public static final int lbl_quiz_error = 2131886403;

        public static final int lbl_re_pay = 2131886404;
        public static final int lbl_reading = 2131886405;
        public static final int lbl_recharge = 2131886406;
        public static final int lbl_recharge_and_pay = 2131886407;
        public static final int lbl_recharge_instructions = 2131886408;

        public static final int lbl_recommend_to_friends = 2131886409;
        public static final int lbl_refund = 2131886410;
        public static final int lbl_release_version = 2131886411;
        public static final int lbl_reset_password = 2131886412;

        /**
         * lbl_reset_password_1 and lbl_reset_password_2 are 2131886413 and 2131886414. They follow
         * lbl_reset_password at 2131886412, so the suffixed and unsuffixed names are separate ids.
         */
        public static final int lbl_reset_password_1 = 2131886413;

        public static final int lbl_reset_password_2 = 2131886414;
        public static final int lbl_retry_playing = 2131886415;
        public static final int lbl_retry_quiz = 2131886416;

        public static final int lbl_scan_qr_code = 2131886417;
        public static final int lbl_search_history = 2131886418;
        public static final int lbl_search_tracks_count = 2131886419;
        public static final int lbl_send_verify_code = 2131886420;
        public static final int lbl_set_password = 2131886421;

        /**
         * lbl_set_password_1 at 2131886422 differs from hint_set_password_1 at 2131886252. Each
         * name maps to its own number even where the words overlap.
         */
        public static final int lbl_set_password_1 = 2131886422;
        public static final int lbl_set_password_2 = 2131886423;

        public static final int lbl_setting_buy_vip = 2131886424;

        public static final int lbl_setting_convert_vip = 2131886425;
        public static final int lbl_sex = 2131886426;
        public static final int lbl_share_moment = 2131886427;
        public static final int lbl_share_qq = 2131886428;
        public static final int lbl_share_wechat = 2131886429;
        public static final int lbl_share_weibo = 2131886430;

        public static final int lbl_subscribed = 2131886431;
        public static final int lbl_switch_to_audio = 2131886432;
        public static final int lbl_switch_to_video = 2131886433;
        public static final int lbl_third_part_login = 2131886434;
        /**
         * lbl_timer_1_track is 2131886435. The 1 in the name has no link to the value.
         */
        public static final int lbl_timer_1_track = 2131886435;
        public static final int lbl_timer_shutdown = 2131886436;
        public static final int lbl_try_listening = 2131886437;
        public static final int lbl_tryout_tracks = 2131886438;

        public static final int lbl_unbind = 2131886439;
        public static final int lbl_unicom_free_flow_entrance = 2131886440;
        public static final int lbl_unset = 2131886441;
        public static final int lbl_verify_code = 2131886442;
        public static final int lbl_vip_convert = 2131886443;
        public static final int lbl_vip_free_course = 2131886444;
        public static final int lbl_vip_info = 2131886445;
        public static final int lbl_vip_tracks = 2131886446;

        /**
         * lbl_wechat at 2131886447 is a different id from lbl_share_wechat at 2131886429. Two
         * names that mention the same word are still independent keys.
         */
        public static final int lbl_wechat = 2131886447;
        public static final int lbl_weibo = 2131886448;

        public static final int lbl_xi_point = 2131886449;
        public static final int lbl_xi_point_pay = 2131886450;
        /**
         * learn_desc and login, 2131886451 and 2131886452, continue straight on from the lbl_ run.
         * logout two lines down then jumps to 2131886466.
         */
        public static final int learn_desc = 2131886451;
        public static final int login = 2131886452;
        public static final int logout = 2131886466;
        public static final int long_click_to_recognize = 2131886468;
        public static final int male = 2131886470;
        public static final int manuscript = 2131886471;
        /**
         * max_record_arrive at 2131886492 is followed by my_pep_books at 2131886557. That step of
         * 65 is the widest between any two neighbouring values in this class.
         */
        public static final int max_record_arrive = 2131886492;
        public static final int my_pep_books = 2131886557;
        public static final int name_rule = 2131886558;
        public static final int name_rule_toast = 2131886559;
        public static final int need_purchase = 2131886563;
        public static final int new_album_rank = 2131886565;
        public static final int next = 2131886566;

        public static final int next_video = 2131886567;
        public static final int no_bg_music = 2131886568;
        public static final int no_camera = 2131886569;
        /**
         * no_enough_space at 2131886571 and no_space_available_confirm at 2131886577 are separate
         * ids. So is tips_no_space_available below; similar wording in names does not share a
         * number.
         */
        public static final int no_enough_space = 2131886571;
        public static final int no_manuscript = 2131886573;
        public static final int no_more_loading = 2131886574;
        public static final int no_space_available_confirm = 2131886577;
        public static final int not_finish = 2131886578;
        public static final int notify_permission_request = 2131886579;
        public static final int notify_permission_request_assure = 2131886580;
        public static final int notify_permission_request_deny = 2131886581;
        public static final int notify_permission_request_deny_desc = 2131886582;
        /**
         * ok at 2131886583 and confirm earlier at 2131886170 are unrelated values. Each field
         * stands alone.
         */
        public static final int ok = 2131886583;
        public static final int online_audio = 2131886584;
        public static final int only_purchase_download = 2131886585;
        public static final int only_purchase_playing = 2131886586;
        public static final int only_vip_download = 2131886587;
        public static final int open_membership = 2131886589;
        /**
         * out_of_stock at 2131886598 is a different id from album_out_of_stock at 2131886121 near
         * the top.
         */
        public static final int out_of_stock = 2131886598;

        public static final int paid_album = 2131886600;
        /**
         * The pep_ entries and percentage run consecutively from 2131886606 to 2131886612.
         * permission_denied then follows at 2131886614.
         */
        public static final int pep_book_choose = 2131886606;
        public static final int pep_buy = 2131886607;
        public static final int pep_duration_days = 2131886608;
        public static final int pep_education = 2131886609;
        public static final int pep_group = 2131886610;
        public static final int pep_many_people_use = 2131886611;
        public static final int percentage = 2131886612;
        public static final int permission_denied = 2131886614;
        public static final int permission_deny_perm_camera = 2131886615;
        public static final int permission_deny_perm_read_sdcard = 2131886616;
        public static final int permission_deny_perm_record = 2131886617;
        /**
         * permission_hint_for_camera at 2131886619 skips 2131886618 after
         * permission_deny_perm_record at 2131886617.
         */
        public static final int permission_hint_for_camera = 2131886619;
        public static final int permission_required = 2131886620;
        public static final int permission_required_content = 2131886621;
        public static final int photo_from_album = 2131886623;
        public static final int photo_from_camera = 2131886624;
        public static final int pic_pwd_hint = 2131886626;
        public static final int pic_pwd_input = 2131886627;
        public static final int play_all = 2131886628;
        public static final int play_list = 2131886629;
        public static final int play_rank = 2131886630;
        public static final int primary_rank = 2131886637;
        public static final int punch_card_activity = 2131886639;
        /**
         * punch_card_activity_14 at 2131886640 sits one above punch_card_activity. The 14 in its
         * name is not an offset.
         */
        public static final int punch_card_activity_14 = 2131886640;
        public static final int punch_card_activity_share = 2131886641;
        public static final int punch_card_day = 2131886642;
        public static final int punch_card_get_award = 2131886643;

        public static final int rank = 2131886646;
        public static final int rank_info = 2131886647;
        public static final int rank_only_show_top_ten = 2131886648;
        public static final int recite = 2131886651;
        public static final int record_abandon = 2131886652;
        public static final int record_abandon_info = 2131886653;
        public static final int record_again = 2131886654;
        public static final int record_bg_music_name = 2131886655;
        public static final int record_error = 2131886656;
        public static final int record_once_again = 2131886657;
        public static final int redownload = 2131886659;
        public static final int refresh = 2131886660;
        public static final int refresh_sub_scene = 2131886661;
        public static final int register_protocol = 2131886662;
        public static final int reload = 2131886663;
        public static final int rerecord_request = 2131886664;
        public static final int rerecord_request_info = 2131886665;
        public static final int restart_app_confirm = 2131886666;
        /**
         * search_more at 2131886670 follows restart_app_confirm at 2131886666, skipping three
         * values.
         */
        public static final int search_more = 2131886670;
        public static final int search_txt = 2131886671;
        public static final int select_all = 2131886672;
        public static final int share = 2131886675;
        public static final int share_app_desc = 2131886676;
        public static final int share_app_title = 2131886677;
        public static final int share_failed = 2131886678;
        public static final int share_follow_info = 2131886679;
        public static final int share_rank_des = 2131886680;
        public static final int share_readings_desc = 2131886681;
        public static final int sso_auth_confirm = 2131886684;
        public static final int stage_right_now = 2131886685;
        public static final int start = 2131886686;
        public static final int start_downloading_apk = 2131886687;
        public static final int start_experience = 2131886688;
        public static final int start_record = 2131886689;
        public static final int status_bar_notification_info_overflow = 2131886690;
        public static final int subs_album_detail = 2131886693;
        public static final int subscribe_track_fail = 2131886694;
        public static final int subscribe_track_success = 2131886695;

        /**
         * The t_ entries run without a gap from 2131886696 to 2131886726. tab_complete_courses
         * through timing continue the run to 2131886731.
         */
        public static final int t_album_sold_out = 2131886696;
        public static final int t_bind_failure = 2131886697;
        public static final int t_bind_success = 2131886698;
        public static final int t_delete_failure = 2131886699;
        public static final int t_delete_success = 2131886700;
        public static final int t_error_data_source = 2131886701;
        public static final int t_error_data_source_schedule_next = 2131886702;
        public static final int t_error_media_out_of_sale = 2131886703;
        public static final int t_error_media_out_of_sale_schedule_next = 2131886704;
        public static final int t_login_account_frozen = 2131886705;
        /**
         * t_login_alreadyBind is kept in its mixed-case spelling. Being a Java identifier, it is
         * matched case-sensitively, so callers must use exactly this form.
         */
        public static final int t_login_alreadyBind = 2131886706;
        public static final int t_login_expired = 2131886707;
        public static final int t_login_failure = 2131886708;
        public static final int t_login_need_bind_phone = 2131886709;
        public static final int t_login_need_captcha_verify = 2131886710;
        public static final int t_login_need_reset_pwd = 2131886711;
        public static final int t_login_pic_captcha_verify_failure = 2131886712;
        public static final int t_login_pwd_no_set = 2131886713;
        public static final int t_login_success = 2131886714;
        public static final int t_login_verify_phone = 2131886715;
        public static final int t_modify_failure = 2131886716;
        public static final int t_modify_success = 2131886717;
        public static final int t_network_abnormally = 2131886718;
        public static final int t_no_tryout_tracks = 2131886719;
        public static final int t_password_is_not_same = 2131886720;
        public static final int t_patch_file_not_exist = 2131886721;
        public static final int t_patch_version_error = 2131886722;
        public static final int t_send_verify_code_failure = 2131886723;
        public static final int t_send_verify_code_success = 2131886724;
        public static final int t_unbind_failure = 2131886725;
        public static final int t_unbind_success = 2131886726;
        public static final int tab_complete_courses = 2131886727;
        public static final int tab_recommend = 2131886728;
        public static final int tab_undone_courses = 2131886729;
        public static final int think_seriously = 2131886730;
        public static final int timing = 2131886731;
        /**
         * tips_add_more_child at 2131886733 follows timing at 2131886731, leaving 2131886732
         * unnamed.
         */
        public static final int tips_add_more_child = 2131886733;
        public static final int tips_album_not_on_shelf = 2131886734;
        public static final int tips_bind_to_login_with_third_party = 2131886735;
        public static final int tips_clear_caches = 2131886736;
        public static final int tips_common_error = 2131886737;
        public static final int tips_create_child = 2131886738;
        public static final int tips_daily_click_failure = 2131886739;
        public static final int tips_daily_click_load_failure = 2131886740;
        public static final int tips_daily_click_loading = 2131886741;
        public static final int tips_data_loading = 2131886742;
        public static final int tips_data_usage_warning = 2131886743;
        public static final int tips_delete_child = 2131886744;
        public static final int tips_dl_auto = 2131886745;
        public static final int tips_dl_high = 2131886746;
        public static final int tips_dl_standard = 2131886747;
        public static final int tips_download_quality = 2131886748;
        public static final int tips_enter_child_name = 2131886749;
        public static final int tips_in_audio_mode = 2131886750;
        public static final int tips_loading_error = 2131886751;
        public static final int tips_login = 2131886752;
        public static final int tips_logout = 2131886753;
        public static final int tips_media_not_on_shelf = 2131886754;
        public static final int tips_mobile_data_auth = 2131886755;
        public static final int tips_mobile_download_auth = 2131886756;
        public static final int tips_network_abnormally = 2131886757;
        public static final int tips_no_automated_keyword = 2131886758;
        public static final int tips_no_complete_course = 2131886759;
        public static final int tips_no_download_album = 2131886760;
        public static final int tips_no_downloading = 2131886761;
        public static final int tips_no_downloading_tracks = 2131886762;
        public static final int tips_no_more_courses = 2131886763;
        public static final int tips_no_ongoing_course = 2131886764;
        public static final int tips_no_paid_album = 2131886765;
        public static final int tips_no_play = 2131886766;
        /**
         * tips_no_search_result at 2131886767 is the last constant before the field without an
         * initializer. The next value, 2131886768, is supplied by the static block.
         */
        public static final int tips_no_search_result = 2131886767;
        /**
         * Declared without an initializer, this blank final gets its only value, 2131886768, in
         * the static block below. That value lies between tips_no_search_result at 2131886767 and
         * tips_no_subs_tracks at 2131886769. Because it is not a constant expression, other
         * classes read it at run time instead of inlining it. The first such read triggers
         * StringIds class initialization. The field also cannot appear as a switch case label or
         * an annotation element value, which the other fields can.
         */
        public static final int tips_no_space_available;
        /**
         * tips_no_subs_tracks at 2131886769 resumes constant initializers directly after the one
         * value set in the static block.
         */
        public static final int tips_no_subs_tracks = 2131886769;
        public static final int tips_no_subscription = 2131886770;

        /**
         * The tips_ entries from here continue consecutively to tips_tryout_complete at
         * 2131886787.
         */
        public static final int tips_no_uploaded_tracks = 2131886771;
        public static final int tips_pay_for_album = 2131886772;
        public static final int tips_payment_failure = 2131886773;
        public static final int tips_payment_loading_error = 2131886774;
        public static final int tips_payment_success = 2131886775;
        public static final int tips_playing_error = 2131886776;
        public static final int tips_playing_error_network = 2131886777;
        public static final int tips_post_answer_error = 2131886778;
        public static final int tips_quit_quiz = 2131886779;
        public static final int tips_quiz_not_support = 2131886780;
        public static final int tips_recharge_instructions = 2131886781;
        public static final int tips_recharge_xi_point_failure = 2131886782;
        public static final int tips_recharge_xi_point_success = 2131886783;
        public static final int tips_restart_app = 2131886784;
        public static final int tips_select_web_browser = 2131886785;
        public static final int tips_sso_auth = 2131886786;
        public static final int tips_tryout_complete = 2131886787;
        /**
         * title_ entries run on from 2131886788 to title_settings at 2131886811. title_test_mode
         * then sits at 2131886813, skipping one value.
         */
        public static final int title_album_payment = 2131886788;
        public static final int title_child_info = 2131886789;
        public static final int title_customer_care = 2131886790;

        public static final int title_download_quality = 2131886791;
        public static final int title_enter_child_name = 2131886792;
        public static final int title_find_password = 2131886793;
        public static final int title_hotfix_test = 2131886794;
        public static final int title_input_child_info = 2131886795;
        public static final int title_learn = 2131886796;
        public static final int title_listen = 2131886797;
        public static final int title_me = 2131886798;
        public static final int title_modify_name = 2131886799;
        public static final int title_modify_sex = 2131886800;
        public static final int title_payment = 2131886801;
        public static final int title_payment_failure = 2131886802;
        public static final int title_payment_instructions = 2131886803;
        public static final int title_payment_success = 2131886804;
        public static final int title_pep_payment_instructions = 2131886805;
        public static final int title_quiz = 2131886806;
        public static final int title_readings_column = 2131886807;
        public static final int title_recharge = 2131886808;
        public static final int title_recommend_courses = 2131886809;
        public static final int title_record = 2131886810;
        public static final int title_settings = 2131886811;
        public static final int title_test_mode = 2131886813;
        public static final int title_vip_purchase = 2131886814;
        /**
         * track_uploading at 2131886825 is 11 above title_vip_purchase at 2131886814.
         */
        public static final int track_uploading = 2131886825;
        public static final int try_pep = 2131886826;
        public static final int try_re_upload = 2131886827;
        /**
         * unsubscribe starts a consecutive run from 2131886848 to upload_success_info at
         * 2131886856. user_confirm then jumps 26 to 2131886882.
         */
        public static final int unsubscribe = 2131886848;
        public static final int unsubscribe_track_fail = 2131886849;
        public static final int unsubscribe_track_success = 2131886850;
        public static final int update_new_version = 2131886851;
        public static final int update_new_version_fail = 2131886852;
        public static final int update_new_version_fail_info = 2131886853;
        public static final int upload_fail = 2131886854;
        public static final int upload_success = 2131886855;
        public static final int upload_success_info = 2131886856;
        public static final int user_confirm = 2131886882;

        /**
         * validity_day at 2131886889 and vip_only at 2131886891 skip 2131886890 between them.
         */
        public static final int validity_day = 2131886889;
        public static final int vip_only = 2131886891;

        public static final int wait_to_upload = 2131886892;
        public static final int wrong_phone_num = 2131886894;
        public static final int xi_point = 2131886895;
        public static final int xi_point_buy = 2131886896;
        /**
         * xi_point_count holds the largest value, 2131886897. That is still 15596750 below
         * Integer.MAX_VALUE, 2147483647, so every identifier here fits a Java int without
         * overflow.
         */
        public static final int xi_point_count = 2131886897;

        static {
            // This is the single assignment tips_no_space_available receives. Java requires a
            // blank static final to be definitely assigned exactly once in a static initializer,
            // so removing this line or adding a second assignment fails to compile. It runs during
            // StringIds initialization. Reads of the constant fields above are inlined by the
            // compiler and do not trigger it.
            tips_no_space_available = 2131886768;
        }
    }
}
