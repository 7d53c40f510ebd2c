/*
 * Holds one public static int per name in a final class that outside code cannot instantiate, read
 * as R$layout.name. The fields are not final, so none is a compile-time constant: none can be a
 * switch case label or an annotation value, and any code may reassign one, with every later reader
 * seeing the new number. Names run in character-code order and values rise down the list, so each
 * is distinct, but steps vary, so no value can be worked out from its neighbour.
 */
package com.example.config;

/** @noinspection ALL*/
public final class R$layout {
    /**
     * The smallest value here; activity_coin_log below is 2131558439, a step of 4, not 1.
     */
    public static int activity_buy_royal_pass = 2131558435;

    public static int activity_coin_log = 2131558439;

    public static int activity_coupon = 2131558441;

    public static int activity_gift_wall = 2131558445;

    /**
     * A step of 15 from activity_gift_wall (2131558445 to 2131558460), while the next entry is
     * only 1 higher.
     */
    public static int activity_live_consume_animate_layout = 2131558460;

    public static int activity_live_game_sud_container = 2131558461;

    public static int activity_pay = 2131558470;

    public static int activity_pay_web = 2131558471;

    public static int activity_royal_pass = 2131558478;

    public static int activity_seven_days_tsak = 2131558480;

    public static int activity_web = 2131558486;

    public static int adapter_add_hobby = 2131558488;

    /**
     * From here to adapter_buy_easy_vip the values run 2131558493 to 2131558500, eight in a row,
     * but such runs are not kept across the list.
     */
    public static int adapter_backpack_item_coupon = 2131558493;

    public static int adapter_backpack_item_discount = 2131558494;

    public static int adapter_backpack_item_extracoins = 2131558495;

    public static int adapter_backpack_item_free = 2131558496;

    public static int adapter_backpack_item_vip = 2131558497;

    public static int adapter_buy_cp_outfit = 2131558498;

    public static int adapter_buy_easy_guard = 2131558499;

    public static int adapter_buy_easy_vip = 2131558500;

    public static int adapter_claim_royal_pass_rewards = 2131558502;

    public static int adapter_dialog_backpack = 2131558505;

    public static int adapter_dialog_signin_new = 2131558506;

    public static int adapter_fans_guide_privilege = 2131558508;

    public static int adapter_game_center_layout = 2131558511;

    public static int adapter_gift_menu_item = 2131558512;

    public static int adapter_item_user_tag = 2131558516;

    public static int adapter_item_user_tag_num = 2131558517;

    public static int adapter_lucky_girl_rank = 2131558523;

    public static int adapter_lucky_winning_record = 2131558524;

    public static int adapter_lucky_winning_record_item = 2131558525;

    public static int adapter_recharge_pack_item = 2131558534;

    public static int adapter_royal_pass = 2131558535;

    public static int adapter_royal_pass_task = 2131558536;

    public static int adapter_seven_days_task = 2131558537;

    public static int adapter_signin_doubt_layout = 2131558538;

    public static int adapter_special_offer_card = 2131558539;

    public static int adapter_tiger_rank = 2131558544;

    public static int adapter_tiger_rules_tips = 2131558545;

    public static int adapter_vip_title = 2131558547;

    /**
     * add_activity (2131558554) sorts after every adapter_ name because "add_" follows "adap" by
     * character code; its value is 7 above adapter_vip_title.
     */
    public static int add_activity = 2131558554;

    public static int add_fragment = 2131558555;

    public static int add_vip_fragment = 2131558556;

    public static int admob_banner = 2131558557;

    public static int apply_party_seat_pop = 2131558560;

    public static int auto_up_down_item = 2131558564;

    public static int banner_custom_viewpager = 2131558566;

    public static int banner_custom_viewpager_backpack = 2131558567;

    public static int blurredview = 2131558569;

    /**
     * buy_coin_pop_new through buy_special_vip_pop take seven consecutive values, 2131558574 to
     * 2131558580.
     */
    public static int buy_coin_pop_new = 2131558574;

