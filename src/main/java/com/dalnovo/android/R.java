package com.dalnovo.android;

public final class R
{

  private R()
  {
  }

  public static final class mipmap
  {
    public static int ic_launcher = 0x7f0c0000;

    private mipmap()
    {
    }
  }

  public static final class drawable
  {
    public static int launch_background = 0x7f070073;
    public static int app_logo = 0x7f07004f;

    private drawable()
    {
    }
  }

  public static final class style
  {
    public static int LaunchTheme = 0x7f0e00a6;
    public static int NormalTheme = 0x7f0e00a7;

    private style()
    {
    }
  }

  public static final class xml
  {
    public static int identity_file_paths = 0x7f100000;

    private xml()
    {
    }
  }
}
