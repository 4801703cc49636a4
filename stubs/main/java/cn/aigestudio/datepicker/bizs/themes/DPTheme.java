// Stand-in for DatePicker's themes (cn.aigestudio.datepicker.bizs.themes).
package cn.aigestudio.datepicker.bizs.themes;

/** The calendar's colours. */
public abstract class DPTheme {

    public abstract int colorBG();

    public abstract int colorBGCircle();

    public abstract int colorTitleBG();

    public abstract int colorTitle();

    public abstract int colorToday();

    public abstract int colorG();

    public abstract int colorF();

    public abstract int colorWeekend();

    public abstract int colorHoliday();
}
