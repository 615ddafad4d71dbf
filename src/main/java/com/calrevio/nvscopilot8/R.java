package com.calrevio.nvscopilot8;

public final class R {
  private R() {}

  public static final class color {
    public static int black = 2131034145;

    public static int white = 2131034854;

    private color() {}
  }

  public static final class drawable {
    public static int accept = 2131165304;

    public static int deals32 = 2131165315;

    public static int empty24 = 2131165321;

    public static int home32 = 2131165322;

    public static int ic_launcher_background = 2131165327;

    public static int ic_launcher_foreground = 2131165328;

    public static int nvs_mobile_logo = 2131165409;

    public static int settings32 = 2131165410;

    private drawable() {}
  }

  public static final class id {
    public static int main = 2131230960;

    private id() {}
  }

  public static final class layout {
    public static int activity_main = 2131427356;

    private layout() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 2131558400;

    public static int ic_launcher_foreground = 2131558401;

    public static int ic_launcher_round = 2131558402;

    private mipmap() {}
  }

  public static final class string {
    public static int api_name = 2131689500;

    public static int app_name = 2131689501;

    public static int btn_save = 2131689509;

    public static int server_port = 2131689631;

    public static int user_name = 2131689635;

    public static int user_pass = 2131689636;

    private string() {}
  }

  public static final class style {
    public static int Base_Theme_NVSCopilot8 = 2131755128;

    public static int Theme_NVSCopilot8 = 2131755634;

    private style() {}
  }

  public static final class xml {
    public static int backup_rules = 2131886080;

    public static int data_extraction_rules = 2131886081;

    private xml() {}
  }
}
