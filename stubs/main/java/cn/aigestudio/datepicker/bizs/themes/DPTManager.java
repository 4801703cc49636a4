// Stand-in for DatePicker's themes (cn.aigestudio.datepicker.bizs.themes).
package cn.aigestudio.datepicker.bizs.themes;

/** Keeps the theme the calendar is drawn with. */
public final class DPTManager {

    private static DPTManager instance;

    private DPTheme theme;

    private DPTManager() {
    }

    public static DPTManager getInstance() {
        if (instance == null) {
            instance = new DPTManager();
        }
        return instance;
    }

    public void initCalendar(DPTheme theme) {
        this.theme = theme;
    }
}
