package com.google.vr.widgets.common;

/**
 * Resource ids used by the VR widgets.
 */
public final class R {

  public static final class style {
    public static final int ControlButton = 0x7f0f00a4;
  }

  public static final class dimen {
    public static final int button_padding = 0x7f070046;
  }

  public static final class layout {
    public static final int ui_view_embed = 0x7f0b0098;
  }

  public static final class id {
    public static final int control_layout = 0x7f09004b;
    public static final int fullscreen_back_button = 0x7f09008b;
    public static final int fullscreen_button = 0x7f09008c;
    public static final int info_button = 0x7f0900b8;
    public static final int vr_mode_button = 0x7f0901e3;
    public static final int vrwidget_inner_view = 0x7f0901e9;
  }

  public static final class drawable {
    public static final int quantum_ic_arrow_back_white_24 = 0x7f0800cd;
    public static final int quantum_ic_cardboard_white_24 = 0x7f0800d0;
    public static final int quantum_ic_fullscreen_white_24 = 0x7f0800d1;
    public static final int quantum_ic_info_white_24 = 0x7f0800d2;
  }

}
