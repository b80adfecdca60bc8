/*
 * Keeps the full city list and a shown list; the Filter computes matches from the full list and
 * swaps the shown list in, and getCount, getItem and getView read only the shown one.
 */
package application.brent.com.rentbike.city;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The cities matching the search box: the name contains the text, or the pinyin starts with it.
 */
public class SearchCityAdapter extends BaseAdapter implements Filterable {
    private Context context;
    private List<City> allCities;
    private List<City> shownCities;

    public SearchCityAdapter(Context context, List<City> cityList) {
        this.context = context;
        this.allCities = cityList;
        // Before the first filtering both references point to the same list, so every city is
        // shown.
        this.shownCities = cityList;
    }

    @Override
    public int getCount() {
        return shownCities.size();
    }

    @Override
    public City getItem(int position) {
        return shownCities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(getItem(position).getAreaName());
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Runs on the Filter's worker thread; text is trimmed and lower-cased, so " Bei"
                // and "bei" match alike.
                String text = constraint.toString().trim().toLowerCase();
                List<City> matches = new ArrayList<City>();
                for (City city : allCities) {
                    String pinyin = city.getPinyin() == null ? "" : city.getPinyin().toLowerCase();
                    // The name is tested as it is, the pinyin in lower case: "bei" matches pinyin
                    // "Beijing", and an empty text matches every city because contains("") is
                    // true.
                    if (city.getAreaName().contains(text) || pinyin.startsWith(text)) {
                        matches.add(city);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread, replacing the shown list and redrawing; allCities is
                // untouched, so the next search again starts from every city.
                shownCities = (List<City>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
