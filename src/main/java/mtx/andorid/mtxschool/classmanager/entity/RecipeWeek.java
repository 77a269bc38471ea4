package mtx.andorid.mtxschool.classmanager.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个月的每周食谱: the month title and one page per week. JSON keys are the field names.
 */
public class RecipeWeek {

    // 年月, 如 "2016年3月"
    private String yearAndMonth;
    // 每周的食谱 (never null)
    private List<RecipeItem> weekRecipeItems = new ArrayList<RecipeItem>();

    public String getYearAndMonth() {
        return yearAndMonth;
    }

    public List<RecipeItem> getWeekRecipeItems() {
        if (weekRecipeItems == null) {
            weekRecipeItems = new ArrayList<RecipeItem>();
        }
        return weekRecipeItems;
    }

    /**
     * 一周的食谱: its title and the web page that shows it.
     */
    public static class RecipeItem {

        private String title;
        private String pageUrl;

        public String getTitle() {
            return title;
        }

        public String getPageUrl() {
            return pageUrl;
        }
    }
}