    public static int buy_coin_vip_pop = 2131558575;

    public static int buy_coin_vip_pop_new = 2131558576;

    public static int buy_easy_vip_pop = 2131558577;

    public static int buy_guard_girl_pop = 2131558578;

    public static int buy_recharge_pack_pop = 2131558579;

    public static int buy_special_vip_pop = 2131558580;

    public static int chat_more_adapter_features = 2131558584;

    public static int coins_card_popup = 2131558586;

    public static int coins_out_pop = 2131558587;

    public static int coins_substep_claim_item = 2131558588;

    public static int coins_substep_claim_popup = 2131558589;

    public static int collection_coins_layout = 2131558590;

    public static int collection_result_layout = 2131558591;

    public static int common_no_data_layout = 2131558598;

    public static int common_no_network_layout = 2131558599;

    public static int common_one_popup = 2131558600;

    public static int cool_pop = 2131558602;

    public static int coupon_bottom_dialog_layout = 2131558603;

    public static int coupon_dialog_layout = 2131558604;

    /**
     * A step of 21 from coupon_dialog_layout (2131558604 to 2131558625).
     */
    public static int dialog_add_coin_success = 2131558625;

    public static int dialog_assist_girl = 2131558628;

    public static int dialog_backpack = 2131558629;

    public static int dialog_buy_cp_outfit = 2131558630;

    public static int dialog_common_tips_layout = 2131558632;

    public static int dialog_coupon_unused_layout = 2131558634;

    public static int dialog_cp_gift_more = 2131558635;

    public static int dialog_game_center = 2131558636;

    public static int dialog_gift_data_fragment = 2131558637;

    public static int dialog_gift_pan = 2131558638;

    public static int dialog_gift_pan_tab = 2131558639;

    public static int dialog_livebag_fragment = 2131558644;

    public static int dialog_lottery_game = 2131558646;

    public static int dialog_lucky_gift = 2131558647;

    public static int dialog_lucky_gift_confirm_pay = 2131558648;

    public static int dialog_lucky_gift_custom = 2131558649;

    public static int dialog_lucky_gift_receive = 2131558650;

    public static int dialog_lucky_girl_rank = 2131558651;

    public static int dialog_luckybox_result = 2131558652;

    public static int dialog_seven_days_task = 2131558656;

    public static int dialog_sign_in_layout = 2131558657;

    public static int dialog_sign_in_layout_new = 2131558658;

    public static int dialog_tiger_history = 2131558659;

    public static int dialog_tiger_rank = 2131558660;

    public static int dialog_tiger_rules = 2131558661;

    public static int dialog_tiger_rules_new = 2131558662;

    public static int dialog_update_layout = 2131558663;

    public static int discount_card_calling = 2131558665;

    public static int discount_card_waiting = 2131558666;

    public static int empty_control_video = 2131558669;

    /**
     * A step of 18 from empty_control_video (2131558669 to 2131558687).
     */
    public static int footer_layout = 2131558687;

    public static int fragment_buy_cp_outfit = 2131558696;

    public static int fragment_buy_cp_outfit_item = 2131558697;

    public static int fragment_buy_royal_pass = 2131558698;

    public static int fragment_gift_wall = 2131558714;

    public static int fragment_item_back_pack = 2131558726;

    public static int fragment_lucky_gift_rules = 2131558736;

    public static int fragment_lucky_girl_rank_all = 2131558737;

    public static int fragment_lucky_girl_rank_child = 2131558738;

    public static int fragment_lucky_girl_rank_item = 2131558739;

    public static int fragment_lucky_winning_record = 2131558740;

    public static int fragment_pop_buy_easy_vip = 2131558753;

    public static int fragment_pop_coin = 2131558754;

    public static int fragment_pop_vip = 2131558755;

    public static int fragment_rechage_pack_item = 2131558761;

    public static int fragment_recharge_pack_tab = 2131558762;

    public static int fragment_royal_pass_rewards = 2131558767;

    public static int fragment_royal_pass_task = 2131558768;

    public static int fragment_seven_days_task = 2131558769;

