package com.draberen.trackerlib;

public final class R
{
  public R()
  {
  }

  public static final class style
  {
    public style()
    {
    }

    public static final int AppBaseTheme = 2131361803;
    public static final int AppTheme = 2131361937;
  }

  public static final class string
  {
    public string()
    {
    }

    public static final int action_settings = 2131231289;
    public static final int app_name = 2131230754;
    public static final int hello_world = 2131231301;
  }

  public static final class menu
  {
    public menu()
    {
    }

    public static final int main = 2131755008;
  }

  public static final class layout
  {
    public layout()
    {
    }

    public static final int main = 2130968634;
  }

  public static final class id
  {
    public id()
    {
    }

    public static final int action_settings = 2131689862;
    public static final int additem = 2131689702;
    public static final int flush = 2131689703;
  }

  public static final class drawable
  {
    public drawable()
    {
    }

    public static final int ic_launcher = 2130837776;
  }

  public static final class dimen
  {
    public dimen()
    {
    }

    public static final int activity_horizontal_margin = 2131296279;
    public static final int activity_vertical_margin = 2131296382;
  }
}
