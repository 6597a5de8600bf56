package com.elrito.cnetfrance;

public final class R {
	public static final class attr {
	}

	public static final class color {
		public static final int transparent = 0x7f050000;
	}

	public static final class drawable {

		public static final int background = 0x7f020000;

		public static final int bg_cell = 0x7f020001;

		public static final int bg_comment_form = 0x7f020002;

		public static final int bg_frame160 = 0x7f020003;

		public static final int bg_frame160_245 = 0x7f020004;

		public static final int bg_frame320 = 0x7f020005;

		public static final int bg_frame480 = 0x7f020006;

		public static final int bg_frame480_land = 0x7f020007;

		public static final int bg_help = 0x7f020008;

		public static final int bg_help_overlay = 0x7f020009;

		public static final int bg_rating_blue_s = 0x7f02000a;

		public static final int bg_rating_gray_s = 0x7f02000b;

		public static final int bg_screen = 0x7f02000c;

		public static final int bg_search_bar = 0x7f02000d;

		public static final int bg_search_box = 0x7f02000e;

		public static final int bg_search_box_btn = 0x7f02000f;

		public static final int bg_search_box_l = 0x7f020010;

		public static final int bg_sentiment = 0x7f020011;

		public static final int bg_setting_b = 0x7f020012;

		public static final int bg_setting_edition = 0x7f020013;

		public static final int bg_setting_h = 0x7f020014;

		public static final int bg_setting_m = 0x7f020015;

		public static final int bg_setting_social = 0x7f020016;

		public static final int bg_setting_text = 0x7f020017;

		public static final int bg_story_bottom = 0x7f020018;

		public static final int bg_white = 0x7f020019;

		public static final int bgxml_rating_blue_s = 0x7f02001a;

		public static final int bgxml_rating_gray_s = 0x7f02001b;

		public static final int bgxml_setting = 0x7f02001c;

		public static final int btn_back = 0x7f02001d;

		public static final int btn_comment = 0x7f02001e;

		public static final int btn_empty = 0x7f02001f;

		public static final int btn_grid = 0x7f020020;

		public static final int btn_home = 0x7f020021;

		public static final int btn_like = 0x7f020022;

		public static final int btn_login_signup = 0x7f020023;

		public static final int btn_menu = 0x7f020024;

		public static final int btn_next = 0x7f020025;

		public static final int btn_play = 0x7f020026;

		public static final int btn_prev = 0x7f020027;

		public static final int btn_refresh = 0x7f020028;

		public static final int btn_share = 0x7f020029;

		public static final int icon = 0x7f02002a;

		public static final int icon_arrow = 0x7f02002b;

		public static final int icon_logo_30_30 = 0x7f02002c;

		public static final int icon_setting = 0x7f02002d;

		public static final int icon_star_blue = 0x7f02002e;

		public static final int icon_star_gray = 0x7f02002f;

		public static final int icon_star_red = 0x7f020030;

		public static final int menu_header = 0x7f020031;

		public static final int menu_row = 0x7f020032;

		public static final int menu_row_alt = 0x7f020033;

		public static final int nav_bar = 0x7f020034;

		public static final int nav_bar_logo = 0x7f020035;

		public static final int placeholder_140_102 = 0x7f020036;

		public static final int placeholder_300_165 = 0x7f020037;

		public static final int placeholder_320_320 = 0x7f020038;

		public static final int placeholder_99_60 = 0x7f020039;
	}

	public static final class id {
		public static final int adFrameContent = 0x7f080055;

		public static final int banner = 0x7f080056;

		public static final int btnAppRaterNo = 0x7f080002;

		public static final int btnAppRaterRemind = 0x7f080001;

		public static final int btnAppRaterYes = 0x7f080000;

		public static final int btnCommentLoadMore = 0x7f080003;

		public static final int btnInAppHome = 0x7f080016;

		public static final int btnMosaicLoadMore = 0x7f080027;

		public static final int btnMosaicSearch = 0x7f08001a;

		public static final int btnSearch = 0x7f080041;

		public static final int btnSearchLoadMore = 0x7f080045;

		public static final int btnSettingAbout = 0x7f08004b;

		public static final int btnSettingCNET = 0x7f080049;

		public static final int btnSettingFeedback = 0x7f08004c;

		public static final int btnSettingFont = 0x7f08004a;

		public static final int btnSettingPrivacy = 0x7f08004f;

		public static final int btnSettingRate = 0x7f08004d;

		public static final int btnSettingShare = 0x7f08004e;

		public static final int btnStoryComment = 0x7f08005c;

		public static final int btnStoryHome = 0x7f080059;

		public static final int btnStoryNext = 0x7f08005b;

		public static final int btnStoryPrev = 0x7f08005a;

		public static final int btnStoryShare = 0x7f08005f;

		public static final int btnTopAboutBack = 0x7f080053;

		public static final int btnTopCommentBack = 0x7f08000a;

		public static final int btnTopCommentLogo = 0x7f08000b;