    public static int fragment_tiger = 2131558784;

    public static int fragment_tiger_rank = 2131558785;

    public static int fragment_tiger_rules_one = 2131558786;

    public static int fragment_tiger_rules_two = 2131558787;

    public static int fragment_wallet = 2131558790;

    /**
     * fragment_web is 10 above fragment_wallet (2131558790 to 2131558800), although the two names
     * sit side by side.
     */
    public static int fragment_web = 2131558800;

    public static int free_times_finish_pop = 2131558805;

    public static int gift_invite_view = 2131558811;

    public static int girl_under18_popup = 2131558817;

    public static int girl_unite_no_button_popup = 2131558818;

    public static int girl_unite_popup = 2131558819;

    public static int intimacy_current_level_pop = 2131558824;

    public static int intimacy_level_upgrade_pop = 2131558825;

    public static int invited_party_pop = 2131558826;

    public static int item_area_list_layout = 2131558832;

    public static int item_audience = 2131558837;

    public static int item_banner_child = 2131558840;

    public static int item_banner_child_backpack = 2131558841;

    public static int item_banner_child_square = 2131558842;

    public static int item_banner_child_videocall = 2131558843;

    public static int item_coin = 2131558851;

    public static int item_coin_log = 2131558852;

    public static int item_coin_pop = 2131558853;

    public static int item_coin_pop_item = 2131558854;

    public static int item_coin_selection = 2131558855;

    public static int item_coin_small = 2131558856;

    public static int item_comment_group = 2131558857;

    public static int item_comment_item = 2131558858;

    public static int item_coupon_dialog_layout = 2131558860;

    public static int item_coupon_layout = 2131558861;

    public static int item_dialog_aiphoto_applicable_girls = 2131558862;

    public static int item_dialog_sign_in_layout = 2131558863;

    public static int item_follow_tip_view = 2131558866;

    public static int item_game = 2131558867;

    public static int item_gift_chat = 2131558869;

    public static int item_gift_chat_live = 2131558870;

    public static int item_gift_chat_live2 = 2131558871;

    public static int item_gift_invite_view = 2131558873;

    public static int item_gift_pk = 2131558874;

    public static int item_gift_wall = 2131558875;

    public static int item_gift_wall_cp = 2131558876;

    public static int item_guard_tip_view = 2131558879;

    public static int item_head = 2131558880;

    public static int item_intimacy_level = 2131558886;

    public static int item_intimacy_privilege = 2131558887;

    public static int item_join = 2131558890;

    /**
     * item_land_ad (2131558891) and land_ad (2131558974) are separate fields with separate values;
     * the prefix alone tells them apart.
     */
    public static int item_land_ad = 2131558891;

    public static int item_level_dot = 2131558894;

    public static int item_livebag_card = 2131558901;

    public static int item_loadmore = 2131558905;

    public static int item_lucky_gift_record = 2131558909;

    public static int item_lucky_gift_record_detail = 2131558910;

    public static int item_lucky_gift_rule = 2131558911;

    public static int item_party_gift_send_to = 2131558926;

    public static int item_pay_list = 2131558927;

    public static int item_privilege_love = 2131558932;

    public static int item_rank_top = 2131558936;

    public static int item_royal_pass_rewards = 2131558947;

    public static int item_royal_pass_rewards1 = 2131558948;

    public static int item_send_gift_view = 2131558949;

    public static int item_show_make_video_call = 2131558950;

    public static int item_sign_in_progress_layout = 2131558951;

    public static int item_text_only = 2131558961;

    public static int item_tiger_history = 2131558962;

    public static int item_tiger_pic = 2131558963;

    public static int item_tiger_rank = 2131558964;

    public static int item_title_audience = 2131558966;

    public static int item_whatsapp_country_code = 2131558973;

    public static int land_ad = 2131558974;

    public static int land_mopub_ad = 2131558975;

    public static int layout_add_fragment_buttom = 2131558976;

    public static int layout_add_vip_fragment_buttom = 2131558977;

