/*
 * Binds one Category to a list row: setData keeps the category, and getView either reuses a
 * recycled row whose tag is a ViewHolder or inflates category_item, then writes the category name
 * into the row's text view.
 */
package co.solvalor.yelinformatica.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import co.solvalor.yelinformatica.R;
import co.solvalor.yelinformatica.entities.Category;

import com.draletra.adapter.Item;

public class ItemCategory implements Item {

    
    /**
     * Created from the first context passed to this item's getView and reused after that.
     */
    private LayoutInflater inflater = null;
    private Category category;
    
    @Override
    public Object getData() {
        return category;
    }
    
    @Override
    public void setData(Object data) {
        // Data that is not a Category is ignored, so the previous value stays, or null if none was
        // set; getView then reads the name from whatever is stored.
        if(data instanceof Category)
            category = (Category) data;
    }
    
    @Override
    public View getView(View convertView, Context context) {
        ViewHolder viewHolder;
        
        // A row is reused only when its tag is a ViewHolder; otherwise a fresh layout is inflated.
        if(convertView != null && convertView.getTag() instanceof ViewHolder) {
            viewHolder  = (ViewHolder) convertView.getTag();
        }
        else {
            if(inflater == null)
                inflater = LayoutInflater.from(context);
            
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.category_item, null);
            
            viewHolder.tvNameCategory = (TextView) convertView.findViewById(R.id.tv_name_category_item);
        }
        
        viewHolder.tvNameCategory.setText(category.getNameCategory());
        
        return convertView;
    }

    private class ViewHolder {
        TextView tvNameCategory;
    }

}
