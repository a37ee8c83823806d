package com.bridalin.flujotv;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int flujo_black = 0x7f06003a;

    public static int flujo_dark = 0x7f06003b;

    public static int flujo_divider = 0x7f06003c;

    public static int flujo_focus = 0x7f06003d;

    public static int flujo_orange = 0x7f06003e;

    public static int flujo_panel = 0x7f06003f;

    public static int flujo_surface = 0x7f060040;

    public static int focus_blue = 0x7f060041;

    public static int focus_blue_solid = 0x7f060042;

    public static int ic_launcher_background = 0x7f060047;

    public static int topbar_icon = 0x7f06006d;

    public static int white = 0x7f060070;
  }

  public static final class drawable {
    private drawable() {}

    public static int app_background = 0x7f08004f;

    public static int banner_flujo = 0x7f080050;

    public static int banner_tv = 0x7f080051;

    public static int fl_ic_arrow_down = 0x7f0800a9;

    public static int fl_ic_arrow_up = 0x7f0800aa;

    public static int fl_ic_categories = 0x7f0800ab;

    public static int fl_ic_favorite = 0x7f0800ac;

    public static int fl_ic_favorite_filled = 0x7f0800ad;

    public static int fl_ic_fullscreen = 0x7f0800ae;

    public static int fl_ic_history = 0x7f0800af;

    public static int fl_ic_list = 0x7f0800b0;

    public static int fl_ic_notifications = 0x7f0800b1;

    public static int fl_ic_play = 0x7f0800b2;

    public static int fl_ic_profile = 0x7f0800b3;

    public static int fl_ic_refresh = 0x7f0800b4;

    public static int fl_ic_search = 0x7f0800b5;

    public static int fl_ic_wifi = 0x7f0800b6;

    public static int fl_menu_anime = 0x7f0800b7;

    public static int fl_menu_explore = 0x7f0800b8;

    public static int fl_menu_featured = 0x7f0800b9;

    public static int fl_menu_kids = 0x7f0800ba;

    public static int fl_menu_movies = 0x7f0800bb;

    public static int fl_menu_series = 0x7f0800bc;

    public static int fl_menu_tv = 0x7f0800bd;

    public static int ic_launcher = 0x7f0800c4;

    public static int ic_launcher_foreground = 0x7f0800c5;

    public static int ic_launcher_round = 0x7f0800c6;

    public static int ic_logo = 0x7f0800c7;

    public static int ic_logo_big = 0x7f0800c8;

    public static int ic_spinner_dots = 0x7f0800c9;

    public static int login_bg = 0x7f0800ca;

    public static int splash_background = 0x7f0800d8;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0e0000;

    public static int ic_launcher_flujo = 0x7f0e0001;

    public static int ic_launcher_flujo_round = 0x7f0e0002;

    public static int ic_launcher_round = 0x7f0e0003;
  }

  public static final class string {
    private string() {}

    public static int app_name = 0x7f10001c;

    public static int app_subtitle = 0x7f10001d;

    public static int login_button = 0x7f100063;

    public static int login_password = 0x7f100064;

    public static int login_server = 0x7f100065;

    public static int login_title = 0x7f100066;

    public static int login_username = 0x7f100067;

    public static int logout = 0x7f100068;

    public static int nav_drama = 0x7f1000a1;

    public static int nav_home = 0x7f1000a2;

    public static int nav_live = 0x7f1000a3;

    public static int nav_me = 0x7f1000a4;

    public static int nav_vod = 0x7f1000a5;

    public static int settings = 0x7f1000ae;
  }

  public static final class style {
    private style() {}

    public static int Theme_FlujoTV = 0x7f110132;
  }

  public static final class xml {
    private xml() {}

    public static int network_security_config = 0x7f130000;
  }
}