    public static int layout_all_station_notification = 2131558978;

    public static int layout_avatar_frame = 2131558980;

    public static int layout_back_pack_empty = 2131558981;

    public static int layout_cp_nickname = 2131558986;

    public static int layout_exclusive_content = 2131558988;

    public static int layout_gift_anim = 2131558990;

    public static int layout_item_lucky_gifts_receive = 2131558991;

    public static int layout_item_lucky_gifts_show = 2131558992;

    public static int layout_lucky_box_anim = 2131558995;

    public static int layout_notification_invite_game = 2131558999;

    public static int layout_royal_pass_rewards = 2131559001;

    public static int layout_royal_pass_task_item = 2131559002;

    public static int layout_seven_days_task_item = 2131559003;

    public static int layout_special_offer = 2131559004;

    public static int layout_unlock_vip_tips = 2131559005;

    public static int layout_vip_buy_add = 2131559007;

    public static int left_tip_bar = 2131559008;

    public static int limit_offer_pop = 2131559010;

    public static int limit_offer_pop_one = 2131559011;

    public static int limit_offer_pop_two = 2131559012;

    public static int live_profile_item_video = 2131559016;

    public static int low_price_guide_pop = 2131559027;

    /**
     * The largest step in this list: 70, from low_price_guide_pop at 2131559027 to 2131559097.
     */
    public static int move_to_block_confirm = 2131559097;

    public static int native_ad_fan_list_item = 2131559127;

    public static int native_ad_list_item = 2131559128;

    public static int no_load_video_layout_cover = 2131559130;

    public static int notification_layout_can_call_girl = 2131559135;

    public static int pay_cancel_pop = 2131559155;

    public static int pay_fail_pop = 2131559156;

    public static int paypal_popu_success = 2131559157;

    public static int play_chat_item_ask_assist = 2131559167;

    public static int play_chat_item_assist = 2131559168;

    /**
     * pop_add_coins through pop_item_coins_out hold twenty consecutive values, 2131559174 to
     * 2131559193.
     */
    public static int pop_add_coins = 2131559174;

    public static int pop_buy_coins_success_item = 2131559175;

    public static int pop_buy_coins_success_item1 = 2131559176;

    public static int pop_buy_coins_success_layout = 2131559177;

    public static int pop_buy_royal_pass_tips = 2131559178;

    public static int pop_chat_call_tips_layout = 2131559179;

    public static int pop_civilized_behavior_reminder = 2131559180;

    public static int pop_claim_royal_pass_rewards = 2131559181;

    public static int pop_coins_per_unlock = 2131559182;

    public static int pop_common_reward = 2131559183;

    public static int pop_couple_space_locked = 2131559184;

    public static int pop_edit_couple_nickname = 2131559185;

    public static int pop_fans_group_chats_setting = 2131559186;

    public static int pop_fans_guide_layout = 2131559187;

    public static int pop_fans_guide_one_layout = 2131559188;

    public static int pop_free_match_rating = 2131559189;

    public static int pop_get_outfit = 2131559190;

    public static int pop_gift_hint = 2131559191;

    public static int pop_half_screen_web = 2131559192;

    public static int pop_item_coins_out = 2131559193;

    /**
     * The run above breaks here with a step of 4 (2131559193 to 2131559197).
     */
    public static int pop_last_week_pk_wins_layout = 2131559197;

    public static int pop_live_room_pk_call_tips_layout = 2131559198;

    public static int pop_medal_rule_layout = 2131559199;

    public static int pop_menu_layput = 2131559200;

    public static int pop_message_recharge = 2131559201;

    public static int pop_outfit_explanation = 2131559202;

    public static int pop_pay_select = 2131559203;

    public static int pop_permission = 2131559204;

    public static int pop_pk_wins_no_rewards_layout = 2131559205;

    public static int pop_pk_wins_rewards_layout = 2131559206;

    public static int pop_pk_wins_top_lottery_layout = 2131559207;

    public static int pop_regression_layout = 2131559208;

    public static int pop_sign_in_success = 2131559209;

