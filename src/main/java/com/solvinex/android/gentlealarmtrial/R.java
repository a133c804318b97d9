package com.solvinex.android.gentlealarmtrial;

public final class R {
    public static final class anim {
        public static final int cancel_next=0x7f040000;
        public static final int linear=0x7f040001;
        public static final int shake=0x7f040002;
    }
    public static final class array {
        public static final int debugchoice=0x7f0b0010;
        public static final int debugchoice_values=0x7f0b0011;
        public static final int font=0x7f0b0004;
        public static final int font_values=0x7f0b000f;
        public static final int locale=0x7f0b0005;
        public static final int locale_values=0x7f0b0006;
        public static final int puzzle_dots_path=0x7f0b000a;
        public static final int puzzle_dots_speed=0x7f0b0003;
        public static final int puzzle_dots_speed_values=0x7f0b0009;
        public static final int puzzle_math_cnt=0x7f0b000d;
        public static final int puzzle_math_difficulty=0x7f0b000b;
        public static final int puzzle_math_difficulty_values=0x7f0b000c;
        public static final int puzzle_math_time=0x7f0b000e;
        public static final int snooze_captcha=0x7f0b0002;
        public static final int snooze_captcha_values=0x7f0b0008;
        public static final int snooze_max=0x7f0b0001;
        public static final int snooze_max_values=0x7f0b0007;
        public static final int sounds=0x7f0b0000;
    }
    public static final class attr {
        public static final int adSize=0x7f010000;
        public static final int adSizes=0x7f010001;
        public static final int adUnitId=0x7f010002;
        public static final int imageAspectRatioAdjust=0x7f010003;
        public static final int imageAspectRatio=0x7f010004;
        public static final int circleCrop=0x7f010005;
        public static final int mapType=0x7f010006;
        public static final int cameraBearing=0x7f010007;
        public static final int cameraTargetLat=0x7f010008;
        public static final int cameraTargetLng=0x7f010009;
        public static final int cameraTilt=0x7f01000a;
        public static final int cameraZoom=0x7f01000b;
        public static final int liteMode=0x7f01000c;
        public static final int uiCompass=0x7f01000d;
        public static final int uiRotateGestures=0x7f01000e;
        public static final int uiScrollGestures=0x7f01000f;
        public static final int uiTiltGestures=0x7f010010;
        public static final int uiZoomControls=0x7f010011;
        public static final int uiZoomGestures=0x7f010012;
        public static final int useViewLifecycle=0x7f010013;
        public static final int zOrderOnTop=0x7f010014;
        public static final int uiMapToolbar=0x7f010015;
        public static final int appTheme=0x7f010016;
        public static final int environment=0x7f010017;
        public static final int fragmentStyle=0x7f010018;
        public static final int fragmentMode=0x7f010019;
        public static final int buyButtonHeight=0x7f01001a;
        public static final int buyButtonWidth=0x7f01001b;
        public static final int buyButtonText=0x7f01001c;
        public static final int buyButtonAppearance=0x7f01001d;
        public static final int maskedWalletDetailsTextAppearance=0x7f01001e;
        public static final int maskedWalletDetailsHeaderTextAppearance=0x7f01001f;
        public static final int maskedWalletDetailsBackground=0x7f010020;
        public static final int maskedWalletDetailsButtonTextAppearance=0x7f010021;
        public static final int maskedWalletDetailsButtonBackground=0x7f010022;
        public static final int maskedWalletDetailsLogoTextColor=0x7f010023;
        public static final int maskedWalletDetailsLogoImageType=0x7f010024;
        public static final int startYear=0x7f010025;
        public static final int endYear=0x7f010026;
        public static final int spinnersShown=0x7f010027;
        public static final int calendarViewShown=0x7f010028;
        public static final int minDate=0x7f010029;
        public static final int maxDate=0x7f01002a;
    }
    public static final class color {
        public static final int ampm=0x7f090022;
        public static final int artists=0x7f090029;
        public static final int background=0x7f090023;
        public static final int black=0x7f090026;
        public static final int color1=0x7f090017;
        public static final int color2=0x7f090018;
        public static final int color3=0x7f090019;
        public static final int color4=0x7f09001a;
        public static final int common_action_bar_splitter=0x7f090009;
        public static final int common_signin_btn_dark_text_default=0x7f090000;
        public static final int common_signin_btn_dark_text_disabled=0x7f090002;
        public static final int common_signin_btn_dark_text_focused=0x7f090003;
        public static final int common_signin_btn_dark_text_pressed=0x7f090001;
        public static final int common_signin_btn_default_background=0x7f090008;
        public static final int common_signin_btn_light_text_default=0x7f090004;
        public static final int common_signin_btn_light_text_disabled=0x7f090006;
        public static final int common_signin_btn_light_text_focused=0x7f090007;
        public static final int common_signin_btn_light_text_pressed=0x7f090005;
        public static final int common_signin_btn_text_dark=0x7f090032;
        public static final int common_signin_btn_text_light=0x7f090033;
        public static final int date=0x7f090020;
        public static final int default_display=0x7f090025;
        public static final int dialogTitleError=0x7f09002b;
        public static final int dialogTitleInfo=0x7f09002a;
        public static final int green=0x7f09001c;
        public static final int h1=0x7f09001d;
        public static final int h2=0x7f09001e;
        public static final int h3=0x7f09001f;
        public static final int night_display=0x7f090024;
        public static final int normal1=0x7f09002c;
        public static final int normal2=0x7f09002d;
        public static final int normal_stroke=0x7f09002e;
        public static final int pressed1=0x7f09002f;
        public static final int pressed2=0x7f090030;
        public static final int pressed_stroke=0x7f090031;
        public static final int red=0x7f09001b;
        public static final int spinner=0x7f090028;
        public static final int time=0x7f090021;
        public static final int wallet_bright_foreground_disabled_holo_light=0x7f09000f;
        public static final int wallet_bright_foreground_holo_dark=0x7f09000a;
        public static final int wallet_bright_foreground_holo_light=0x7f090010;
        public static final int wallet_dim_foreground_disabled_holo_dark=0x7f09000c;
        public static final int wallet_dim_foreground_holo_dark=0x7f09000b;
        public static final int wallet_dim_foreground_inverse_disabled_holo_dark=0x7f09000e;
        public static final int wallet_dim_foreground_inverse_holo_dark=0x7f09000d;
        public static final int wallet_highlighted_text_holo_dark=0x7f090014;
        public static final int wallet_highlighted_text_holo_light=0x7f090013;
        public static final int wallet_hint_foreground_holo_dark=0x7f090012;
        public static final int wallet_hint_foreground_holo_light=0x7f090011;
        public static final int wallet_holo_blue_light=0x7f090015;
        public static final int wallet_link_text_light=0x7f090016;
        public static final int wallet_primary_text_holo_light=0x7f090034;
        public static final int wallet_secondary_text_holo_dark=0x7f090035;
        public static final int white=0x7f090027;
    }
    public static final class drawable {
        public static final int accept=0x7f020000;
        public static final int alarm_list_active=0x7f020001;
        public static final int alarm_list_next=0x7f020002;
        public static final int btn_black=0x7f020003;
        public static final int btn_blue=0x7f020004;
        public static final int btn_default_blue=0x7f020005;
        public static final int btn_default_gray=0x7f020006;
        public static final int btn_default_pressed=0x7f020007;
        public static final int btn_default_red=0x7f020008;
        public static final int btn_default_selected=0x7f020009;
        public static final int btn_gray=0x7f02000a;
        public static final int btn_halo=0x7f02000b;
        public static final int btn_info=0x7f02000c;
        public static final int btn_menu_left=0x7f02000d;
        public static final int btn_menu_left_normal=0x7f02000e;
        public static final int btn_menu_left_pressed=0x7f02000f;
        public static final int btn_menu_left_selected=0x7f020010;
        public static final int btn_menu_middle=0x7f020011;
        public static final int btn_menu_middle_normal=0x7f020012;
        public static final int btn_menu_middle_pressed=0x7f020013;
        public static final int btn_menu_middle_selected=0x7f020014;
        public static final int btn_menu_right=0x7f020015;
        public static final int btn_menu_right_normal=0x7f020016;
        public static final int btn_menu_right_pressed=0x7f020017;
        public static final int btn_menu_right_selected=0x7f020018;
        public static final int btn_nightdisplay=0x7f020019;
        public static final int btn_normal=0x7f02001a;
        public static final int btn_puzzle_dot=0x7f02001b;
        public static final int btn_puzzle_math=0x7f02001c;
        public static final int btn_red=0x7f02001d;
        public static final int btn_screen_off=0x7f02001e;
        public static final int btn_screen_on=0x7f02001f;
        public static final int cancel=0x7f020020;
        public static final int color_picker=0x7f020021;
        public static final int common_full_open_on_phone=0x7f020022;
        public static final int common_ic_googleplayservices=0x7f020023;
        public static final int common_signin_btn_icon_dark=0x7f020024;
        public static final int common_signin_btn_icon_disabled_dark=0x7f020025;
        public static final int common_signin_btn_icon_disabled_focus_dark=0x7f020026;
        public static final int common_signin_btn_icon_disabled_focus_light=0x7f020027;
        public static final int common_signin_btn_icon_disabled_light=0x7f020028;
        public static final int common_signin_btn_icon_focus_dark=0x7f020029;
        public static final int common_signin_btn_icon_focus_light=0x7f02002a;
        public static final int common_signin_btn_icon_light=0x7f02002b;
        public static final int common_signin_btn_icon_normal_dark=0x7f02002c;
        public static final int common_signin_btn_icon_normal_light=0x7f02002d;
        public static final int common_signin_btn_icon_pressed_dark=0x7f02002e;
        public static final int common_signin_btn_icon_pressed_light=0x7f02002f;
        public static final int common_signin_btn_text_dark=0x7f020030;
        public static final int common_signin_btn_text_disabled_dark=0x7f020031;
        public static final int common_signin_btn_text_disabled_focus_dark=0x7f020032;
        public static final int common_signin_btn_text_disabled_focus_light=0x7f020033;
        public static final int common_signin_btn_text_disabled_light=0x7f020034;
        public static final int common_signin_btn_text_focus_dark=0x7f020035;
        public static final int common_signin_btn_text_focus_light=0x7f020036;
        public static final int common_signin_btn_text_light=0x7f020037;
        public static final int common_signin_btn_text_normal_dark=0x7f020038;
        public static final int common_signin_btn_text_normal_light=0x7f020039;
        public static final int common_signin_btn_text_pressed_dark=0x7f02003a;
        public static final int common_signin_btn_text_pressed_light=0x7f02003b;
        public static final int dialog_divider_horizontal_dark=0x7f02003c;
        public static final int digit=0x7f02003d;
        public static final int digit_selected=0x7f02003e;
        public static final int dot_correct=0x7f02003f;
        public static final int dot_off=0x7f020040;
        public static final int dot_on=0x7f020041;
        public static final int dot_wrong=0x7f020042;
        public static final int expander_ic_maximized=0x7f020043;
        public static final int expander_ic_minimized=0x7f020044;
        public static final int fade_in=0x7f020045;
        public static final int file_audio=0x7f020046;
        public static final int file_folder=0x7f020047;
        public static final int group_background=0x7f020048;
        public static final int ic_back=0x7f020049;
        public static final int ic_background=0x7f02004a;
        public static final int ic_brightness=0x7f02004b;
        public static final int ic_color=0x7f02004c;
        public static final int ic_date=0x7f02004d;
        public static final int ic_flashlight=0x7f02004e;
        public static final int ic_font=0x7f02004f;
        public static final int ic_fontsize=0x7f020050;
        public static final int ic_launcher=0x7f020051;
        public static final int ic_list=0x7f020052;
        public static final int ic_list_duration=0x7f020053;
        public static final int ic_list_early_alarm=0x7f020054;
        public static final int ic_list_fade_in=0x7f020055;
        public static final int ic_list_safe_alarm=0x7f020056;
        public static final int ic_list_snooze=0x7f020057;
        public static final int ic_list_volume=0x7f020058;
        public static final int ic_lock_airplane_mode=0x7f020059;
        public static final int ic_lock_silent_mode=0x7f02005a;
        public static final int ic_lock_silent_mode_vibrate=0x7f02005b;
        public static final int ic_menu_add=0x7f02005c;
        public static final int ic_menu_agenda=0x7f02005d;
        public static final int ic_menu_close_clear_cancel=0x7f02005e;
        public static final int ic_menu_forward=0x7f02005f;
        public static final int ic_menu_help=0x7f020060;
        public static final int ic_menu_home=0x7f020061;
        public static final int ic_menu_info_details=0x7f020062;
        public static final int ic_menu_login=0x7f020063;
        public static final int ic_menu_manage=0x7f020064;
        public static final int ic_menu_music=0x7f020065;
        public static final int ic_menu_my_calendar=0x7f020066;
        public static final int ic_menu_preferences=0x7f020067;
        public static final int ic_orientation=0x7f020068;
        public static final int ic_plusone_medium_off_client=0x7f020069;
        public static final int ic_plusone_small_off_client=0x7f02006a;
        public static final int ic_plusone_standard_off_client=0x7f02006b;
        public static final int ic_plusone_tall_off_client=0x7f02006c;
        public static final int ic_radioline_error=0x7f02006d;
        public static final int ic_radioline_play=0x7f02006e;
        public static final int ic_time=0x7f02006f;
        public static final int ic_volume=0x7f020070;
        public static final int menu_dots=0x7f020071;
        public static final int moon=0x7f020072;
        public static final int panel_background_blue=0x7f020073;
        public static final int panel_background_red=0x7f020074;
        public static final int power_off=0x7f020075;
        public static final int power_on=0x7f020076;
        public static final int powered_by_google_dark=0x7f020077;
        public static final int powered_by_google_light=0x7f020078;
        public static final int rl_icon_text_w=0x7f020079;
        public static final int rl_icon_w=0x7f02007a;
        public static final int scr_transparency=0x7f02007b;
        public static final int sleepnow=0x7f02007c;
        public static final int snd_0=0x7f02007d;
        public static final int snd_1=0x7f02007e;
        public static final int snd_10=0x7f02007f;
        public static final int snd_11=0x7f020080;
        public static final int snd_2=0x7f020081;
        public static final int snd_3=0x7f020082;
        public static final int snd_4=0x7f020083;
        public static final int snd_5=0x7f020084;
        public static final int snd_6=0x7f020085;
        public static final int snd_7=0x7f020086;
        public static final int snd_8=0x7f020087;
        public static final int snd_9=0x7f020088;
        public static final int stat_notify=0x7f020089;
        public static final int stat_notify_color=0x7f02008a;
        public static final int stat_notify_error=0x7f02008b;
        public static final int stat_notify_more=0x7f02008c;
        public static final int stat_notify_ringing=0x7f02008d;
        public static final int stat_sys_battery=0x7f02008e;
        public static final int stat_sys_battery_0=0x7f02008f;
        public static final int stat_sys_battery_100=0x7f020090;
        public static final int stat_sys_battery_15=0x7f020091;
        public static final int stat_sys_battery_28=0x7f020092;
        public static final int stat_sys_battery_43=0x7f020093;
        public static final int stat_sys_battery_57=0x7f020094;
        public static final int stat_sys_battery_71=0x7f020095;
        public static final int stat_sys_battery_85=0x7f020096;
        public static final int stat_sys_battery_charge=0x7f020097;
        public static final int stat_sys_battery_charge_anim0=0x7f020098;
        public static final int stat_sys_battery_charge_anim100=0x7f020099;
        public static final int stat_sys_battery_charge_anim15=0x7f02009a;
        public static final int stat_sys_battery_charge_anim28=0x7f02009b;
        public static final int stat_sys_battery_charge_anim43=0x7f02009c;
        public static final int stat_sys_battery_charge_anim57=0x7f02009d;
        public static final int stat_sys_battery_charge_anim71=0x7f02009e;
        public static final int stat_sys_battery_charge_anim85=0x7f02009f;
        public static final int stat_sys_download=0x7f0200a0;
        public static final int stat_sys_download_anim0=0x7f0200a1;
        public static final int stat_sys_download_anim1=0x7f0200a2;
        public static final int stat_sys_download_anim2=0x7f0200a3;
        public static final int stat_sys_download_anim3=0x7f0200a4;
        public static final int stat_sys_download_anim4=0x7f0200a5;
        public static final int stat_sys_download_anim5=0x7f0200a6;
        public static final int time_picker_minus=0x7f0200a7;
        public static final int time_picker_plus=0x7f0200a8;
        public static final int toast_frame=0x7f0200a9;
        public static final int wheel_bg=0x7f0200aa;
        public static final int wheel_val=0x7f0200ab;
        public static final int widget_bg=0x7f0200ac;
    }
    public static final class id {
        public static final int about=0x7f0d0075;
        public static final int activity_ind=0x7f0d011d;
        public static final int adTimeout=0x7f0d0155;
        public static final int adView=0x7f0d00d9;
        public static final int adjust_height=0x7f0d0000;
        public static final int adjust_width=0x7f0d0001;
        public static final int alarmGraphic=0x7f0d001d;
        public static final int album=0x7f0d00c0;
        public static final int alertAlarmName=0x7f0d001f;
        public static final int alertInfo=0x7f0d0021;
        public static final int alertMedia1=0x7f0d0027;
        public static final int alertMedia2=0x7f0d0028;
        public static final int alertMediaInfo=0x7f0d0026;
        public static final int alertMsg=0x7f0d0020;
        public static final int alertRadioline=0x7f0d0023;
        public static final int alertRadiolineConnecting=0x7f0d0024;
        public static final int alertRadiolineInfo=0x7f0d0022;
        public static final int alertRadiolineStation=0x7f0d0025;
        public static final int am=0x7f0d0035;
        public static final int amLED=0x7f0d0032;
        public static final int amazon=0x7f0d0074;
        public static final int androidmarket=0x7f0d0072;
        public static final int artist=0x7f0d00c1;
        public static final int background_btn=0x7f0d0160;
        public static final int background_col=0x7f0d0161;
        public static final int battery=0x7f0d0151;
        public static final int bg=0x7f0d0017;
        public static final int book_now=0x7f0d0010;
        public static final int bottomRowIcons=0x7f0d0147;
        public static final int brightness=0x7f0d00dc;
        public static final int btn=0x7f0d01b3;
        public static final int btn0=0x7f0d0158;
        public static final int btn00=0x7f0d01a4;
        public static final int btn1=0x7f0d007e;
        public static final int btn15=0x7f0d01a5;
        public static final int btn2=0x7f0d0084;
        public static final int btn3=0x7f0d008a;
        public static final int btn30=0x7f0d01a6;
        public static final int btn4=0x7f0d0090;
        public static final int btn45=0x7f0d01a9;
        public static final int btn5=0x7f0d019a;
        public static final int btn6=0x7f0d019b;
        public static final int btn7=0x7f0d019d;
        public static final int btn8=0x7f0d019e;
        public static final int btn9=0x7f0d019f;
        public static final int btnAm=0x7f0d01a1;
        public static final int btnDec=0x7f0d01a7;
        public static final int btnInc=0x7f0d01a8;
        public static final int btnMax=0x7f0d01b1;
        public static final int btnMin=0x7f0d01ac;
        public static final int btnMode=0x7f0d0198;
        public static final int btnOk=0x7f0d01a3;
        public static final int btnPm=0x7f0d01a2;
        public static final int btn_1=0x7f0d00f5;
        public static final int btn_2=0x7f0d00f6;
        public static final int btn_3=0x7f0d00f7;
        public static final int btn_4=0x7f0d00f8;
        public static final int btn_5=0x7f0d00f9;
        public static final int btn_6=0x7f0d00fa;
        public static final int btn_close=0x7f0d00d8;
        public static final int btn_home=0x7f0d00d6;
        public static final int btn_next=0x7f0d00d7;
        public static final int btn_ok=0x7f0d0056;
        public static final int btn_screen_mode=0x7f0d0138;
        public static final int btn_try=0x7f0d0097;
        public static final int btn_vol=0x7f0d00cb;
        public static final int buttonCancel=0x7f0d0119;
        public static final int buttonConfirm=0x7f0d0118;
        public static final int buttonLayer=0x7f0d002b;
        public static final int buttonLeft=0x7f0d0091;
        public static final int buttonRight=0x7f0d0093;
        public static final int buttonSpacer=0x7f0d0092;
        public static final int buyButton=0x7f0d000c;
        public static final int buy_now=0x7f0d0011;
        public static final int buy_with_google=0x7f0d0012;
        public static final int calendar_view=0x7f0d0041;
        public static final int chk_altLooping=0x7f0d00b7;
        public static final int classic=0x7f0d0014;
        public static final int clock=0x7f0d001c;
        public static final int cntTracks=0x7f0d0122;
        public static final int collection=0x7f0d00c4;
        public static final int color=0x7f0d00cf;
        public static final int custom=0x7f0d0052;
        public static final int custom_example=0x7f0d0054;
        public static final int darkscreen=0x7f0d0142;
        public static final int date=0x7f0d0037;
        public static final int datePicker=0x7f0d0039;
        public static final int dateToday=0x7f0d0108;
        public static final int dateTomorrow=0x7f0d0109;
        public static final int day=0x7f0d003f;
        public static final int defaultSound=0x7f0d00be;
        public static final int dismiss=0x7f0d0139;
        public static final int dismissLarge=0x7f0d002c;
        public static final int dismissSmall=0x7f0d001b;
        public static final int docking_only=0x7f0d0098;
        public static final int donate_with_google=0x7f0d0013;
        public static final int done=0x7f0d00b4;
        public static final int duration=0x7f0d0123;
        public static final int eaDuration=0x7f0d0130;
        public static final int eaFadeIn=0x7f0d012f;
        public static final int eaFadeInHelp=0x7f0d017b;
        public static final int eaLight=0x7f0d017d;
        public static final int eaLightFade=0x7f0d0180;
        public static final int eaLightFadeHelp=0x7f0d017f;
        public static final int eaLightHelp=0x7f0d017c;
        public static final int eaShuffle=0x7f0d0178;
        public static final int eaSound=0x7f0d0176;
        public static final int eaSoundHelp=0x7f0d0175;
        public static final int eaTts=0x7f0d0182;
        public static final int eaTtsHelp=0x7f0d0181;
        public static final int eaVolume=0x7f0d012e;
        public static final int eaVolumeHelp=0x7f0d0179;
        public static final int eaVolumeLabel=0x7f0d017a;
        public static final int earlyAlarm=0x7f0d012d;
        public static final int earlyAlarmGroup=0x7f0d0172;
        public static final int earlyAlarmHelp=0x7f0d0171;
        public static final int earlyAlarmTime=0x7f0d0174;
        public static final int earlyAlarmTimeHelp=0x7f0d0173;
        public static final int editProfile=0x7f0d0103;
        public static final int edit_interval=0x7f0d010d;
        public static final int email=0x7f0d0043;
        public static final int enable=0x7f0d00cd;
        public static final int enableInProfile=0x7f0d00cc;
        public static final int enabled=0x7f0d0121;
        public static final int enabledGroup=0x7f0d0120;
        public static final int equation=0x7f0d0157;
        public static final int expander1=0x7f0d007a;
        public static final int expander2=0x7f0d0080;
        public static final int expander3=0x7f0d0086;
        public static final int expander4=0x7f0d008c;
        public static final int fadeIn=0x7f0d0131;
        public static final int fadeInHelp=0x7f0d015f;
        public static final int filter_bg=0x7f0d0018;
        public static final int filter_fg=0x7f0d0019;
        public static final int flightmode=0x7f0d0152;
        public static final int folder=0x7f0d00bf;
        public static final int font0=0x7f0d0057;
        public static final int font1=0x7f0d005a;
        public static final int font2=0x7f0d005d;
        public static final int font3=0x7f0d0060;
        public static final int font4=0x7f0d0063;
        public static final int format=0x7f0d0053;
        public static final int forum=0x7f0d006e;
        public static final int gallery=0x7f0d00b6;
        public static final int genre=0x7f0d00c2;
        public static final int grayscale=0x7f0d0015;
        public static final int group1=0x7f0d0079;
        public static final int group2=0x7f0d007f;
        public static final int group3=0x7f0d0085;
        public static final int group4=0x7f0d008b;
        public static final int group_amazon=0x7f0d0073;
        public static final int group_androidmarket=0x7f0d0071;
        public static final int group_forum=0x7f0d006d;
        public static final int group_paypal=0x7f0d006f;
        public static final int group_sendLog=0x7f0d006a;
        public static final int group_update=0x7f0d0066;
        public static final int group_update_widget=0x7f0d0068;
        public static final int group_vibration=0x7f0d00b8;
        public static final int group_vol=0x7f0d00c9;
        public static final int group_wallpaper_transparency=0x7f0d00d1;
        public static final int h=0x7f0d0048;
        public static final int help=0x7f0d0124;
        public static final int holo_dark=0x7f0d0007;
        public static final int holo_light=0x7f0d0008;
        public static final int hybrid=0x7f0d0003;
        public static final int ic_list_duration=0x7f0d012c;
        public static final int ic_list_early_alarm=0x7f0d0129;
        public static final int ic_list_fade_in=0x7f0d012b;
        public static final int ic_list_volume=0x7f0d012a;
        public static final int icon=0x7f0d00a7;
        public static final int icon0=0x7f0d014a;
        public static final int icon1=0x7f0d014b;
        public static final int icon2=0x7f0d014c;
        public static final int iconBack=0x7f0d0148;
        public static final int iconCustomization=0x7f0d0145;
        public static final int iconFlashlight=0x7f0d0146;
        public static final int iconGroup=0x7f0d00a6;
        public static final int iconHome=0x7f0d0149;
        public static final int iconSettings=0x7f0d0144;
        public static final int icon_0=0x7f0d00a8;
        public static final int icon_1=0x7f0d00aa;
        public static final int image1=0x7f0d007c;
        public static final int image2=0x7f0d0082;
        public static final int image3=0x7f0d0088;
        public static final int image4=0x7f0d008e;
        public static final int img_icon_0=0x7f0d00a9;
        public static final int img_icon_1=0x7f0d00ab;
        public static final int info=0x7f0d00b1;
        public static final int infoLayer=0x7f0d001a;
        public static final int internal=0x7f0d00bb;
        public static final int internet=0x7f0d00bd;
        public static final int label=0x7f0d00b2;
        public static final int label_0a=0x7f0d0059;
        public static final int label_0b=0x7f0d0058;
        public static final int label_1a=0x7f0d005c;
        public static final int label_1b=0x7f0d005b;
        public static final int label_2a=0x7f0d005f;
        public static final int label_2b=0x7f0d005e;
        public static final int label_3a=0x7f0d0062;
        public static final int label_3b=0x7f0d0061;
        public static final int label_4a=0x7f0d0065;
        public static final int label_4b=0x7f0d0064;
        public static final int launchApp=0x7f0d0170;
        public static final int launchAppHelp=0x7f0d016f;
        public static final int lay_settings=0x7f0d00df;
        public static final int layerButtonsSmall=0x7f0d002f;
        public static final int layout_root=0x7f0d0046;
        public static final int light=0x7f0d0163;
        public static final int lightFade=0x7f0d0166;
        public static final int lightFadeHelp=0x7f0d0165;
        public static final int lightHelp=0x7f0d0162;
        public static final int line=0x7f0d0077;
        public static final int lockscreen=0x7f0d00ad;
        public static final int mainTime=0x7f0d015b;
        public static final int match_parent=0x7f0d000e;
        public static final int max=0x7f0d01af;
        public static final int menuAlarms=0x7f0d0134;
        public static final int menuDots=0x7f0d0137;
        public static final int menuNightDisplay=0x7f0d0136;
        public static final int menuPower=0x7f0d0132;
        public static final int menuProfiles=0x7f0d0135;
        public static final int menuQuickalarm=0x7f0d0133;
        public static final int menu_alarms=0x7f0d01bb;
        public static final int menu_customization=0x7f0d01ba;
        public static final int menu_help=0x7f0d01b5;
        public static final int menu_info=0x7f0d01b4;
        public static final int menu_new_alarm=0x7f0d01b6;
        public static final int menu_new_profile=0x7f0d01b8;
        public static final int menu_profiles=0x7f0d01bc;
        public static final int menu_purge=0x7f0d01b7;
        public static final int menu_settings=0x7f0d01b9;
        public static final int message=0x7f0d0078;
        public static final int message1=0x7f0d007d;
        public static final int message2=0x7f0d0083;
        public static final int message3=0x7f0d0089;
        public static final int message4=0x7f0d008f;
        public static final int min=0x7f0d01ab;
        public static final int missed_alarm=0x7f0d00ae;
        public static final int mode=0x7f0d004f;
        public static final int modeCountdown=0x7f0d0159;
        public static final int modeTime=0x7f0d015a;
        public static final int monochrome=0x7f0d0016;
        public static final int month=0x7f0d003e;
        public static final int msg=0x7f0d00c5;
        public static final int msg2=0x7f0d00c6;
        public static final int msgHelp=0x7f0d00fd;
        public static final int msg_1=0x7f0d01aa;
        public static final int msg_2=0x7f0d01ad;
        public static final int msg_3=0x7f0d01b2;
        public static final int music=0x7f0d00bc;
        public static final int name=0x7f0d00fc;
        public static final int nd_date=0x7f0d014e;
        public static final int nextAlarm=0x7f0d0150;
        public static final int nextAlarm1=0x7f0d013c;
        public static final int nextAlarm2=0x7f0d013d;
        public static final int nextAlarm3=0x7f0d0140;
        public static final int nextAlarmIcon=0x7f0d001e;
        public static final int nextAlarmLayout=0x7f0d013a;
        public static final int nextAlarmProfile=0x7f0d013f;
        public static final int none=0x7f0d0002;
        public static final int normal=0x7f0d0004;
        public static final int notif_low_prio=0x7f0d009f;
        public static final int notify=0x7f0d00a0;
        public static final int notify_0=0x7f0d00a1;
        public static final int notify_1=0x7f0d00a2;
        public static final int notify_2=0x7f0d00a4;
        public static final int notify_3=0x7f0d00a5;
        public static final int notify_4=0x7f0d00a3;
        public static final int ok=0x7f0d004b;
        public static final int page=0x7f0d014d;
        public static final int paypal=0x7f0d0070;
        public static final int picker_day=0x7f0d003c;
        public static final int picker_month=0x7f0d003b;
        public static final int picker_year=0x7f0d003a;
        public static final int pickers=0x7f0d003d;
        public static final int playlist=0x7f0d00c3;
        public static final int pm=0x7f0d0036;
        public static final int pmLED=0x7f0d0033;
        public static final int preSound=0x7f0d0127;
        public static final int preTime=0x7f0d0104;
        public static final int production=0x7f0d0009;
        public static final int profile=0x7f0d0101;
        public static final int profileHelp=0x7f0d0100;
        public static final int progress=0x7f0d0095;
        public static final int puzzle=0x7f0d016c;
        public static final int puzzleDot=0x7f0d016d;
        public static final int puzzleHelp=0x7f0d016b;
        public static final int puzzleMath=0x7f0d016e;
        public static final int puzzleSnooze=0x7f0d018c;
        public static final int puzzleSnoozeDot=0x7f0d018d;
        public static final int puzzleSnoozeHelp=0x7f0d018b;
        public static final int puzzleSnoozeMath=0x7f0d018e;
        public static final int puzzle_dots=0x7f0d0156;
        public static final int quit=0x7f0d009d;
        public static final int ringersilent=0x7f0d0153;
        public static final int ringervibrate=0x7f0d0154;
        public static final int ringtone=0x7f0d00ba;
        public static final int row1=0x7f0d0197;
        public static final int row2=0x7f0d0199;
        public static final int row3=0x7f0d019c;
        public static final int row4=0x7f0d01a0;
        public static final int rowDate=0x7f0d0106;
        public static final int rowDateAdjust=0x7f0d0107;
        public static final int rowEaLightFade=0x7f0d017e;
        public static final int rowEaShuffle=0x7f0d0177;
        public static final int rowLightFade=0x7f0d0164;
        public static final int rowSchedule1=0x7f0d010a;
        public static final int rowSchedule2=0x7f0d010c;
        public static final int rowShuffle=0x7f0d015c;
        public static final int rowSnooze=0x7f0d0185;
        public static final int rowSnoozeFac=0x7f0d0187;
        public static final int rowSnoozePuzzle=0x7f0d018a;
        public static final int rowSnoozePuzzleAfter=0x7f0d018f;
        public static final int rowWeekdays1=0x7f0d0117;
        public static final int rowWeekdays2=0x7f0d010f;
        public static final int s=0x7f0d0049;
        public static final int safe=0x7f0d011e;
        public static final int safeAlarm=0x7f0d00ff;
        public static final int safeAlarmHelp=0x7f0d00fe;
        public static final int sandbox=0x7f0d000a;
        public static final int satellite=0x7f0d0005;
        public static final int saturation=0x7f0d004c;
        public static final int schedule=0x7f0d010b;
        public static final int seekbar=0x7f0d00b3;
        public static final int selectionDetails=0x7f0d000d;
        public static final int sendLog=0x7f0d006b;
        public static final int setting_btn_back=0x7f0d00f3;
        public static final int setting_btn_background=0x7f0d00e4;
        public static final int setting_btn_brightness=0x7f0d00e8;
        public static final int setting_btn_color=0x7f0d00e2;
        public static final int setting_btn_date=0x7f0d00f0;
        public static final int setting_btn_font=0x7f0d00ee;
        public static final int setting_btn_fontsize=0x7f0d00ea;
        public static final int setting_btn_list=0x7f0d00ec;
        public static final int setting_btn_orientation=0x7f0d00e6;
        public static final int setting_btn_time=0x7f0d00f2;
        public static final int setting_layer_desc=0x7f0d00e0;
        public static final int setting_layout_background=0x7f0d00e3;
        public static final int setting_layout_brightness=0x7f0d00e7;
        public static final int setting_layout_color=0x7f0d00e1;
        public static final int setting_layout_date=0x7f0d00ef;
        public static final int setting_layout_font=0x7f0d00ed;
        public static final int setting_layout_fontsize=0x7f0d00e9;
        public static final int setting_layout_list=0x7f0d00eb;
        public static final int setting_layout_orientation=0x7f0d00e5;
        public static final int setting_layout_time=0x7f0d00f1;
        public static final int shuffle=0x7f0d015d;
        public static final int skipped=0x7f0d013e;
        public static final int snooze=0x7f0d00ac;
        public static final int snoozeFac=0x7f0d0189;
        public static final int snoozeFacHelp=0x7f0d0188;
        public static final int snoozeHelp=0x7f0d0186;
        public static final int snoozeLarge=0x7f0d002d;
        public static final int snoozeMax=0x7f0d0184;
        public static final int snoozeMaxHelp=0x7f0d0183;
        public static final int snoozeOptionsLarge=0x7f0d002e;
        public static final int snoozeOptionsSmall=0x7f0d002a;
        public static final int snoozePuzzleAfter=0x7f0d0191;
        public static final int snoozePuzzleAfterHelp=0x7f0d0190;
        public static final int snoozeSmall=0x7f0d0029;
        public static final int snooze_options=0x7f0d00f4;
        public static final int solid=0x7f0d00ce;
        public static final int sound=0x7f0d0128;
        public static final int spacer=0x7f0d0030;
        public static final int strict_sandbox=0x7f0d000b;
        public static final int system=0x7f0d0050;
        public static final int system_example=0x7f0d0051;
        public static final int tabMainalarm=0x7f0d011b;
        public static final int tabPrealarm=0x7f0d011a;
        public static final int tabSnooze=0x7f0d011c;
        public static final int table=0x7f0d0125;
        public static final int table_help=0x7f0d0055;
        public static final int terrain=0x7f0d0006;
        public static final int text=0x7f0d00b5;
        public static final int textColumn=0x7f0d0141;
        public static final int textMax=0x7f0d01b0;
        public static final int textNextAlarm=0x7f0d013b;
        public static final int textProfileHint=0x7f0d0102;
        public static final int text_prealarm=0x7f0d0126;
        public static final int textbox=0x7f0d00c7;
        public static final int time=0x7f0d0034;
        public static final int timeLED=0x7f0d0031;
        public static final int timePicker=0x7f0d00c8;
        public static final int time_1=0x7f0d0193;
        public static final int time_2=0x7f0d0194;
        public static final int time_3=0x7f0d0195;
        public static final int time_4=0x7f0d0196;
        public static final int timepicker_layout=0x7f0d0192;
        public static final int title=0x7f0d0076;
        public static final int title1=0x7f0d007b;
        public static final int title2=0x7f0d0081;
        public static final int title3=0x7f0d0087;
        public static final int title4=0x7f0d008d;
        public static final int toggleFri=0x7f0d0114;
        public static final int toggleMon=0x7f0d0110;
        public static final int toggleSat=0x7f0d0115;
        public static final int toggleSun=0x7f0d0116;
        public static final int toggleThu=0x7f0d0113;
        public static final int toggleTue=0x7f0d0111;
        public static final int toggleWed=0x7f0d0112;
        public static final int topRowIcons=0x7f0d0143;
        public static final int topRowStatus=0x7f0d014f;
        public static final int translated_by=0x7f0d0044;
        public static final int translation_credits=0x7f0d0045;
        public static final int transparency=0x7f0d004e;
        public static final int transparent=0x7f0d00d0;
        public static final int trial=0x7f0d00fb;
        public static final int tts=0x7f0d0168;
        public static final int ttsDismiss=0x7f0d016a;
        public static final int ttsDismissHelp=0x7f0d0169;
        public static final int ttsHelp=0x7f0d0167;
        public static final int txt_interval=0x7f0d010e;
        public static final int txt_vol=0x7f0d00ca;
        public static final int ui_group=0x7f0d00d3;
        public static final int ui_transparency=0x7f0d00d4;
        public static final int update=0x7f0d0067;
        public static final int updateWidget=0x7f0d0069;
        public static final int url=0x7f0d0096;
        public static final int v=0x7f0d004a;
        public static final int val_0=0x7f0d0099;
        public static final int val_1=0x7f0d009a;
        public static final int val_1ud=0x7f0d00af;
        public static final int val_2=0x7f0d009b;
        public static final int val_2ud=0x7f0d00b0;
        public static final int val_3=0x7f0d009c;
        public static final int val_5=0x7f0d009e;
        public static final int value=0x7f0d004d;
        public static final int valuePanel=0x7f0d00da;
        public static final int valueText=0x7f0d00dd;
        public static final int version=0x7f0d0042;
        public static final int versionlog=0x7f0d006c;
        public static final int vibration_only=0x7f0d00b9;
        public static final int viewMax=0x7f0d01ae;
        public static final int volume=0x7f0d00db;
        public static final int volumeLabel=0x7f0d015e;
        public static final int volumeText=0x7f0d0094;
        public static final int wallpaper_transparency=0x7f0d00d2;
        public static final int webview=0x7f0d00d5;
        public static final int weekdays=0x7f0d011f;
        public static final int weekly=0x7f0d0105;
        public static final int wheel=0x7f0d0047;
        public static final int window_tint=0x7f0d00de;
        public static final int wkday=0x7f0d0038;
        public static final int wrap_content=0x7f0d000f;
        public static final int year=0x7f0d0040;
    }
    public static final class integer {
        public static final int google_play_services_version=0x7f0a0000;
    }
    public static final class layout {
        public static final int alarm_alert=0x7f030000;
        public static final int clock_view=0x7f030001;
        public static final int date_picker=0x7f030002;
        public static final int date_picker_v11=0x7f030003;
        public static final int dialog_about=0x7f030004;
        public static final int dialog_color_picker=0x7f030005;
        public static final int dialog_date_picker=0x7f030006;
        public static final int dialog_dateformat=0x7f030007;
        public static final int dialog_font_picker=0x7f030008;
        public static final int dialog_help=0x7f030009;
        public static final int dialog_info=0x7f03000a;
        public static final int dialog_internet_stream=0x7f03000b;
        public static final int dialog_launch_mode=0x7f03000c;
        public static final int dialog_nightdisplay_mode=0x7f03000d;
        public static final int dialog_notification_picker=0x7f03000e;
        public static final int dialog_orientation=0x7f03000f;
        public static final int dialog_ringer_mode=0x7f030010;
        public static final int dialog_seekbar=0x7f030011;
        public static final int dialog_sound_picker=0x7f030012;
        public static final int dialog_sound_type=0x7f030013;
        public static final int dialog_textbox=0x7f030014;
        public static final int dialog_time_picker=0x7f030015;
        public static final int dialog_timeformat=0x7f030016;
        public static final int dialog_ttsformat=0x7f030017;
        public static final int dialog_wallpaper=0x7f030018;
        public static final int help_offline=0x7f030019;
        public static final int inc_ads_admob_banner=0x7f03001a;
        public static final int inc_display_value=0x7f03001b;
        public static final int inc_settings=0x7f03001c;
        public static final int inc_snooze_options=0x7f03001d;
        public static final int item_alarm=0x7f03001e;
        public static final int item_profile=0x7f03001f;
        public static final int list_alarms=0x7f030020;
        public static final int list_alarms_row=0x7f030021;
        public static final int list_artists_row=0x7f030022;
        public static final int list_item_icon_text=0x7f030023;
        public static final int list_media=0x7f030024;
        public static final int list_media_album_row=0x7f030025;
        public static final int list_media_folder=0x7f030026;
        public static final int list_media_music=0x7f030027;
        public static final int list_media_music_row=0x7f030028;
        public static final int list_media_row=0x7f030029;
        public static final int list_position=0x7f03002a;
        public static final int list_profiles=0x7f03002b;
        public static final int list_profiles_row=0x7f03002c;
        public static final int main=0x7f03002d;
        public static final int nightmode=0x7f03002e;
        public static final int preference_3l=0x7f03002f;
        public static final int preference_child_3l=0x7f030030;
        public static final int preference_color_picker=0x7f030031;
        public static final int puzzle_dots=0x7f030032;
        public static final int puzzle_dots_row=0x7f030033;
        public static final int puzzle_math=0x7f030034;
        public static final int quick_alarm=0x7f030035;
        public static final int spinner_dropdown_item=0x7f030036;
        public static final int spinner_item=0x7f030037;
        public static final int tab_mainalarm=0x7f030038;
        public static final int tab_prealarm=0x7f030039;
        public static final int tab_snooze=0x7f03003a;
        public static final int time_picker_numpad=0x7f03003b;
        public static final int time_picker_numpad_full=0x7f03003c;
        public static final int volume_calibration=0x7f03003d;
        public static final int wheel_text_item=0x7f03003e;
    }
    public static final class menu {
        public static final int item_alarm=0x7f0c0000;
        public static final int item_profile=0x7f0c0001;
        public static final int list_alarms=0x7f0c0002;
        public static final int list_profiles=0x7f0c0003;
        public static final int main=0x7f0c0004;
        public static final int nightdisplay=0x7f0c0005;
    }
    public static final class raw {
        public static final int alarm=0x7f060000;
        public static final int gtm_analytics=0x7f060001;
    }
    public static final class string {
        public static final int about_disclaimer=0x7f0802a1;
        public static final int about_email=0x7f0802a0;
        public static final int about_email_title=0x7f08025a;
        public static final int accept=0x7f080002;
        public static final int acquiring_log_progress_dialog_message=0x7f080284;
        public static final int add_new_alarm=0x7f080212;
        public static final int add_new_profile=0x7f08021c;
        public static final int alarm_trial=0x7f080214;
        public static final int alarm_unlicensed=0x7f08012e;
        public static final int alert_cnt_snoozes=0x7f080052;
        public static final int alert_prealarm=0x7f080050;
        public static final int alert_time_passed=0x7f080051;
        public static final int app_gentlealarm=0x7f080297;
        public static final int app_gentlealarmbeta=0x7f080298;
        public static final int app_gentlealarmtrial=0x7f080026;
        public static final int btn_countdown=0x7f08020a;
        public static final int btn_time=0x7f08020b;
        public static final int button_cancel=0x7f080027;
        public static final int button_close=0x7f080028;
        public static final int button_dismiss=0x7f08002b;
        public static final int button_dismiss_active=0x7f08002a;
        public static final int button_done=0x7f08002c;
        public static final int button_download=0x7f08002d;
        public static final int button_early_alarm=0x7f08002e;
        public static final int button_edit=0x7f080029;
        public static final int button_go=0x7f08002f;
        public static final int button_home=0x7f080030;
        public static final int button_mainalarm=0x7f080031;
        public static final int button_next=0x7f080032;
        public static final int button_no=0x7f080033;
        public static final int button_no_snooze=0x7f080034;
        public static final int button_not_now=0x7f080035;
        public static final int button_ok=0x7f080036;
        public static final int button_prealarm=0x7f080037;
        public static final int button_purchase=0x7f080038;
        public static final int button_save=0x7f080039;
        public static final int button_set_alarm=0x7f08003a;
        public static final int button_show_never=0x7f08003b;
        public static final int button_snd_select=0x7f08003c;
        public static final int button_snooze=0x7f08003d;
        public static final int button_start=0x7f08003e;
        public static final int button_try=0x7f08003f;
        public static final int button_yes=0x7f080040;
        public static final int chooser_title=0x7f080285;
        public static final int com_crashlytics_android_build_id=0x7f080023;
        public static final int common_android_wear_notification_needs_update_text=0x7f080009;
        public static final int common_android_wear_update_text=0x7f080016;
        public static final int common_android_wear_update_title=0x7f080014;
        public static final int common_google_play_services_enable_button=0x7f080012;
        public static final int common_google_play_services_enable_text=0x7f080011;
        public static final int common_google_play_services_enable_title=0x7f080010;
        public static final int common_google_play_services_error_notification_requested_by_msg=0x7f08000b;
        public static final int common_google_play_services_install_button=0x7f08000f;
        public static final int common_google_play_services_install_text_phone=0x7f08000d;
        public static final int common_google_play_services_install_text_tablet=0x7f08000e;
        public static final int common_google_play_services_install_title=0x7f08000c;
        public static final int common_google_play_services_invalid_account_text=0x7f08001a;
        public static final int common_google_play_services_invalid_account_title=0x7f080019;
        public static final int common_google_play_services_needs_enabling_title=0x7f08000a;
        public static final int common_google_play_services_network_error_text=0x7f080018;
        public static final int common_google_play_services_network_error_title=0x7f080017;
        public static final int common_google_play_services_notification_needs_installation_title=0x7f080007;
        public static final int common_google_play_services_notification_needs_update_title=0x7f080008;
        public static final int common_google_play_services_notification_ticker=0x7f080006;
        public static final int common_google_play_services_unknown_issue=0x7f08001b;
        public static final int common_google_play_services_unsupported_text=0x7f08001d;
        public static final int common_google_play_services_unsupported_title=0x7f08001c;
        public static final int common_google_play_services_update_button=0x7f08001e;
        public static final int common_google_play_services_update_text=0x7f080015;
        public static final int common_google_play_services_update_title=0x7f080013;
        public static final int common_open_on_phone=0x7f080021;
        public static final int common_signin_button_text=0x7f08001f;
        public static final int common_signin_button_text_long=0x7f080020;
        public static final int context_alarm=0x7f080041;
        public static final int context_default_profile=0x7f080042;
        public static final int context_delete=0x7f080043;
        public static final int context_duplicate=0x7f080044;
        public static final int context_edit=0x7f080046;
        public static final int context_edit_alarm=0x7f080045;
        public static final int context_edit_profile=0x7f080047;
        public static final int context_fire=0x7f080048;
        public static final int context_profile=0x7f080049;
        public static final int context_shift_alarm=0x7f08004a;
        public static final int context_skip_alarm=0x7f08004b;
        public static final int crash_dialog_comment_prompt=0x7f080294;
        public static final int crash_dialog_ok_toast=0x7f080295;
        public static final int crash_dialog_text=0x7f080293;
        public static final int crash_dialog_title=0x7f080292;
        public static final int crash_notif_text=0x7f080291;
        public static final int crash_notif_ticker_text=0x7f08028f;
        public static final int crash_notif_title=0x7f080290;
        public static final int crash_toast_text=0x7f080296;
        public static final int create_calendar_message=0x7f080005;
        public static final int create_calendar_title=0x7f080004;
        public static final int date_custom=0x7f0801db;
        public static final int date_default=0x7f0801dc;
        public static final int date_format_title=0x7f0801d7;
        public static final int date_help=0x7f0801dd;
        public static final int date_invalid_format=0x7f0801d8;
        public static final int date_none=0x7f0801d9;
        public static final int date_system=0x7f0801da;
        public static final int db_dayoff=0x7f08004c;
        public static final int db_nap=0x7f08004e;
        public static final int db_silent=0x7f08004f;
        public static final int db_workday=0x7f08004d;
        public static final int decline=0x7f080003;
        public static final int device_info_fmt=0x7f0802a9;
        public static final int dialog_help=0x7f080123;
        public static final int dialog_select_profile=0x7f080124;
        public static final int dialog_text_fire_alarm=0x7f080125;
        public static final int download_cancelled=0x7f080131;
        public static final int download_done=0x7f080132;
        public static final int download_error_network=0x7f080134;
        public static final int download_error_sdcard=0x7f080133;
        public static final int download_ongoing=0x7f080130;
        public static final int download_sounds_text=0x7f08012f;
        public static final int edit_profile_name=0x7f08021b;
        public static final int email_dev=0x7f08025b;
        public static final int error_alarm_in_past=0x7f080061;
        public static final int error_duration_gt_earlyalarm=0x7f080062;
        public static final int error_duration_lt_fadein=0x7f080063;
        public static final int error_license_network=0x7f080064;
        public static final int error_license_server=0x7f080065;
        public static final int error_no_backup=0x7f080066;
        public static final int error_no_database=0x7f080067;
        public static final int error_no_name=0x7f080068;
        public static final int error_no_sound=0x7f080069;
        public static final int error_no_writable_sdcard=0x7f08006a;
        public static final int error_profile_1=0x7f08006b;
        public static final int error_profile_in_use=0x7f08006c;
        public static final int error_title=0x7f08006d;
        public static final int error_update_network=0x7f08006e;
        public static final int error_update_required=0x7f08006f;
        public static final int eula_accept=0x7f080055;
        public static final int eula_refuse=0x7f080054;
        public static final int eula_title=0x7f080053;
        public static final int failed_to_get_log_message=0x7f080286;
        public static final int format_duration=0x7f080209;
        public static final int format_duration_night=0x7f08025c;
        public static final int format_every_x_days=0x7f080211;
        public static final int help_msg_about=0x7f080259;
        public static final int help_msg_alarm_message=0x7f080218;
        public static final int help_msg_alarm_profile=0x7f08021a;
        public static final int help_msg_amazon=0x7f080254;
        public static final int help_msg_androidmarket=0x7f080252;
        public static final int help_msg_email=0x7f080258;
        public static final int help_msg_forum=0x7f080256;
        public static final int help_msg_paypal=0x7f08024e;
        public static final int help_msg_pg_list_alarms=0x7f080276;
        public static final int help_msg_pg_list_profiles=0x7f080278;
        public static final int help_msg_safe_alarm=0x7f080219;
        public static final int help_msg_send_log=0x7f08024c;
        public static final int help_msg_update=0x7f08024a;
        public static final int help_msg_versionlog=0x7f080250;
        public static final int help_pretime=0x7f080247;
        public static final int help_support=0x7f080246;
        public static final int help_title_amazon=0x7f080253;
        public static final int help_title_amazon_full_0=0x7f08029c;
        public static final int help_title_amazon_full_1=0x7f08029d;
        public static final int help_title_androidmarket=0x7f080251;
        public static final int help_title_email=0x7f080257;
        public static final int help_title_forum=0x7f080255;
        public static final int help_title_paypal=0x7f08024d;
        public static final int help_title_pg_list_alarms=0x7f080275;
        public static final int help_title_pg_list_profiles=0x7f080277;
        public static final int help_title_send_log=0x7f08024b;
        public static final int help_title_update=0x7f080248;
        public static final int help_title_update_widget=0x7f080249;
        public static final int help_title_versionlog=0x7f08024f;
        public static final int hint_nightdisplay_tts=0x7f080075;
        public static final int hint_settings=0x7f080074;
        public static final int icon_background=0x7f080059;
        public static final int icon_brightness=0x7f08005a;
        public static final int icon_by=0x7f0802a2;
        public static final int icon_color=0x7f08005b;
        public static final int icon_credits=0x7f0802a3;
        public static final int icon_date=0x7f08005c;
        public static final int icon_font=0x7f08005d;
        public static final int icon_fontsize=0x7f08005e;
        public static final int icon_list=0x7f08029b;
        public static final int icon_orientation=0x7f080060;
        public static final int icon_time=0x7f08005f;
        public static final int info_album=0x7f080240;
        public static final int info_artist=0x7f08023e;
        public static final int info_calibration=0x7f080244;
        public static final int info_collection_playlist=0x7f080242;
        public static final int info_fadein=0x7f08023b;
        public static final int info_folder=0x7f080241;
        public static final int info_genre=0x7f08023f;
        public static final int info_launch_app=0x7f080235;
        public static final int info_msg_common1=0x7f08029e;
        public static final int info_msg_common2=0x7f08026e;
        public static final int info_msg_death=0x7f0802a6;
        public static final int info_msg_install_only=0x7f08029f;
        public static final int info_msg_install_sd=0x7f080264;
        public static final int info_msg_invalid_db=0x7f080269;
        public static final int info_msg_invalid_media=0x7f080289;
        public static final int info_msg_light=0x7f08022d;
        public static final int info_msg_light_fade=0x7f08022f;
        public static final int info_msg_limitations=0x7f08025d;
        public static final int info_msg_lollipop_interruptions=0x7f080274;
        public static final int info_msg_missed_alarm=0x7f08027e;
        public static final int info_msg_solvinex=0x7f080270;
        public static final int info_msg_music=0x7f080272;
        public static final int info_msg_nightdisplay=0x7f08027c;
        public static final int info_msg_no_img_picker=0x7f080282;
        public static final int info_msg_offset=0x7f080221;
        public static final int info_msg_prealarm=0x7f08021e;
        public static final int info_msg_pref_defect=0x7f08028e;
        public static final int info_msg_presound=0x7f08021f;
        public static final int info_msg_prevolume=0x7f080220;
        public static final int info_msg_puzzle=0x7f080225;
        public static final int info_msg_puzzle_snooze=0x7f080226;
        public static final int info_msg_snooze_captcha=0x7f08023a;
        public static final int info_msg_snooze_fac=0x7f08022b;
        public static final int info_msg_snooze_max=0x7f080239;
        public static final int info_msg_test_prealarm=0x7f080280;
        public static final int info_msg_unlicensed=0x7f080260;
        public static final int info_msg_update_only=0x7f0802a8;
        public static final int info_msg_widget=0x7f080262;
        public static final int info_msg_wrong_key=0x7f08026b;
        public static final int info_nightdisplay_flightmode_sdk17_not_rooted=0x7f0801bd;
        public static final int info_playlist=0x7f08023d;
        public static final int info_ringtone=0x7f08023c;
        public static final int info_snooze=0x7f080238;
        public static final int info_songs_found=0x7f080243;
        public static final int info_title_death=0x7f0802a5;
        public static final int info_title_install=0x7f08026c;
        public static final int info_title_install_sd=0x7f080263;
        public static final int info_title_invalid_db=0x7f080268;
        public static final int info_title_invalid_media=0x7f080288;
        public static final int info_title_lollipop_interruptions=0x7f080273;
        public static final int info_title_missed_alarm=0x7f08027d;
        public static final int info_title_solvinex=0x7f08026f;
        public static final int info_title_music=0x7f080271;
        public static final int info_title_nightdisplay=0x7f08027b;
        public static final int info_title_no_img_picker=0x7f080281;
        public static final int info_title_pref_defect=0x7f08028d;
        public static final int info_title_test_prealarm=0x7f08027f;
        public static final int info_title_trial=0x7f08025e;
        public static final int info_title_unlicensed=0x7f08025f;
        public static final int info_title_update=0x7f08026d;
        public static final int info_title_widget=0x7f080261;
        public static final int info_title_wrong_key=0x7f08026a;
        public static final int info_tts=0x7f080236;
        public static final int info_tts_dismiss=0x7f080237;
        public static final int info_volume=0x7f080245;
        public static final int locale=0x7f080024;
        public static final int main_dialog_text=0x7f080287;
        public static final int menu_alarms=0x7f08007b;
        public static final int menu_customization=0x7f08007c;
        public static final int menu_help=0x7f08007d;
        public static final int menu_info=0x7f08007e;
        public static final int menu_new_alarm=0x7f08007f;
        public static final int menu_new_profile=0x7f080080;
        public static final int menu_nightmode=0x7f080081;
        public static final int menu_profiles=0x7f080082;
        public static final int menu_purge=0x7f080083;
        public static final int menu_quickalarm=0x7f080084;
        public static final int menu_reactivate=0x7f080085;
        public static final int menu_settings=0x7f080086;
        public static final int menu_sounds=0x7f080087;
        public static final int menu_unlock=0x7f080088;
        public static final int menu_widget=0x7f080089;
        public static final int message_subject=0x7f080283;
        public static final int msg_alarm_buttons=0x7f08008a;
        public static final int msg_alarm_disabled=0x7f08008b;
        public static final int msg_alarm_missed=0x7f08008c;
        public static final int msg_alarmtime=0x7f08008d;
        public static final int msg_album=0x7f08008e;
        public static final int msg_alternative_looping=0x7f08008f;
        public static final int msg_artist=0x7f080090;
        public static final int msg_available_download=0x7f080091;
        public static final int msg_backup_success=0x7f080092;
        public static final int msg_cancel_download=0x7f080093;
        public static final int msg_collection=0x7f080094;
        public static final int msg_day=0x7f080095;
        public static final int msg_days=0x7f080096;
        public static final int msg_duplicate_alarm=0x7f080097;
        public static final int msg_duplicate_profile=0x7f080098;
        public static final int msg_enter_key=0x7f08009a;
        public static final int msg_enter_key2=0x7f080099;
        public static final int msg_folder=0x7f08009b;
        public static final int msg_full_version_only=0x7f080265;
        public static final int msg_full_version_only_1=0x7f080266;
        public static final int msg_full_version_only_2=0x7f080267;
        public static final int msg_genre=0x7f08009c;
        public static final int msg_hour=0x7f08009d;
        public static final int msg_hours=0x7f08009e;
        public static final int msg_image_not_found=0x7f08009f;
        public static final int msg_install_failed=0x7f0800a0;
        public static final int msg_internet=0x7f0800a1;
        public static final int msg_key_chksum=0x7f0800a2;
        public static final int msg_key_ok=0x7f0800a3;
        public static final int msg_minute=0x7f0800a4;
        public static final int msg_minutes=0x7f0800a5;
        public static final int msg_music=0x7f0800a6;
        public static final int msg_no_albums=0x7f0800a7;
        public static final int msg_permission_storage=0x7f0800a8;
        public static final int msg_permission_storage_failure=0x7f0800a9;
        public static final int msg_playlist=0x7f0800aa;
        public static final int msg_power_off=0x7f0800ab;
        public static final int msg_puzzle_equations=0x7f080126;
        public static final int msg_restore=0x7f0800ac;
        public static final int msg_restore_failure=0x7f0800ad;
        public static final int msg_restore_success=0x7f0800ae;
        public static final int msg_ringtone=0x7f0800af;
        public static final int msg_seconds=0x7f0800b0;
        public static final int msg_shift_alarm=0x7f0800b2;
        public static final int msg_shift_alarm_none=0x7f0800b1;
        public static final int msg_snd_select=0x7f0800b3;
        public static final int msg_sounds=0x7f0800b4;
        public static final int msg_touch_mode=0x7f0800b5;
        public static final int msg_tts_vol_dismiss=0x7f0800b7;
        public static final int msg_tts_vol_ringing=0x7f0800b6;
        public static final int msg_update_failed=0x7f0800b8;
        public static final int msg_update_ok=0x7f0800b9;
        public static final int msg_version=0x7f0800ba;
        public static final int msg_version_current=0x7f0800bb;
        public static final int msg_version_info=0x7f08027a;
        public static final int msg_vibration_only=0x7f0800bc;
        public static final int msg_volcalib_1=0x7f0800bd;
        public static final int msg_volcalib_2=0x7f0800be;
        public static final int msg_volcalib_3=0x7f0800bf;
        public static final int msg_waiting_connection=0x7f0800c0;
        public static final int nightdisplay_0_msg=0x7f08019e;
        public static final int nightdisplay_0_title=0x7f08019d;
        public static final int nightdisplay_1_msg=0x7f0801a0;
        public static final int nightdisplay_1_title=0x7f08019f;
        public static final int nightdisplay_2_msg=0x7f0801a2;
        public static final int nightdisplay_2_title=0x7f0801a1;
        public static final int nightdisplay_3_msg=0x7f0801a4;
        public static final int nightdisplay_3_title=0x7f0801a3;
        public static final int nightdisplay_5_msg=0x7f0801a6;
        public static final int nightdisplay_5_title=0x7f0801a5;
        public static final int nightdisplay_flightmode_sdk18_error=0x7f0801c0;
        public static final int nightdisplay_msg=0x7f08019c;
        public static final int paypal=0x7f0802a4;
        public static final int pref_acra_syslog=0x7f08028a;
        public static final int pref_acra_syslog_disabled=0x7f08028c;
        public static final int pref_acra_syslog_enabled=0x7f08028b;
        public static final int pref_alarm=0x7f08013c;
        public static final int pref_alarm_rings=0x7f08013e;
        public static final int pref_alarm_rings_summary=0x7f08013d;
        public static final int pref_alarm_stream_summary_off=0x7f08016f;
        public static final int pref_alarm_stream_summary_on=0x7f080170;
        public static final int pref_alarm_stream_title=0x7f080171;
        public static final int pref_alarmsonly_summary_off=0x7f0801b6;
        public static final int pref_alarmsonly_summary_on=0x7f0801b5;
        public static final int pref_alarmsonly_title=0x7f0801b4;
        public static final int pref_app=0x7f080135;
        public static final int pref_battery_10=0x7f08016e;
        public static final int pref_battery_10_title=0x7f08016d;
        public static final int pref_battery_25_display=0x7f08016a;
        public static final int pref_battery_25_display_title=0x7f080169;
        public static final int pref_battery_25_flightmode=0x7f08016c;
        public static final int pref_battery_25_flightmode_title=0x7f08016b;
        public static final int pref_battery_title=0x7f080168;
        public static final int pref_challenge=0x7f08013f;
        public static final int pref_challenge_info=0x7f080140;
        public static final int pref_challenge_summary=0x7f080141;
        public static final int pref_charger_summary_off=0x7f08017c;
        public static final int pref_charger_summary_on=0x7f08017d;
        public static final int pref_confirm_on_dismiss_summary_off=0x7f080142;
        public static final int pref_confirm_on_dismiss_summary_on=0x7f080143;
        public static final int pref_confirm_on_dismiss_title=0x7f080144;
        public static final int pref_db=0x7f080192;
        public static final int pref_db_backup_summary=0x7f080194;
        public static final int pref_db_backup_title=0x7f080193;
        public static final int pref_db_restore_summary=0x7f080196;
        public static final int pref_db_restore_title=0x7f080195;
        public static final int pref_debug_summary=0x7f080172;
        public static final int pref_debug_title=0x7f080173;
        public static final int pref_dismissing_alarm_kills_nd_summary_off=0x7f0801bc;
        public static final int pref_dismissing_alarm_kills_nd_summary_on=0x7f0801bb;
        public static final int pref_dismissing_alarm_kills_nd_title=0x7f0801ba;
        public static final int pref_dock=0x7f08017a;
        public static final int pref_dock_0=0x7f080174;
        public static final int pref_dock_1=0x7f080175;
        public static final int pref_dock_2=0x7f080176;
        public static final int pref_dock_3=0x7f080177;
        public static final int pref_dock_off=0x7f080179;
        public static final int pref_dock_title=0x7f08017b;
        public static final int pref_docking=0x7f080178;
        public static final int pref_flightmode_summary_off=0x7f0801a8;
        public static final int pref_flightmode_summary_on=0x7f0801a9;
        public static final int pref_flightmode_title=0x7f0801a7;
        public static final int pref_flip_snooze_summary_off=0x7f080145;
        public static final int pref_flip_snooze_summary_on=0x7f080146;
        public static final int pref_flip_snooze_title=0x7f080147;
        public static final int pref_hints_active_summary=0x7f080139;
        public static final int pref_hints_summary=0x7f080138;
        public static final int pref_hints_title=0x7f080137;
        public static final int pref_info=0x7f0801ed;
        public static final int pref_light_sensor_summary_off=0x7f080187;
        public static final int pref_light_sensor_summary_on=0x7f080188;
        public static final int pref_light_sensor_title=0x7f080186;
        public static final int pref_locale_title=0x7f080136;
        public static final int pref_mute_notifications_summary_off=0x7f0801b0;
        public static final int pref_mute_notifications_summary_on=0x7f0801af;
        public static final int pref_mute_notifications_title=0x7f0801ae;
        public static final int pref_nd_ringermode_0=0x7f0801ab;
        public static final int pref_nd_ringermode_1=0x7f0801ac;
        public static final int pref_nd_ringermode_2=0x7f0801ad;
        public static final int pref_nd_ringermode_title=0x7f0801aa;
        public static final int pref_night=0x7f08019a;
        public static final int pref_nightdisplay_flightmode_sdk17_rooted=0x7f0801be;
        public static final int pref_nightdisplay_flightmode_sdk18_rooted=0x7f0801bf;
        public static final int pref_nightdisplay_starts_sleepbot_summary_off=0x7f08017e;
        public static final int pref_nightdisplay_starts_sleepbot_summary_on=0x7f08017f;
        public static final int pref_nightdisplay_starts_sleepbot_title=0x7f080180;
        public static final int pref_nightdisplay_status_summary_off=0x7f0801b9;
        public static final int pref_nightdisplay_status_summary_on=0x7f0801b8;
        public static final int pref_nightdisplay_status_title=0x7f0801b7;
        public static final int pref_nightdisplay_title=0x7f08019b;
        public static final int pref_notif_low_prio_txt=0x7f0801c2;
        public static final int pref_notifications=0x7f0801c1;
        public static final int pref_notify_detail_0=0x7f0801c5;
        public static final int pref_notify_detail_1=0x7f0801c6;
        public static final int pref_notify_detail_2=0x7f0801c7;
        public static final int pref_notify_detail_3=0x7f0801c8;
        public static final int pref_notify_detail_4=0x7f0801c9;
        public static final int pref_notify_icon=0x7f0801c4;
        public static final int pref_notify_lockscreen=0x7f0801ca;
        public static final int pref_notify_lockscreen_on=0x7f0801cb;
        public static final int pref_notify_missed_alarm=0x7f0801cc;
        public static final int pref_notify_missed_alarm_on=0x7f0801cd;
        public static final int pref_notify_mode=0x7f0801c3;
        public static final int pref_notify_snooze=0x7f0801ce;
        public static final int pref_orient_0=0x7f0801cf;
        public static final int pref_orient_1=0x7f0801d0;
        public static final int pref_orient_1ud=0x7f0801d2;
        public static final int pref_orient_2=0x7f0801d1;
        public static final int pref_orient_2ud=0x7f0801d3;
        public static final int pref_other=0x7f080181;
        public static final int pref_override_no_interruptions=0x7f080148;
        public static final int pref_override_no_interruptions_off=0x7f08014a;
        public static final int pref_override_no_interruptions_on=0x7f080149;
        public static final int pref_priority_summary_off=0x7f0801b3;
        public static final int pref_priority_summary_on=0x7f0801b2;
        public static final int pref_priority_title=0x7f0801b1;
        public static final int pref_puzzle_dots=0x7f080150;
        public static final int pref_puzzle_dots_path_length_summary=0x7f08014e;
        public static final int pref_puzzle_dots_path_length_title=0x7f08014f;
        public static final int pref_puzzle_dots_show_speed_summary=0x7f080151;
        public static final int pref_puzzle_dots_show_speed_title=0x7f080152;
        public static final int pref_puzzle_math=0x7f080156;
        public static final int pref_puzzle_math_cnt_summary=0x7f080153;
        public static final int pref_puzzle_math_cnt_title=0x7f080154;
        public static final int pref_puzzle_math_difficulty_title=0x7f080155;
        public static final int pref_puzzle_math_time_summary=0x7f080157;
        public static final int pref_puzzle_math_time_title=0x7f080158;
        public static final int pref_ringer_mode_0=0x7f080159;
        public static final int pref_ringer_mode_1=0x7f08015a;
        public static final int pref_ringer_mode_2=0x7f08015b;
        public static final int pref_ringer_mode_info=0x7f08015c;
        public static final int pref_ringer_mode_title=0x7f08015d;
        public static final int pref_shake_dismiss=0x7f08014d;
        public static final int pref_shake_dismiss_off=0x7f08014b;
        public static final int pref_shake_dismiss_on=0x7f08014c;
        public static final int pref_show_status_summary_off=0x7f080162;
        public static final int pref_show_status_summary_on=0x7f080163;
        public static final int pref_show_status_title=0x7f080164;
        public static final int pref_sleepbot=0x7f080183;
        public static final int pref_sleepbot_info_summary=0x7f080182;
        public static final int pref_sleepbot_summary_off=0x7f080184;
        public static final int pref_sleepbot_summary_on=0x7f080185;
        public static final int pref_snooze=0x7f08015e;
        public static final int pref_snooze_vibrate_summary_off=0x7f08015f;
        public static final int pref_snooze_vibrate_summary_on=0x7f080160;
        public static final int pref_snooze_vibrate_title=0x7f080161;
        public static final int pref_tts=0x7f0801ee;
        public static final int pref_visually_impaired_summary_off=0x7f080165;
        public static final int pref_visually_impaired_summary_on=0x7f080166;
        public static final int pref_visually_impaired_title=0x7f080167;
        public static final int pref_volume_calib_summary=0x7f08013b;
        public static final int pref_volume_calib_title=0x7f08013a;
        public static final int pref_widget=0x7f080189;
        public static final int pref_widget_1=0x7f08018b;
        public static final int pref_widget_2=0x7f08018c;
        public static final int pref_widget_3=0x7f08018d;
        public static final int pref_widget_color=0x7f08018a;
        public static final int pref_widget_title=0x7f08018e;
        public static final int profile_launch_app=0x7f080234;
        public static final int profile_tts=0x7f080230;
        public static final int profile_tts_dismiss=0x7f080232;
        public static final int profile_tts_dismiss_singleline=0x7f080233;
        public static final int profile_tts_singleline=0x7f080231;
        public static final int radio_stream=0x7f0802a7;
        public static final int settings_layer_global=0x7f080058;
        public static final int settings_layer_night=0x7f080057;
        public static final int settings_layer_this=0x7f080056;
        public static final int store_picture_message=0x7f080001;
        public static final int store_picture_title=0x7f080000;
        public static final int summary_about=0x7f080198;
        public static final int text_alarm_settings=0x7f080213;
        public static final int text_alarm_snoozing=0x7f080208;
        public static final int text_album=0x7f0800c1;
        public static final int text_apr=0x7f08011a;
        public static final int text_artist=0x7f0800c2;
        public static final int text_aug=0x7f08011e;
        public static final int text_brightness=0x7f0801d4;
        public static final int text_cancel_shift=0x7f0800c3;
        public static final int text_captcha=0x7f0800c4;
        public static final int text_checking_license=0x7f0800c5;
        public static final int text_checking_update=0x7f0800c6;
        public static final int text_collection=0x7f0800c7;
        public static final int text_confirm_delete=0x7f0800c8;
        public static final int text_confirm_purge=0x7f0800c9;
        public static final int text_confirm_reactivate=0x7f0800ca;
        public static final int text_date=0x7f0800cb;
        public static final int text_dec=0x7f080122;
        public static final int text_default_profile=0x7f0800cc;
        public static final int text_disabled=0x7f0800cd;
        public static final int text_dismiss_alarm=0x7f0800ce;
        public static final int text_downloading=0x7f0800cf;
        public static final int text_duration=0x7f0800d0;
        public static final int text_early_alarm=0x7f080222;
        public static final int text_early_alarm_time=0x7f080223;
        public static final int text_edit_profile=0x7f0800d1;
        public static final int text_eula=0x7f08029a;
        public static final int text_fade_in=0x7f0800d2;
        public static final int text_feb=0x7f080118;
        public static final int text_folder=0x7f0800d3;
        public static final int text_format_error=0x7f0800d4;
        public static final int text_fri=0x7f0800d5;
        public static final int text_friday=0x7f080114;
        public static final int text_genre=0x7f0800d6;
        public static final int text_hours=0x7f0800d7;
        public static final int text_internet=0x7f0800d8;
        public static final int text_interval=0x7f0800d9;
        public static final int text_jan=0x7f080117;
        public static final int text_jul=0x7f08011d;
        public static final int text_jun=0x7f08011c;
        public static final int text_licensed=0x7f0800da;
        public static final int text_light=0x7f08022c;
        public static final int text_light_fade=0x7f08022e;
        public static final int text_main_alarm=0x7f0800db;
        public static final int text_mainalarm_time=0x7f08020f;
        public static final int text_mar=0x7f080119;
        public static final int text_maximum=0x7f0800dc;
        public static final int text_may=0x7f08011b;
        public static final int text_message=0x7f0800e2;
        public static final int text_min=0x7f0800de;
        public static final int text_minimum=0x7f0800dd;
        public static final int text_mon=0x7f0800df;
        public static final int text_monday=0x7f080110;
        public static final int text_msg=0x7f080215;
        public static final int text_music=0x7f0800e0;
        public static final int text_name=0x7f0800e1;
        public static final int text_next_alarm=0x7f080206;
        public static final int text_no_alarm_scheduled=0x7f080207;
        public static final int text_no_alarms=0x7f0800e3;
        public static final int text_no_media=0x7f0800e4;
        public static final int text_none=0x7f0800e5;
        public static final int text_no_profiles=0x7f0800e6;
        public static final int text_no_sound_selected=0x7f0800e7;
        public static final int text_not_chosen=0x7f0800e8;
        public static final int text_not_licensed=0x7f0800e9;
        public static final int text_nov=0x7f080121;
        public static final int text_okt=0x7f080120;
        public static final int text_optional=0x7f0800ea;
        public static final int text_playlist=0x7f0800eb;
        public static final int text_playlists=0x7f0800ec;
        public static final int text_prealarm=0x7f0800ed;
        public static final int text_prealarm_time=0x7f08020e;
        public static final int text_profile=0x7f0800ee;
        public static final int text_profile_hint=0x7f080216;
        public static final int text_profile_settings=0x7f08021d;
        public static final int text_puzzle=0x7f080224;
        public static final int text_puzzle_correct_all=0x7f0800ef;
        public static final int text_puzzle_correct_once=0x7f0800f0;
        public static final int text_puzzle_error=0x7f0800f1;
        public static final int text_puzzle_test=0x7f0800f2;
        public static final int text_quickalarm=0x7f08020c;
        public static final int text_ringtone=0x7f0800f3;
        public static final int text_safe_alarm=0x7f0800f4;
        public static final int text_sat=0x7f0800f5;
        public static final int text_saturation=0x7f0801d5;
        public static final int text_saturday=0x7f080115;
        public static final int text_schedule=0x7f080217;
        public static final int text_sec=0x7f0800f6;
        public static final int text_sep=0x7f08011f;
        public static final int text_shift_next_alarm=0x7f0800f7;
        public static final int text_shuffle=0x7f080227;
        public static final int text_skip_alarm=0x7f0800f8;
        public static final int text_skipped_alarms=0x7f0800f9;
        public static final int text_snooze=0x7f0800fb;
        public static final int text_snooze_captcha=0x7f080229;
        public static final int text_snooze_fac=0x7f08022a;
        public static final int text_snooze_for=0x7f0800fa;
        public static final int text_snooze_max=0x7f080228;
        public static final int text_sound=0x7f0800fc;
        public static final int text_sounds=0x7f0800fd;
        public static final int text_sound_types=0x7f0800fe;
        public static final int text_strength=0x7f0800ff;
        public static final int text_sun=0x7f080100;
        public static final int text_sunday=0x7f080116;
        public static final int text_systemalarm=0x7f08020d;
        public static final int text_thu=0x7f080101;
        public static final int text_thursday=0x7f080113;
        public static final int text_time=0x7f080102;
        public static final int text_today=0x7f080103;
        public static final int text_tomorrow=0x7f080104;
        public static final int text_transparency=0x7f0801d6;
        public static final int text_trial=0x7f080105;
        public static final int text_tue=0x7f080106;
        public static final int text_tuesay=0x7f080111;
        public static final int text_unknown_album=0x7f080107;
        public static final int text_unknown_artist=0x7f080108;
        public static final int text_unlimited=0x7f080109;
        public static final int text_version=0x7f080299;
        public static final int text_vibration_only=0x7f08010a;
        public static final int text_volume=0x7f08010b;
        public static final int text_warning=0x7f08010c;
        public static final int text_wait=0x7f08010d;
        public static final int text_wed=0x7f08010e;
        public static final int text_wednesday=0x7f080112;
        public static final int text_weekly=0x7f08010f;
        public static final int time_default=0x7f0801df;
        public static final int time_format_title=0x7f0801de;
        public static final int time_help=0x7f0801e0;
        public static final int title_about=0x7f080197;
        public static final int title_background=0x7f0801e1;
        public static final int title_list_alarms=0x7f080210;
        public static final int title_list_profiles=0x7f080127;
        public static final int title_main_alarm=0x7f080128;
        public static final int title_panels_buttons=0x7f0801e2;
        public static final int title_puzzle_dots=0x7f080129;
        public static final int title_puzzle_math=0x7f08012a;
        public static final int title_select_sound_type=0x7f08012b;
        public static final int title_snooze_duration=0x7f08012c;
        public static final int title_version_history=0x7f080279;
        public static final int title_volcalib=0x7f08012d;
        public static final int toast_display_lock_mode_off=0x7f08007a;
        public static final int toast_display_lock_mode_on=0x7f080079;
        public static final int toast_nightdisplay_ad=0x7f080078;
        public static final int toast_nightdisplay_fontsize=0x7f080077;
        public static final int toast_slide_left=0x7f080076;
        public static final int translated_by=0x7f080199;
        public static final int translation_credits=0x7f080025;
        public static final int tts_1_hour=0x7f0801fe;
        public static final int tts_1_minute=0x7f080201;
        public static final int tts_alarm_default=0x7f0801f6;
        public static final int tts_alarm_msg=0x7f0801f5;
        public static final int tts_dismiss_default=0x7f0801f8;
        public static final int tts_dismiss_msg=0x7f0801f7;
        public static final int tts_enable_in_profile=0x7f080203;
        public static final int tts_gt_1_hour=0x7f0801ff;
        public static final int tts_gt_1_minute=0x7f080202;
        public static final int tts_in_hours_and_minutes=0x7f080200;
        public static final int tts_info_msg=0x7f0801ef;
        public static final int tts_lang_english=0x7f0801eb;
        public static final int tts_lang_none=0x7f0801ea;
        public static final int tts_lang_user=0x7f0801ec;
        public static final int tts_msg2_help=0x7f080205;
        public static final int tts_msg_help=0x7f080204;
        public static final int tts_nightdisplay_default=0x7f0801f4;
        public static final int tts_nightdisplay_msg=0x7f0801f3;
        public static final int tts_nightdisplay_title=0x7f0801f2;
        public static final int tts_off=0x7f0801f1;
        public static final int tts_on=0x7f0801f0;
        public static final int tts_snooze_default=0x7f0801fc;
        public static final int tts_snooze_off=0x7f0801fb;
        public static final int tts_snooze_on=0x7f0801fa;
        public static final int tts_snooze_prealarm=0x7f0801fd;
        public static final int tts_snooze_title=0x7f0801f9;
        public static final int wallet_buy_button_place_holder=0x7f080022;
        public static final int wallpaper_custom=0x7f0801e6;
        public static final int wallpaper_internal=0x7f0801e5;
        public static final int wallpaper_solid=0x7f0801e4;
        public static final int wallpaper_transparency=0x7f0801e7;
        public static final int wallpaper_transparency_hint_dec=0x7f0801e9;
        public static final int wallpaper_transparency_hint_inc=0x7f0801e8;
        public static final int wallpaper_transparent=0x7f0801e3;
        public static final int warning_backup_exists=0x7f080071;
        public static final int warning_early_alarm_loud=0x7f080072;
        public static final int warning_flip_vibration=0x7f080073;
        public static final int warning_title=0x7f080070;
        public static final int widget_dateformat_default=0x7f08018f;
        public static final int widget_no_alarm_scheduled_line_1=0x7f080190;
        public static final int widget_no_alarm_scheduled_line_2=0x7f080191;
    }
    public static final class style {
        public static final int NightdisplayButton=0x7f070017;
        public static final int RoundTouchButton=0x7f070018;
        public static final int SettingLayout=0x7f070019;
        public static final int Theme_Dialog=0x7f070005;
        public static final int Theme_IAPTheme=0x7f070000;
        public static final int WalletFragmentDefaultButtonTextAppearance=0x7f070003;
        public static final int WalletFragmentDefaultDetailsHeaderTextAppearance=0x7f070002;
        public static final int WalletFragmentDefaultDetailsTextAppearance=0x7f070001;
        public static final int WalletFragmentDefaultStyle=0x7f070004;
        public static final int dialog=0x7f070006;
        public static final int dialogError=0x7f070016;
        public static final int dialogInfo=0x7f070015;
        public static final int horizButton=0x7f07000b;
        public static final int horizSpacer=0x7f07000d;
        public static final int infoProfAlrm=0x7f070010;
        public static final int labelProfAlrm=0x7f070011;
        public static final int ndIcons=0x7f07000e;
        public static final int rowProfAlrm=0x7f070012;
        public static final int singleButton=0x7f07000f;
        public static final int snoozeOptionButton=0x7f07000c;
        public static final int spinnerProfAlrm=0x7f070014;
        public static final int timePicker_btn=0x7f070007;
        public static final int timePicker_digit=0x7f07000a;
        public static final int timePicker_fixbtn=0x7f070008;
        public static final int timePicker_fixbtn2=0x7f070009;
        public static final int valueProfAlrm=0x7f070013;
    }
    public static final class styleable {
        /** Attributes that can be used with a AdsAttrs.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #AdsAttrs_adSize com.solvinex.android.gentlealarmtrial:adSize}</code></td><td></td></tr>
           <tr><td><code>{@link #AdsAttrs_adSizes com.solvinex.android.gentlealarmtrial:adSizes}</code></td><td></td></tr>
           <tr><td><code>{@link #AdsAttrs_adUnitId com.solvinex.android.gentlealarmtrial:adUnitId}</code></td><td></td></tr>
           </table>
           @see #AdsAttrs_adSize
           @see #AdsAttrs_adSizes
           @see #AdsAttrs_adUnitId
         */
        public static final int[] AdsAttrs = {
            0x7f010000, 0x7f010001, 0x7f010002
        };
        /**
          <p>This symbol is the offset where the {@link com.solvinex.android.gentlealarmtrial.R.attr#adSize}
          attribute's value can be found in the {@link #AdsAttrs} array.

          @attr name com.solvinex.android.gentlealarmtrial:adSize
        */
        public static final int AdsAttrs_adSize = 0;
        /**
          <p>This symbol is the offset where the {@link com.solvinex.android.gentlealarmtrial.R.attr#adSizes}
          attribute's value can be found in the {@link #AdsAttrs} array.

          @attr name com.solvinex.android.gentlealarmtrial:adSizes
        */
        public static final int AdsAttrs_adSizes = 1;
        /**
          <p>This symbol is the offset where the {@link com.solvinex.android.gentlealarmtrial.R.attr#adUnitId}
          attribute's value can be found in the {@link #AdsAttrs} array.

          @attr name com.solvinex.android.gentlealarmtrial:adUnitId
        */
        public static final int AdsAttrs_adUnitId = 2;
        /** Attributes that can be used with a DatePicker_ScrollSafe.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #DatePicker_ScrollSafe_calendarViewShown com.solvinex.android.gentlealarmtrial:calendarViewShown}</code></td><td></td></tr>
           <tr><td><code>{@link #DatePicker_ScrollSafe_endYear com.solvinex.android.gentlealarmtrial:endYear}</code></td><td></td></tr>
           <tr><td><code>{@link #DatePicker_ScrollSafe_maxDate com.solvinex.android.gentlealarmtrial:maxDate}</code></td><td></td></tr>
           <tr><td><code>{@link #DatePicker_ScrollSafe_minDate com.solvinex.android.gentlealarmtrial:minDate}</code></td><td></td></tr>
           <tr><td><code>{@link #DatePicker_ScrollSafe_spinnersShown com.solvinex.android.gentlealarmtrial:spinnersShown}</code></td><td></td></tr>
           <tr><td><code>{@link #DatePicker_ScrollSafe_startYear com.solvinex.android.gentlealarmtrial:startYear}</code></td><td></td></tr>
           </table>
           @see #DatePicker_ScrollSafe_calendarViewShown
           @see #DatePicker_ScrollSafe_endYear
           @see #DatePicker_ScrollSafe_maxDate
           @see #DatePicker_ScrollSafe_minDate
           @see #DatePicker_ScrollSafe_spinnersShown
           @see #DatePicker_ScrollSafe_startYear
         */
        public static final int[] DatePicker_ScrollSafe = {
            0x7f010025, 0x7f010026, 0x7f010027, 0x7f010028, 
            0x7f010029, 0x7f01002a
        };
        /**
          <p>This symbol is the offset where the {@link com.solvinex.android.gentlealarmtrial.R.attr#calendarViewShown}
          attribute's value can be found in the {@link #DatePicker_ScrollSafe} array.

          @attr name com.solvinex.android.gentlealarmtrial:calendarViewShown
        */
        public static final int DatePicker_ScrollSafe_calendarViewShown = 3;
        /**
          <p>This symbol is the offset where the {@link com.solvinex.android.gentlealarmtrial.R.attr#endYear}
          attribute's value can be found in the {@link #DatePicker_ScrollSafe} array.

          @attr name com.solvinex.android.gentlealarmtrial:endYear
        */
        public static final int DatePicker_ScrollSafe_endYear = 1;
        /**
          <p>This symbol is the offset where the {@link com.solvinex.android.gentlealarmtrial.R.attr#maxDate}
          attribute's value can be found in the {@link #DatePicker_ScrollSafe} array.

          @attr name com.solvinex.android.gentlealarmtrial:maxDate
        */
        public static final int DatePicker_ScrollSafe_maxDate = 5;
        /**
          <p>This symbol is the offset where the {@link com.solvinex.android.gentlealarmtrial.R.attr#minDate}
          attribute's value can be found in the {@link #DatePicker_ScrollSafe} array.

          @attr name com.solvinex.android.gentlealarmtrial:minDate
        */
        public static final int DatePicker_ScrollSafe_minDate = 4;
        /**
          <p>This symbol is the offset where the {@link com.solvinex.android.gentlealarmtrial.R.attr#spinnersShown}
          attribute's value can be found in the {@link #DatePicker_ScrollSafe} array.

          @attr name com.solvinex.android.gentlealarmtrial:spinnersShown
        */
        public static final int DatePicker_ScrollSafe_spinnersShown = 2;
        /**
          <p>This symbol is the offset where the {@link com.solvinex.android.gentlealarmtrial.R.attr#startYear}
          attribute's value can be found in the {@link #DatePicker_ScrollSafe} array.

          @attr name com.solvinex.android.gentlealarmtrial:startYear
        */
        public static final int DatePicker_ScrollSafe_startYear = 0;
        /** Attributes that can be used with a LoadingImageView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #LoadingImageView_circleCrop com.solvinex.android.gentlealarmtrial:circleCrop}</code></td><td></td></tr>
           <tr><td><code>{@link #LoadingImageView_imageAspectRatio com.solvinex.android.gentlealarmtrial:imageAspectRatio}</code></td><td></td></tr>
           <tr><td><code>{@link #LoadingImageView_imageAspectRatioAdjust com.solvinex.android.gentlealarmtrial:imageAspectRatioAdjust}</code></td><td></td></tr>
           </table>
           @see #LoadingImageView_circleCrop
           @see #LoadingImageView_imageAspectRatio
           @see #LoadingImageView_imageAspectRatioAdjust
         */
        public static final int[] LoadingImageView = {
            0x7f010003, 0x7f010004, 0x7f010005
        };
        /**
          <p>This symbol is the offset where the {@link com.solvinex.android.gentlealarmtrial.R.attr#circleCrop}
          attribute's value can be found in the {@link #LoadingImageView} array.

          @attr name com.solvinex.android.gentlealarmtrial:circleCrop
        */
        public static final int LoadingImageView_circleCrop = 2;
        /**
          <p>This symbol is the offset where the {@link com.solvinex.android.gentlealarmtrial.R.attr#imageAspectRatio}
          attribute's value can be found in the {@link #LoadingImageView} array.

          @attr name com.solvinex.android.gentlealarmtrial:imageAspectRatio
        */
        public static final int LoadingImageView_imageAspectRatio = 1;
        /**
          <p>This symbol is the offset where the {@link com.solvinex.android.gentlealarmtrial.R.attr#imageAspectRatioAdjust}
          attribute's value can be found in the {@link #LoadingImageView} array.

          @attr name com.solvinex.android.gentlealarmtrial:imageAspectRatioAdjust
        */
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        /** Attributes that can be used with a MapAttrs.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #MapAttrs_cameraBearing com.solvinex.android.gentlealarmtrial:cameraBearing}</code></td><td></td></tr>
           <tr><td><code>{@link #MapAttrs_cameraTargetLat com.solvinex.android.gentlealarmtrial:cameraTargetLat}</code></td><td></td></tr>
           <tr><td><code>{@link #MapAttrs_cameraTargetLng com.solvinex.android.gentlealarmtrial:cameraTargetLng}</code></td><td></td></tr>
           <tr><td><code>{@link #MapAttrs_cameraTilt com.solvinex.android.gentlealarmtrial:cameraTilt}</code></td><td></td></tr>
           <tr><td><code>{@link #MapAttrs_cameraZoom com.solvinex.android.gentlealarmtrial:cameraZoom}</code></td><td></td></tr>
           <tr><td><code>{@link #MapAttrs_liteMode com.solvinex.android.gentlealarmtrial:liteMode}</code></td><td></td></tr>
           <tr><td><code>{@link #MapAttrs_mapType com.solvinex.android.gentlealarmtrial:mapType}</code></td><td></td></tr>
           <tr><td><code>{@link #MapAttrs_uiCompass com.solvinex.android.gentlealarmtrial:uiCompass}</code></td><td></td></tr>
           <tr><td><code>{@link #MapAttrs_uiMapToolbar com.solvinex.android.gentlealarmtrial:uiMapToolbar}</code></td><td></td></tr>
           <tr><td><code>{@link #MapAttrs_uiRotateGestures com.solvinex.android.gentlealarmtrial:uiRotateGestures}</code></td><td></td></tr>
           <tr><td><code>{@link #MapAttrs_uiScrollGestures com.solvinex.android.gentlealarmtrial:uiScrollGestures}</code></td><td></td></tr>
           <tr><td><code>{@link #MapAttrs_uiTiltGestures com.solvinex.android.gentlealarmtrial:uiTiltGestures}</code></td><td></td></tr>
           <tr><td><code>{@link #MapAttrs_uiZoomControls com.solvinex.android.gentlealarmtrial:uiZoomControls}</code></td><td></td></tr>
           <tr><td><code>{@link #MapAttrs_uiZoomGestures com.solvinex.android.gentlealarmtrial:uiZoomGestures}</code></td><td></td></tr>
           <tr><td><code>{@link #MapAttrs_useViewLifecycle com.solvinex.android.gentlealarmtrial:useViewLifecycle}</code></td><td></td></tr>
           <tr><td><code>{@link #MapAttrs_zOrderOnTop com.solvinex.android.gentlealarmtrial:zOrderOnTop}</code></td><td></td></tr>
           </table>
           @see #MapAttrs_cameraBearing
           @see #MapAttrs_cameraTargetLat
           @see #MapAttrs_cameraTargetLng
           @see #MapAttrs_cameraTilt
           @see #MapAttrs_cameraZoom
           @see #MapAttrs_liteMode
           @see #MapAttrs_mapType
           @see #MapAttrs_uiCompass
           @see #MapAttrs_uiMapToolbar
           @see #MapAttrs_uiRotateGestures
           @see #MapAttrs_uiScrollGestures
           @see #MapAttrs_uiTiltGestures
           @see #MapAttrs_uiZoomControls
           @see #MapAttrs_uiZoomGestures
           @see #MapAttrs_useViewLifecycle
           @see #MapAttrs_zOrderOnTop
         */
        public static final int[] MapAttrs = {
            0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009, 
            0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d, 
            0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011, 
            0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015
        };
        /**
          <p>This symbol is the offset where the {@link com.solvinex.android.gentlealarmtrial.R.attr#cameraBearing}
          attribute's value can be found in the {@link #MapAttrs} array.

          @attr name com.solvinex.android.gentlealarmtrial:cameraBearing
        */
        public static final int MapAttrs_cameraBearing = 1;
        /**
          <p>This symbol is the offset where the {@link com.solvinex.android.gentlealarmtrial.R.attr#cameraTargetLat}
          attribute's value can be found in the {@link #MapAttrs} array.

          @attr name com.solvinex.android.gentlealarmtrial:cameraTargetLat
        */
        public static final int MapAttrs_cameraTargetLat = 2;
        /**
          <p>This symbol is the offset where the {@link com.solvinex.android.gentlealarmtrial.R.attr#cameraTargetLng}
          attribute's value can be found in the {@link #MapAttrs} array.

          @attr name com.solvinex.android.gentlealarmtrial:cameraTargetLng
        */
        public static final int MapAttrs_cameraTargetLng = 3;
        /**
          <p>This symbol is the offset where the {@link com.solvinex.android.gentlealarmtrial.R.attr#cameraTilt}
          attribute's value can be found in the {@link #MapAttrs} array.

          @attr name com.solvinex.android.gentlealarmtrial:cameraTilt
        */
        public static final int MapAttrs_cameraTilt = 4;
        /**
          <p>This symbol is the offset where the {@link com.solvinex.android.gentlealarmtrial.R.attr#cameraZoom}
          attribute's value can be found in the {@link #MapAttrs} array.

          @attr name com.solvinex.android.gentlealarmtrial:cameraZoom
        */
        public static final int MapAttrs_cameraZoom = 5;
        /**
          <p>This symbol is the offset where the {@link com.solvinex.android.gentlealarmtrial.R.attr#liteMode}
          attribute's value can be found in the {@link #MapAttrs} array.

          @attr name com.solvinex.android.gentlealarmtrial:liteMode
        */
        public static final int MapAttrs_liteMode = 6;
        /**
          <p>This symbol is the offset where the {@link com.solvinex.android.gentlealarmtrial.R.attr#mapType}
          attribute's value can be found in the {@link #MapAttrs} array.

          @attr name com.solvinex.android.gentlealarmtrial:mapType
        */
        public static final int MapAttrs_mapType = 0;
        /**
          <p>This symbol is the offset where the {@link com.solvinex.android.gentlealarmtrial.R.attr#uiCompass}
          attribute's value can be found in the {@link #MapAttrs} array.

          @attr name com.solvinex.android.gentlealarmtrial:uiCompass
        */
        public static final int MapAttrs_uiCompass = 7;
        /**
          <p>This symbol is the offset where the {@link com.solvinex.android.gentlealarmtrial.R.attr#uiMapToolbar}
          attribute's value can be found in the {@link #MapAttrs} array.

          @attr name com.solvinex.android.gentlealarmtrial:uiMapToolbar
        */
        public static final int MapAttrs_uiMapToolbar = 15;
        /**
          <p>This symbol is the offset where the {@link com.solvinex.android.gentlealarmtrial.R.attr#uiRotateGestures}
          attribute's value can be found in the {@link #MapAttrs} array.

          @attr name com.solvinex.android.gentlealarmtrial:uiRotateGestures
        */
        public static final int MapAttrs_uiRotateGestures = 8;
        /**
          <p>This symbol is the offset where the {@link com.solvinex.android.gentlealarmtrial.R.attr#uiScrollGestures}
          attribute's value can be found in the {@link #MapAttrs} array.

          @attr name com.solvinex.android.gentlealarmtrial:uiScrollGestures
        */
        public static final int MapAttrs_uiScrollGestures = 9;
        /**
          <p>This symbol is the offset where the {@link com.solvinex.android.gentlealarmtrial.R.attr#uiTiltGestures}
          attribute's value can be found in the {@link #MapAttrs} array.

          @attr name com.solvinex.android.gentlealarmtrial:uiTiltGestures
        */
        public static final int MapAttrs_uiTiltGestures = 10;
        /**
          <p>This symbol is the offset where the {@link com.solvinex.android.gentlealarmtrial.R.attr#uiZoomControls}
          attribute's value can be found in the {@link #MapAttrs} array.

          @attr name com.solvinex.android.gentlealarmtrial:uiZoomControls
        */
        public static final int MapAttrs_uiZoomControls = 11;
        /**
          <p>This symbol is the offset where the {@link com.solvinex.android.gentlealarmtrial.R.attr#uiZoomGestures}
          attribute's value can be found in the {@link #MapAttrs} array.

          @attr name com.solvinex.android.gentlealarmtrial:uiZoomGestures
        */
        public static final int MapAttrs_uiZoomGestures = 12;
        /**
          <p>This symbol is the offset where the {@link com.solvinex.android.gentlealarmtrial.R.attr#useViewLifecycle}
          attribute's value can be found in the {@link #MapAttrs} array.

          @attr name com.solvinex.android.gentlealarmtrial:useViewLifecycle
        */
        public static final int MapAttrs_useViewLifecycle = 13;
        /**
          <p>This symbol is the offset where the {@link com.solvinex.android.gentlealarmtrial.R.attr#zOrderOnTop}
          attribute's value can be found in the {@link #MapAttrs} array.

          @attr name com.solvinex.android.gentlealarmtrial:zOrderOnTop
        */
        public static final int MapAttrs_zOrderOnTop = 14;
        /** Attributes that can be used with a SoundGallery.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #SoundGallery_android_galleryItemBackground android:galleryItemBackground}</code></td><td></td></tr>
           </table>
           @see #SoundGallery_android_galleryItemBackground
         */
        public static final int[] SoundGallery = {
            0x0101004c
        };
        /**
          <p>This symbol is the offset where the {@link android.R.attr#galleryItemBackground}
          attribute's value can be found in the {@link #SoundGallery} array.

          @attr name android:galleryItemBackground
        */
        public static final int SoundGallery_android_galleryItemBackground = 0;
        /** Attributes that can be used with a WalletFragmentOptions.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #WalletFragmentOptions_appTheme com.solvinex.android.gentlealarmtrial:appTheme}</code></td><td></td></tr>
           <tr><td><code>{@link #WalletFragmentOptions_environment com.solvinex.android.gentlealarmtrial:environment}</code></td><td></td></tr>
           <tr><td><code>{@link #WalletFragmentOptions_fragmentMode com.solvinex.android.gentlealarmtrial:fragmentMode}</code></td><td></td></tr>
           <tr><td><code>{@link #WalletFragmentOptions_fragmentStyle com.solvinex.android.gentlealarmtrial:fragmentStyle}</code></td><td></td></tr>
           </table>
           @see #WalletFragmentOptions_appTheme
           @see #WalletFragmentOptions_environment
           @see #WalletFragmentOptions_fragmentMode
           @see #WalletFragmentOptions_fragmentStyle
         */
        public static final int[] WalletFragmentOptions = {
            0x7f010016, 0x7f010017, 0x7f010018, 0x7f010019
        };
        /**
          <p>This symbol is the offset where the {@link com.solvinex.android.gentlealarmtrial.R.attr#appTheme}
          attribute's value can be found in the {@link #WalletFragmentOptions} array.

          @attr name com.solvinex.android.gentlealarmtrial:appTheme
        */
        public static final int WalletFragmentOptions_appTheme = 0;
        /**
          <p>This symbol is the offset where the {@link com.solvinex.android.gentlealarmtrial.R.attr#environment}
          attribute's value can be found in the {@link #WalletFragmentOptions} array.

          @attr name com.solvinex.android.gentlealarmtrial:environment
        */
        public static final int WalletFragmentOptions_environment = 1;
        /**
          <p>This symbol is the offset where the {@link com.solvinex.android.gentlealarmtrial.R.attr#fragmentMode}
          attribute's value can be found in the {@link #WalletFragmentOptions} array.

          @attr name com.solvinex.android.gentlealarmtrial:fragmentMode
        */
        public static final int WalletFragmentOptions_fragmentMode = 3;
        /**
          <p>This symbol is the offset where the {@link com.solvinex.android.gentlealarmtrial.R.attr#fragmentStyle}
          attribute's value can be found in the {@link #WalletFragmentOptions} array.

          @attr name com.solvinex.android.gentlealarmtrial:fragmentStyle
        */
        public static final int WalletFragmentOptions_fragmentStyle = 2;
        /** Attributes that can be used with a WalletFragmentStyle.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #WalletFragmentStyle_buyButtonAppearance com.solvinex.android.gentlealarmtrial:buyButtonAppearance}</code></td><td></td></tr>
           <tr><td><code>{@link #WalletFragmentStyle_buyButtonHeight com.solvinex.android.gentlealarmtrial:buyButtonHeight}</code></td><td></td></tr>
           <tr><td><code>{@link #WalletFragmentStyle_buyButtonText com.solvinex.android.gentlealarmtrial:buyButtonText}</code></td><td></td></tr>
           <tr><td><code>{@link #WalletFragmentStyle_buyButtonWidth com.solvinex.android.gentlealarmtrial:buyButtonWidth}</code></td><td></td></tr>
           <tr><td><code>{@link #WalletFragmentStyle_maskedWalletDetailsBackground com.solvinex.android.gentlealarmtrial:maskedWalletDetailsBackground}</code></td><td></td></tr>
           <tr><td><code>{@link #WalletFragmentStyle_maskedWalletDetailsButtonBackground com.solvinex.android.gentlealarmtrial:maskedWalletDetailsButtonBackground}</code></td><td></td></tr>
           <tr><td><code>{@link #WalletFragmentStyle_maskedWalletDetailsButtonTextAppearance com.solvinex.android.gentlealarmtrial:maskedWalletDetailsButtonTextAppearance}</code></td><td></td></tr>
           <tr><td><code>{@link #WalletFragmentStyle_maskedWalletDetailsHeaderTextAppearance com.solvinex.android.gentlealarmtrial:maskedWalletDetailsHeaderTextAppearance}</code></td><td></td></tr>
           <tr><td><code>{@link #WalletFragmentStyle_maskedWalletDetailsLogoImageType com.solvinex.android.gentlealarmtrial:maskedWalletDetailsLogoImageType}</code></td><td></td></tr>
           <tr><td><code>{@link #WalletFragmentStyle_maskedWalletDetailsLogoTextColor com.solvinex.android.gentlealarmtrial:maskedWalletDetailsLogoTextColor}</code></td><td></td></tr>
           <tr><td><code>{@link #WalletFragmentStyle_maskedWalletDetailsTextAppearance com.solvinex.android.gentlealarmtrial:maskedWalletDetailsTextAppearance}</code></td><td></td></tr>
           </table>
           @see #WalletFragmentStyle_buyButtonAppearance
           @see #WalletFragmentStyle_buyButtonHeight
           @see #WalletFragmentStyle_buyButtonText
           @see #WalletFragmentStyle_buyButtonWidth
           @see #WalletFragmentStyle_maskedWalletDetailsBackground
           @see #WalletFragmentStyle_maskedWalletDetailsButtonBackground
           @see #WalletFragmentStyle_maskedWalletDetailsButtonTextAppearance
           @see #WalletFragmentStyle_maskedWalletDetailsHeaderTextAppearance
           @see #WalletFragmentStyle_maskedWalletDetailsLogoImageType
           @see #WalletFragmentStyle_maskedWalletDetailsLogoTextColor
           @see #WalletFragmentStyle_maskedWalletDetailsTextAppearance
         */
        public static final int[] WalletFragmentStyle = {
            0x7f01001a, 0x7f01001b, 0x7f01001c, 0x7f01001d, 
            0x7f01001e, 0x7f01001f, 0x7f010020, 0x7f010021, 
            0x7f010022, 0x7f010023, 0x7f010024
        };
        /**
          <p>This symbol is the offset where the {@link com.solvinex.android.gentlealarmtrial.R.attr#buyButtonAppearance}
          attribute's value can be found in the {@link #WalletFragmentStyle} array.

          @attr name com.solvinex.android.gentlealarmtrial:buyButtonAppearance
        */
        public static final int WalletFragmentStyle_buyButtonAppearance = 3;
        /**
          <p>This symbol is the offset where the {@link com.solvinex.android.gentlealarmtrial.R.attr#buyButtonHeight}
          attribute's value can be found in the {@link #WalletFragmentStyle} array.

          @attr name com.solvinex.android.gentlealarmtrial:buyButtonHeight
        */
        public static final int WalletFragmentStyle_buyButtonHeight = 0;
        /**
          <p>This symbol is the offset where the {@link com.solvinex.android.gentlealarmtrial.R.attr#buyButtonText}
          attribute's value can be found in the {@link #WalletFragmentStyle} array.

          @attr name com.solvinex.android.gentlealarmtrial:buyButtonText
        */
        public static final int WalletFragmentStyle_buyButtonText = 2;
        /**
          <p>This symbol is the offset where the {@link com.solvinex.android.gentlealarmtrial.R.attr#buyButtonWidth}
          attribute's value can be found in the {@link #WalletFragmentStyle} array.

          @attr name com.solvinex.android.gentlealarmtrial:buyButtonWidth
        */
        public static final int WalletFragmentStyle_buyButtonWidth = 1;
        /**
          <p>This symbol is the offset where the {@link com.solvinex.android.gentlealarmtrial.R.attr#maskedWalletDetailsBackground}
          attribute's value can be found in the {@link #WalletFragmentStyle} array.

          @attr name com.solvinex.android.gentlealarmtrial:maskedWalletDetailsBackground
        */
        public static final int WalletFragmentStyle_maskedWalletDetailsBackground = 6;
        /**
          <p>This symbol is the offset where the {@link com.solvinex.android.gentlealarmtrial.R.attr#maskedWalletDetailsButtonBackground}
          attribute's value can be found in the {@link #WalletFragmentStyle} array.

          @attr name com.solvinex.android.gentlealarmtrial:maskedWalletDetailsButtonBackground
        */
        public static final int WalletFragmentStyle_maskedWalletDetailsButtonBackground = 8;
        /**
          <p>This symbol is the offset where the {@link com.solvinex.android.gentlealarmtrial.R.attr#maskedWalletDetailsButtonTextAppearance}
          attribute's value can be found in the {@link #WalletFragmentStyle} array.

          @attr name com.solvinex.android.gentlealarmtrial:maskedWalletDetailsButtonTextAppearance
        */
        public static final int WalletFragmentStyle_maskedWalletDetailsButtonTextAppearance = 7;
        /**
          <p>This symbol is the offset where the {@link com.solvinex.android.gentlealarmtrial.R.attr#maskedWalletDetailsHeaderTextAppearance}
          attribute's value can be found in the {@link #WalletFragmentStyle} array.

          @attr name com.solvinex.android.gentlealarmtrial:maskedWalletDetailsHeaderTextAppearance
        */
        public static final int WalletFragmentStyle_maskedWalletDetailsHeaderTextAppearance = 5;
        /**
          <p>This symbol is the offset where the {@link com.solvinex.android.gentlealarmtrial.R.attr#maskedWalletDetailsLogoImageType}
          attribute's value can be found in the {@link #WalletFragmentStyle} array.

          @attr name com.solvinex.android.gentlealarmtrial:maskedWalletDetailsLogoImageType
        */
        public static final int WalletFragmentStyle_maskedWalletDetailsLogoImageType = 10;
        /**
          <p>This symbol is the offset where the {@link com.solvinex.android.gentlealarmtrial.R.attr#maskedWalletDetailsLogoTextColor}
          attribute's value can be found in the {@link #WalletFragmentStyle} array.

          @attr name com.solvinex.android.gentlealarmtrial:maskedWalletDetailsLogoTextColor
        */
        public static final int WalletFragmentStyle_maskedWalletDetailsLogoTextColor = 9;
        /**
          <p>This symbol is the offset where the {@link com.solvinex.android.gentlealarmtrial.R.attr#maskedWalletDetailsTextAppearance}
          attribute's value can be found in the {@link #WalletFragmentStyle} array.

          @attr name com.solvinex.android.gentlealarmtrial:maskedWalletDetailsTextAppearance
        */
        public static final int WalletFragmentStyle_maskedWalletDetailsTextAppearance = 4;
    };
    public static final class xml {
        public static final int analytics_app_tracker=0x7f050000;
        public static final int analytics_global_config=0x7f050001;
        public static final int nightdisplay=0x7f050002;
        public static final int preferences=0x7f050003;
    }
}
