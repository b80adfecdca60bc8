/*
 * Shows cities in list rows and puts an upper-case letter header on a row only when it is the
 * first city with that first letter, found by scanning the list with getPositionForSection.
 */
package application.brent.com.rentbike.city;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import application.brent.com.rentbike.R;

import java.util.List;

/**
 * The sorted city list, with a letter header over the first city of each first letter.
 */
public class ItemBeanAdapter extends BaseAdapter {
    private Context context;
    private List<City> cityList;

    public ItemBeanAdapter(Context context, List<City> cityList) {
        this.context = context;
        this.cityList = cityList;
    }

    public void updateList(List<City> cityList) {
        this.cityList = cityList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cityList.size();
    }

    @Override
    public Object getItem(int position) {
        return cityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The first position whose first letter is the given char, or -1.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < cityList.size(); i++) {
            // section is compared as a char code with the first character of getFirstPY, so letter
            // keys and the "#" key work alike.
            if (cityList.get(i).getFirstPY().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.city_list_item, parent, false);
        }
        City city = cityList.get(position);
        TextView letter = (TextView) convertView.findViewById(R.id.city_letter);
        String firstPY = city.getFirstPY();
        // Example: for anshan, beijing, baoding the rows at 0 and 1 get headers A and B, and row 2
        // none; this relies on cities with one letter being next to each other.
        if (position == getPositionForSection(firstPY.charAt(0))) {
            letter.setText(firstPY.toUpperCase());
            letter.setVisibility(View.VISIBLE);
        } else {
            // Recycled rows may carry a visible header, so it is hidden explicitly.
            letter.setVisibility(View.GONE);
        }
        ((TextView) convertView.findViewById(R.id.city_name)).setText(city.getAreaName());
        return convertView;
    }
}