    public static int pop_square_hint = 2131559210;

    public static int pop_svip = 2131559211;

    public static int pop_swipe_match_result = 2131559212;

    public static int pop_task_receive_successful = 2131559213;

    public static int pop_threesome_switch_more = 2131559214;

    public static int pop_tiger_game = 2131559215;

    public static int pop_tiger_tip = 2131559216;

    public static int pop_time_picker = 2131559217;

    public static int pop_tip_task_complete = 2131559218;

    public static int pop_transfer_account_input_layout = 2131559219;

    public static int pop_transfer_account_layout = 2131559220;

    public static int pop_transparent_web = 2131559221;

    public static int pop_unlock_pass_tips = 2131559222;

    public static int pop_urge_updates_fans_content = 2131559223;

    public static int pop_whats_app_buy = 2131559224;

    public static int popu_buy_tip = 2131559225;

    public static int popu_call_recharge_bottom = 2131559226;

    public static int popu_coin_question = 2131559228;

    public static int popu_coins_run_out = 2131559229;

    public static int popu_deduction_coins_tips = 2131559230;

    /**
     * A step of 5 from popu_deduction_coins_tips (2131559230 to 2131559235).
     */
    public static int popu_fake_video_node_popup = 2131559235;

    public static int popu_live_game_pan = 2131559238;

    public static int popu_login_hint = 2131559241;

    public static int popu_profile_clocking = 2131559246;

    public static int popu_recharge_recommendation = 2131559248;

    public static int popu_recommend_sharing = 2131559249;

    public static int popu_recommend_sharing_one = 2131559250;

    public static int popu_report = 2131559251;

    public static int popu_report_join_live = 2131559252;

    public static int popu_send_failed = 2131559253;

    public static int popu_seven_days_task_start = 2131559254;

    public static int popu_show_ad_request_author = 2131559255;

    public static int popu_show_make_video_call = 2131559256;

    public static int popu_show_task_completed = 2131559258;

    public static int popu_show_winning_notification = 2131559259;

    public static int popu_square_layout = 2131559260;

    public static int popu_success = 2131559262;

    public static int popu_unite_two = 2131559263;

    public static int popu_unite_two_white_left_red = 2131559264;

    public static int popu_unite_two_with_close = 2131559265;

    /**
     * Underscore sorts before lowercase letters, so popup_notification_layout and
     * popup_stop_live_layout come before popupwindow, whose value 2131559270 is still the highest
     * of the three.
     */
    public static int popup_notification_layout = 2131559268;

    public static int popup_stop_live_layout = 2131559269;

    public static int popupwindow = 2131559270;

    public static int pull_loadmore_footer_layout = 2131559275;

    public static int pull_loadmore_layout = 2131559276;

    public static int pull_loadmore_vp2_layout = 2131559277;

    public static int rank_rules_popup_layout = 2131559286;

    public static int rate_pop = 2131559287;

    public static int recharge_coin_layout = 2131559288;

    public static int recharge_coin_new_layout = 2131559289;

    public static int request_permission_layout = 2131559295;

    public static int sayhello_msg_reply = 2131559296;

    public static int sayhello_msg_reply_v2 = 2131559297;

    public static int signin_doubt_layout = 2131559306;

    public static int splash_ad_om = 2131559307;

    public static int stock_gifts_popup = 2131559311;

    public static int strategy_msg_reply = 2131559312;

    /**
     * A step of 19 from strategy_msg_reply (2131559312 to 2131559331).
     */
    public static int user_profile_add = 2131559331;

    public static int user_profile_item_video = 2131559332;

    public static int video_layout_cover = 2131559336;

    public static int video_layout_cover_full = 2131559337;

    public static int view_loading_dialog = 2131559345;

    public static int whatsapp_input_pop_layout = 2131559346;

    /**
     * The largest value here; the list spans 2131559347 minus 2131558435, a range of 912.
     */
    public static int wheel_picker_date = 2131559347;

    /**
     * Private and empty, so no outside code can create an instance.
     */
    private R$layout() {
    }

}
