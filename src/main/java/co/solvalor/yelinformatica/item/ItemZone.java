/*
 * Renders a Location as a list row by placing its name in the category_item layout. The adapter
 * supplies the Location through setData, and getView reuses a view whose tag is a ViewHolder or
 * otherwise inflates a new one.
 */
package co.solvalor.yelinformatica.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import co.solvalor.yelinformatica.R;
import co.solvalor.yelinformatica.entities.Location;

import com.draletra.adapter.Item;

public class ItemZone implements Item {

    private Location location;
    /**
     * Created from the first Context passed to this item's getView and reused after that.
     */
    private LayoutInflater inflater;

    @Override
    public Object getData() {
        return location;
    }

    @Override
    public void setData(Object data) {

        // Anything that is not a Location, null included, leaves the current value in place.
        if (data instanceof Location)
            location = (Location) data;
    }

    @Override
    public View getView(View convertView, Context context)
    {
        ViewHolder viewHolder;

        if(convertView != null && convertView.getTag() instanceof ViewHolder)
            viewHolder = (ViewHolder) convertView.getTag();
        else
        {
            if (inflater == null)
                inflater = LayoutInflater.from(context);

            viewHolder = new ViewHolder();

            convertView = inflater.inflate(R.layout.category_item, null);

            viewHolder.tvNameLocation = (TextView) convertView.findViewById(R.id.tv_name_category_item);
        }

        // A Location must have been set through setData before this line, because a null location
        // fails here.
        viewHolder.tvNameLocation.setText(location.getName());

        return convertView;
    }

    private class ViewHolder {
        TextView tvNameLocation;
    }
}