		public static final int btnTopMosaicLogo = 0x7f080021;

		public static final int btnTopMosaicMenu = 0x7f080020;

		public static final int btnTopMosaicRefresh = 0x7f080022;

		public static final int btnTopSearchBack = 0x7f080044;

		public static final int btnTopSettingBack = 0x7f080051;

		public static final int commentCountProgressBar = 0x7f08005d;

		public static final int commentListHeader = 0x7f080007;

		public static final int commentListView = 0x7f080008;

		public static final int commentProgressBar = 0x7f080009;

		public static final int discoveryCommentAuthor = 0x7f08000c;

		public static final int discoveryCommentBody = 0x7f080004;

		public static final int discoveryCommentByline = 0x7f08000d;

		public static final int discoveryCommentCons = 0x7f080013;

		public static final int discoveryCommentFormBtn = 0x7f080006;

		public static final int discoveryCommentFormText = 0x7f080005;

		public static final int discoveryCommentPros = 0x7f080012;

		public static final int discoveryCommentRating = 0x7f080011;

		public static final int discoveryCommentRatingBG = 0x7f080010;

		public static final int discoveryCommentRatingContainer = 0x7f08000e;

		public static final int discoveryCommentSentiment = 0x7f08000f;

		public static final int galleryCaption = 0x7f080062;

		public static final int galleryHeader = 0x7f080061;

		public static final int inAppProgressBar = 0x7f080015;

		public static final int inAppWebView = 0x7f080014;

		public static final int menuIcon = 0x7f080026;

		public static final int menuListView = 0x7f08001b;

		public static final int menuSearchText = 0x7f080019;

		public static final int menuText = 0x7f080025;

		public static final int menuView = 0x7f080018;

		public static final int mosaicContainer = 0x7f080017;

		public static final int mosaicContianer1 = 0x7f080028;

		public static final int mosaicContianer2 = 0x7f08002c;

		public static final int mosaicContianer3 = 0x7f080030;

		public static final int mosaicContianer4 = 0x7f080034;

		public static final int mosaicContianer5 = 0x7f080038;

		public static final int mosaicContianer6 = 0x7f08003c;

		public static final int mosaicDate1 = 0x7f08002a;

		public static final int mosaicDate2 = 0x7f08002e;

		public static final int mosaicDate3 = 0x7f080032;

		public static final int mosaicDate4 = 0x7f080036;

		public static final int mosaicDate5 = 0x7f08003a;

		public static final int mosaicDate6 = 0x7f08003e;

		public static final int mosaicHelpOverlay = 0x7f080024;

		public static final int mosaicImage1 = 0x7f080029;

		public static final int mosaicImage2 = 0x7f08002d;

		public static final int mosaicImage3 = 0x7f080031;

		public static final int mosaicImage4 = 0x7f080035;

		public static final int mosaicImage5 = 0x7f080039;

		public static final int mosaicImage6 = 0x7f08003d;

		public static final int mosaicListView = 0x7f08001e;

		public static final int mosaicListViewContainer = 0x7f08001d;

		public static final int mosaicMainView = 0x7f08001c;

		public static final int mosaicTitle1 = 0x7f08002b;

		public static final int mosaicTitle2 = 0x7f08002f;

		public static final int mosaicTitle3 = 0x7f080033;

		public static final int mosaicTitle4 = 0x7f080037;

		public static final int mosaicTitle5 = 0x7f08003b;

		public static final int mosaicTitle6 = 0x7f08003f;

		public static final int progressBar = 0x7f08001f;

		public static final int progressBarSmall = 0x7f080023;

		public static final int searchListView = 0x7f080042;

		public static final int searchProgressBar = 0x7f080043;

		public static final int searchRowByline = 0x7f080047;

		public static final int searchRowImage = 0x7f080046;

		public static final int searchRowTitle = 0x7f080048;

		public static final int searchSearchText = 0x7f080040;

		public static final int settingAboutWeb = 0x7f080052;

		public static final int settingProgressBar = 0x7f080050;

		public static final int storyGallery = 0x7f080060;

		public static final int storyGalleryItemImage = 0x7f080063;

		public static final int storyProgressBar = 0x7f080058;

		public static final int storyView = 0x7f080054;

		public static final int storyWebView = 0x7f080057;

		public static final int textStoryCount = 0x7f08005e;
	}

	public static final class layout {

		public static final int app_rater_dialog = 0x7f030000;

		public static final int comment_footer = 0x7f030001;

		public static final int comment_form = 0x7f030002;

		public static final int comment_header = 0x7f030003;

		public static final int comment_list = 0x7f030004;

		public static final int comment_row = 0x7f030005;

		public static final int inapp_browser = 0x7f030006;

		public static final int main = 0x7f030007;

		public static final int menu_header = 0x7f030008;

		public static final int menu_item = 0x7f030009;

		public static final int mosaic_footer = 0x7f03000a;

		public static final int mosaic_row = 0x7f03000b;

