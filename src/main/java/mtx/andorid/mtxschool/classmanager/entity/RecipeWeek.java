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

    public void setYearAndMonth(String yearAndMonth) {
        this.yearAndMonth = yearAndMonth;
    }

    public List<RecipeItem> getWeekRecipeItems() {
        if (weekRecipeItems == null) {
            weekRecipeItems = new ArrayList<RecipeItem>();
        }
        return weekRecipeItems;
    }

    public void setWeekRecipeItems(List<RecipeItem> weekRecipeItems) {
        this.weekRecipeItems = weekRecipeItems;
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

        public void setTitle(String title) {
            this.title = title;
        }

        public String getPageUrl() {
            return pageUrl;
        }

        public void setPageUrl(String pageUrl) {
            this.pageUrl = pageUrl;
        }
    }
}
