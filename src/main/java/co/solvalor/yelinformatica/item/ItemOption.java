/*
 * Renders one entry of an options menu as a list row that shows an icon, a title and a coloured
 * divider line. The adapter supplies an OptionData through setData, and getView later builds or
 * reuses the row view from it. Child views are looked up once, kept in a ViewHolder and stored as
 * the view's tag, so a recycled view skips inflation. The icon comes from the option's
 * MenuFragment.Options value, and the divider colour comes from ResourceCuponStar.
 */
package co.solvalor.yelinformatica.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.solvalor.yelinformatica.R;
import co.solvalor.yelinformatica.fragments.MenuFragment;
import co.solvalor.yelinformatica.resource.ResourceCuponStar;
import co.solvalor.yelinformatica.utilities.UtilitiesViews;

import com.draletra.adapter.Item;

public class ItemOption implements Item {

    /**
     * Created once from the first Context passed to this item's getView.
     */
    private LayoutInflater mInflater = null;
    /**
     * Stays null until setData receives an OptionData, and getView then returns the row without
     * binding any content.
     */
    private OptionData optionData = null;

    public ItemOption()
    {
    }

    /**
     * Copies only the reference, so both items share one OptionData and a change made through a
     * setter shows in both; OptionData.copy gives an independent instance.
     */
    public ItemOption(ItemOption item)
    {
        optionData = item.optionData;
    }

    public ItemOption copy()
    {
        return new ItemOption(this);
    }

    @Override
    public Object getData()
    {
        return optionData;
    }

    @Override
    public void setData(Object o) {
        // Any other argument, null included, is ignored and the previous data is kept.
        if (o instanceof OptionData)
            optionData = (OptionData) o;
    }

    @Override
    public View getView(View convertView, Context context)
    {
        ViewHolder holder;

        // A view is reused only if its tag is a ViewHolder, and this item's own rows always carry
        // one; any other view is replaced by a newly inflated one.
        if(convertView != null && convertView.getTag() instanceof ViewHolder)
            holder = (ViewHolder) convertView.getTag();
        else
        {
            if (mInflater == null)
                mInflater = LayoutInflater.from(context);
            convertView = mInflater.inflate(R.layout.option_menu_item, null);

            holder = new ViewHolder();
            holder.textView = (TextView)convertView.findViewById(R.id.option_title);
            holder.dividerLine = convertView.findViewById(R.id.line_divider);
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.option_icon);

            // Storing the holder as the tag is what lets the reuse branch above find it on later
            // calls.
            convertView.setTag(holder);
        }

        if (optionData != null)
        {
            loadIcon(optionData, holder.ivIcon);

            // The colour is read from the ResourceCuponStar instance for the given context on
            // every bind.
            UtilitiesViews.setColorBackGround(
                    holder.dividerLine,
                    ResourceCuponStar.getInstance(context).getColorAppLight());

            holder.textView.setText(optionData.name);
        }

        return convertView;
    }

    /**
     * Chooses a drawable from the option. MAIN_BENEFITS and RAFFLE both map to icon_stars, any
     * value not listed leaves the ImageView's current image unchanged, and a null option makes the
     * switch throw NullPointerException.
     */
    private void loadIcon(OptionData optionData, ImageView ivIcon)
    {
        MenuFragment.Options option = optionData.getOption();
        switch (option)
        {
            case MAIN_BENEFITS:
                ivIcon.setImageResource(R.drawable.icon_stars);
                break;
            case EXCLUSIVE_BENEFITS:
                ivIcon.setImageResource(R.drawable.icon_exclusive);
                break;
            case COUPONS_USED:
                ivIcon.setImageResource(R.drawable.icon_coupons);
                break;
            case PROFILE:
                ivIcon.setImageResource(R.drawable.icon_profile);
                break;
            case RAFFLE:
                ivIcon.setImageResource(R.drawable.icon_stars);
                break;
            case SUGGESTION:
                ivIcon.setImageResource(R.drawable.icon_suggestion);
                break;
            case FAVORITES:
                ivIcon.setImageResource(R.drawable.icon_favorites);
                break;
            case BENEFITS_BY_CATEGORY:
                ivIcon.setImageResource(R.drawable.icon_benefits);
                break;
            case BENEFITS_BY_ZONE:
                ivIcon.setImageResource(R.drawable.icon_map);
                break;
            case QUESTIONS:
                ivIcon.setImageResource(R.drawable.icon_questions);
                break;
        }
    }

    private static class ViewHolder
    {
        private TextView textView;
        private View dividerLine;
        private ImageView ivIcon;
    }

    public static class OptionData
    {
        private String name;
        private MenuFragment.Options option;
        private boolean last;

        /**
         * Defaults are an empty name, MAIN_BENEFITS and not last, so a bare instance still binds
         * without null checks.
         */
        public OptionData()
        {
            name = new String();
            option = MenuFragment.Options.MAIN_BENEFITS;
            last = false;
        }

        /**
         * The fields are copied one by one, and since String is immutable the copy is fully
         * independent of the source.
         */
        public OptionData(OptionData item)
        {
            name = item.name;
            option = item.option;
            last = item.last;
        }

        public OptionData copy()
        {
            return new OptionData(this);
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public MenuFragment.Options getOption() {
            return option;
        }

        public void setOption(MenuFragment.Options option) {
            this.option = option;
        }

        public boolean isLast() {
            return last;
        }

        public void setLast(boolean last) {
            this.last = last;
        }
    }

}
