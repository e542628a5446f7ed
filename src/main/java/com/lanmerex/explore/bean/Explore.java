/*
 * Holds the categories that Gson reads from the "categories" JSON key, and derives showCategories,
 * the subset of them to display. setCategories replaces the map and then calls syncShow at once to
 * rebuild the derived list. Gson writes the field directly and skips the setter, so syncShow has
 * to be called after parsing. setShowCategories overwrites the derived list without checking it
 * against the map, and the next syncShow discards that list.
 */
package com.lanmerex.explore.bean;

import com.google.gson.annotations.SerializedName;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Explore {

    @SerializedName("categories")
    private Map<String, CategorySt> categories;

    /**
     * This field is derived from categories by syncShow and is null whenever categories is null.
     */
    private LinkedList<CategoryStWarp> showCategories;

    public final Map<String, CategorySt> getCategories() {
        return categories;
    }

    public final LinkedList<CategoryStWarp> getShowCategories() {
        return showCategories;
    }

    public final void setCategories(Map<String, CategorySt> categories) {
        this.categories = categories;
        syncShow();
    }

    public final void setShowCategories(LinkedList<CategoryStWarp> showCategories) {
        this.showCategories = showCategories;
    }

    // A category is shown if it has sessions, or a filter that is more than the language filter alone.
    public final void syncShow(){
        if (categories==null){
            showCategories = null;
            return;
        }
        // The new list follows the map's iteration order, and it replaces the old list only after
        // the loop ends.
        LinkedList<CategoryStWarp> shows = new LinkedList<CategoryStWarp>();
        Iterator<Map.Entry<String, CategorySt>> iterator = this.categories.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, CategorySt> entry = iterator.next();
            Collection<SessionSt> sessionStSet = entry.getValue().getSessions();
            if (sessionStSet!=null){
                if (!sessionStSet.isEmpty()){
                    shows.add(new CategoryStWarp(entry.getKey(),entry.getValue()));
                    continue;
                }
            }
            HashMap<String,List<String>> filter = entry.getValue().getFilter();
            if (filter!=null){
                // For example, a filter of {language} alone is hidden, {language, genre} is shown,
                // {genre} is shown, and an empty filter is hidden.
                if (!filter.isEmpty()&&(filter.size()>1|| !filter.containsKey("language"))){
                    shows.add(new CategoryStWarp(entry.getKey(),entry.getValue()));
                }
            }
        }
        showCategories = shows;
    }
}