		public static final int mosaic_row_alt = 0x7f03000c;

		public static final int search = 0x7f03000d;

		public static final int search_footer = 0x7f03000e;

		public static final int search_row = 0x7f03000f;

		public static final int setting = 0x7f030010;

		public static final int setting_about = 0x7f030011;

		public static final int story = 0x7f030012;

		public static final int story_gallery = 0x7f030013;

		public static final int story_gallery_row = 0x7f030014;
	}

	public static final class raw {

		public static final int review = 0x7f040000;

		public static final int story = 0x7f040001;
	}

	public static final class string {

		public static final int app_name = 0x7f060000;

		public static final int sentiment_own = 0x7f060001;

		public static final int sentiment_want = 0x7f060002;

		public static final int sentiment_no = 0x7f060003;

		public static final int byline_by = 0x7f060004;

		public static final int byline_date_format = 0x7f060005;

		public static final int editor_rating_label = 0x7f060006;

		public static final int user_rating_label = 0x7f060007;

		public static final int rating_value_1 = 0x7f060008;

		public static final int rating_value_2 = 0x7f060009;

		public static final int rating_not_rated = 0x7f06000a;

		public static final int product_pros_label = 0x7f06000b;

		public static final int product_cons_label = 0x7f06000c;

		public static final int product_specs_label = 0x7f06000d;

		public static final int product_price_label = 0x7f06000e;

		public static final int story_related = 0x7f06000f;

		public static final int comment_list_header = 0x7f060010;

		public static final int comment_list_footer = 0x7f060011;

		public static final int comment_error = 0x7f060012;

		public static final int comment_empty = 0x7f060013;

		public static final int comment_reviews_empty = 0x7f060014;

		public static final int comment_date_format = 0x7f060015;

		public static final int comment_user_reviews = 0x7f060016;

		public static final int comment_pros_label = 0x7f060017;

		public static final int comment_cons_label = 0x7f060018;

		public static final int comment_body_label = 0x7f060019;

		public static final int product_vote_error = 0x7f06001a;

		public static final int formated_date_one_mintue_ago = 0x7f06001b;

		public static final int formated_date_x_mintues_ago = 0x7f06001c;

		public static final int formated_date_one_hour_ago = 0x7f06001d;

		public static final int formated_date_x_hours_ago = 0x7f06001e;

		public static final int formated_date_format_short = 0x7f06001f;

		public static final int formated_date_format_long = 0x7f060020;

		public static final int error_feed = 0x7f060021;

		public static final int error_story = 0x7f060022;

		public static final int error_network = 0x7f060023;

		public static final int error_youtube = 0x7f060024;

		public static final int error_podcast = 0x7f060025;

		public static final int btn_label_ok = 0x7f060026;

		public static final int btn_label_cancel = 0x7f060027;

		public static final int btn_label_post = 0x7f060028;

		public static final int btn_label_loadmore = 0x7f060029;

		public static final int menu_setting = 0x7f06002a;

		public static final int setting_edition_selection = 0x7f06002b;

		public static final int setting_header_social = 0x7f06002c;

		public static final int setting_btn_login = 0x7f06002d;

		public static final int setting_btn_logout = 0x7f06002e;

		public static final int setting_confirm_logout_fb = 0x7f06002f;

		public static final int setting_confirm_logout_twitter = 0x7f060030;

		public static final int setting_header_edition = 0x7f060031;

		public static final int setting_btn_change = 0x7f060032;

		public static final int setting_header_app = 0x7f060033;

		public static final int setting_font_selection = 0x7f060035;

		public static final int setting_font_large = 0x7f060038;

		public static final int setting_font_medium = 0x7f060037;

		public static final int setting_font_small = 0x7f060036;

		public static final int setting_btn_font = 0x7f060034;

		public static final int setting_btn_feedback = 0x7f060039;

		public static final int setting_btn_share = 0x7f06003a;

		public static final int setting_btn_rate = 0x7f06003b;

		public static final int setting_btn_about = 0x7f06003c;

		public static final int setting_btn_privacy = 0x7f06003d;

		public static final int setting_feedback_title = 0x7f06003e;

		public static final int setting_share_title = 0x7f06003f;

		public static final int setting_share_body = 0x7f060040;

		public static final int setting_about_file = 0x7f060041;

		public static final int prompt_rating_title = 0x7f060042;

		public static final int prompt_rating_message = 0x7f060043;

		public static final int prompt_rating_btn_yes = 0x7f060044;

		public static final int prompt_rating_btn_remind = 0x7f060045;

		public static final int prompt_rating_btn_no = 0x7f060046;

		public static final int search_text_hint = 0x7f060047;

		public static final int search_no_result = 0x7f060048;
	}

	public static final class style {

		public static final int Theme_Transparent = 0x7f070000;
	}

	public static final class styleable {

		public static final int[] StoryGallery = { 0x0101004c };

		public static final int StoryGallery_android_galleryItemBackground = 0;
	}
}
