package androidx.cardview;

public final class R
{

  private R()
  {
  }

  public static final class attr
  {

    public static final int cardBackgroundColor;
    public static final int cardCornerRadius;
    public static final int cardElevation;
    public static final int cardMaxElevation;
    public static final int cardPreventCornerOverlap;
    public static final int cardUseCompatPadding;
    public static final int cardViewStyle = 2130903184;
    public static final int contentPadding;
    public static final int contentPaddingBottom;
    public static final int contentPaddingLeft;
    public static final int contentPaddingRight;
    public static final int contentPaddingTop;

    static 
    {
        cardBackgroundColor = 2130903177;
        cardCornerRadius = 2130903178;
        cardElevation = 2130903179;
        cardMaxElevation = 2130903181;
        cardPreventCornerOverlap = 2130903182;
        cardUseCompatPadding = 2130903183;
        contentPadding = 2130903322;
        contentPaddingBottom = 2130903323;
        contentPaddingLeft = 2130903325;
        contentPaddingRight = 2130903326;
        contentPaddingTop = 2130903328;
    }

    private attr()
    {
    }
  }

  public static final class color
  {

    public static final int cardview_dark_background = 2131034157;
    public static final int cardview_light_background = 2131034158;
    public static final int cardview_shadow_end_color = 2131034159;
    public static final int cardview_shadow_start_color;

    static 
    {
        cardview_shadow_start_color = 2131034160;
    }

    private color()
    {
    }
  }

  public static final class dimen
  {

    public static final int cardview_compat_inset_shadow;
    public static final int cardview_default_elevation = 2131099736;
    public static final int cardview_default_radius;

    static 
    {
        cardview_compat_inset_shadow = 2131099735;
        cardview_default_radius = 2131099737;
    }

    private dimen()
    {
    }
  }

  public static final class style
  {

    public static final int Base_CardView = 2131886093;
    public static final int CardView;
    public static final int CardView_Dark = 2131886350;
    public static final int CardView_Light = 2131886351;

    static 
    {
        CardView = 2131886349;
    }

    private style()
    {
    }
  }

  public static final class styleable
  {

    public static final int CardView[] = {
        16843071, 16843072, 2130903177, 2130903178, 2130903179, 2130903181, 2130903182, 2130903183, 2130903322, 2130903323, 
        2130903325, 2130903326, 2130903328
    };
    public static final int CardView_android_minHeight = 1;
    public static final int CardView_android_minWidth = 0;
    public static final int CardView_cardBackgroundColor = 2;
    public static final int CardView_cardCornerRadius = 3;
    public static final int CardView_cardElevation = 4;
    public static final int CardView_cardMaxElevation = 5;
    public static final int CardView_cardPreventCornerOverlap = 6;
    public static final int CardView_cardUseCompatPadding = 7;
    public static final int CardView_contentPadding = 8;
    public static final int CardView_contentPaddingBottom = 9;
    public static final int CardView_contentPaddingLeft = 10;
    public static final int CardView_contentPaddingRight = 11;
    public static final int CardView_contentPaddingTop = 12;

    private styleable()
    {
    }
  }

}
