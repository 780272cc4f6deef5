package com.zentera;

/** Application resource IDs. */
public final class R {
    public static final class color {
        public static int accent_blue = 2131034137;
        public static int accent_green = 2131034138;
        public static int accent_orange = 2131034141;
        public static int accent_purple = 2131034142;
        public static int background = 2131034145;
        public static int black = 2131034150;
        public static int card_bg = 2131034161;
        public static int stroke_color = 2131035055;
        public static int text_gray = 2131035062;
        public static int text_white = 2131035063;
        public static int white = 2131035066;

        private color() {}
    }

    public static final class drawable {
        public static int bg_card = 2131165306;
        public static int bg_habit_item = 2131165307;
        public static int habit_book = 2131165321;
        public static int habit_meditation = 2131165322;
        public static int habit_no_sugar = 2131165323;
        public static int habit_sleep = 2131165324;
        public static int habit_water = 2131165325;
        public static int habit_workout = 2131165326;
        public static int ic_calendar = 2131165328;
        public static int ic_check = 2131165335;
        public static int ic_circle_pending = 2131165336;
        public static int ic_flame = 2131165341;
        public static int ic_habits = 2131165342;
        public static int ic_home = 2131165343;
        public static int ic_launcher_background = 2131165345;
        public static int ic_launcher_foreground = 2131165346;
        public static int ic_menu = 2131165350;
        public static int ic_notifications = 2131165356;
        public static int ic_stats = 2131165358;
        public static int user_profile = 2131165435;

        private drawable() {}
    }

    public static final class id {
        public static int bottomBar = 2131230821;
        public static int btnAdd = 2131230826;
        public static int btnCancel = 2131230827;
        public static int btnMenu = 2131230828;
        public static int btnNotifications = 2131230829;
        public static int btnSetReminder = 2131230830;
        public static int calendarView = 2131230833;
        public static int cardStreak = 2131230836;
        public static int etDailyNote = 2131230916;
        public static int etHabitDesc = 2131230917;
        public static int etHabitName = 2131230918;
        public static int etHabitTarget = 2131230919;
        public static int fabAdd = 2131230923;
        public static int imgFlame = 2131230964;
        public static int imgHabitIcon = 2131230965;
        public static int imgNavCalendar = 2131230966;
        public static int imgNavHabits = 2131230967;
        public static int imgNavHome = 2131230968;
        public static int imgNavStats = 2131230969;
        public static int imgProfile = 2131230970;
        public static int imgSelectBook = 2131230971;
        public static int imgSelectMeditation = 2131230972;
        public static int imgSelectNoSugar = 2131230973;
        public static int imgSelectSleep = 2131230974;
        public static int imgSelectWater = 2131230975;
        public static int imgSelectWorkout = 2131230976;
        public static int imgStatFlame = 2131230977;
        public static int imgStatus = 2131230978;
        public static int layoutCalendar = 2131230991;
        public static int layoutChart = 2131230992;
        public static int layoutControl = 2131230993;
        public static int layoutStats = 2131230994;
        public static int main = 2131231004;
        public static int navCalendar = 2131231063;
        public static int navHabits = 2131231064;
        public static int navHome = 2131231065;
        public static int navStats = 2131231066;
        public static int progressBar = 2131231126;
        public static int rvCalendarHistory = 2131231141;
        public static int rvHabits = 2131231142;
        public static int scrollIcons = 2131231149;
        public static int scrollView = 2131231152;
        public static int txtBestStreak = 2131231258;
        public static int txtDialogTitle = 2131231259;
        public static int txtGreeting = 2131231260;
        public static int txtHabitDesc = 2131231261;
        public static int txtHabitName = 2131231262;
        public static int txtHabitType = 2131231263;
        public static int txtNavCalendar = 2131231264;
        public static int txtNavHabits = 2131231265;
        public static int txtNavHome = 2131231266;
        public static int txtNavStats = 2131231267;
        public static int txtPerfectDay = 2131231268;
        public static int txtProgress = 2131231269;
        public static int txtProgressComplete = 2131231270;
        public static int txtProgressPercent = 2131231271;
        public static int txtProgressTitle = 2131231272;
        public static int txtReminderTime = 2131231273;
        public static int txtSelectIconLabel = 2131231274;
        public static int txtStatCompletion = 2131231275;
        public static int txtStatCompletionLabel = 2131231276;
        public static int txtStatStreak = 2131231277;
        public static int txtStatStreakLabel = 2131231278;
        public static int txtStatTotalHabits = 2131231279;
        public static int txtStatTotalHabitsLabel = 2131231280;
        public static int txtStreakTitle = 2131231281;
        public static int txtStreakValue = 2131231282;
        public static int txtSubGreeting = 2131231283;
        public static int weeklyChartView = 2131231301;

        private id() {}
    }

    public static final class layout {
        public static int activity_main = 2131427356;
        public static int dialog_add_habit = 2131427373;
        public static int item_habit = 2131427376;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 2131689500;

        private string() {}
    }

    public static final class style {
        public static int Base_Theme_ZenteRa = 2131755096;
        public static int Theme_ZenteRa = 2131755628;

        private style() {}
    }

    public static final class xml {
        public static int backup_rules = 2131886080;
        public static int data_extraction_rules = 2131886081;

        private xml() {}
    }

    private R() {}
}
