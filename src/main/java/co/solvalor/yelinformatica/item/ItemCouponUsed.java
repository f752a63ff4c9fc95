/*
 * Binds a used coupon to a list row showing the company name, discount percentage, thumbnail and,
 * when a shipment exists, its date. setData stores the Coupon, and getView reuses a row tagged
 * with a ViewHolder or inflates coupon_used_item. It then colors the category text and percentage
 * background with the app light color, reformats the shipment date and loads the thumbnail. Image
 * options are static and built once by the first constructor, with loading_thumb as the
 * placeholder for stub, empty and failed images.
 */
package co.solvalor.yelinformatica.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.solvalor.yelinformatica.R;
import co.solvalor.yelinformatica.entities.Coupon;
import co.solvalor.yelinformatica.entities.Shipment;
import co.solvalor.yelinformatica.resource.ResourceCuponStar;
import co.solvalor.yelinformatica.utilities.UtilitiesViews;

import com.draletra.adapter.Item;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ItemCouponUsed implements Item {

    private Coupon coupon;

    @Override
    public Object getData() {
        return coupon;
    }

    private LayoutInflater inflater = null;
    /**
     * Shared by every ItemCouponUsed; only the first constructor call builds it.
     */
    private static DisplayImageOptions options;

    public ItemCouponUsed() {

        if (options == null)
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory()
                    .showImageForEmptyUri(R.drawable.loading_thumb)
                    .showStubImage(R.drawable.loading_thumb)
                    .showImageOnFail(R.drawable.loading_thumb)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .cacheOnDisc().build();

    }

    @Override
    public void setData(Object data) {
        if (data instanceof Coupon)
            coupon = (Coupon) data;
    }

    @Override
    public View getView(View convertView, Context context) {

        ViewHolder viewHolder;

        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            if (inflater == null)
                inflater = LayoutInflater.from(context);

            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.coupon_used_item, null);

            viewHolder.tvCompany = (TextView) convertView
                    .findViewById(R.id.tv_name_coupon_used_item);
            viewHolder.tvCategory = (TextView) convertView
                    .findViewById(R.id.tv_category_coupon_used_item);
            viewHolder.ivPromo = (ImageView) convertView
                    .findViewById(R.id.iv_logo_coupon_used_item);
            viewHolder.tvPercentage = (TextView) convertView
                    .findViewById(R.id.tv_percentage_coupon_used_item);
            viewHolder.tvDate = (TextView) convertView
                    .findViewById(R.id.tv_date_coupon_used_item);

        }

        // With no company, the name view keeps its existing text.
        if (coupon.getCompany() != null)
            viewHolder.tvCompany.setText(coupon.getCompany().getName());


        UtilitiesViews.setColorText(viewHolder.tvCategory, ResourceCuponStar.getInstance(context).getColorAppLight());
        UtilitiesViews.setColorBackGround(viewHolder.tvPercentage, ResourceCuponStar.getInstance(context).getColorAppLight());

        // With no shipment, the date view is left untouched.
        Shipment shipment = coupon.getShipment();
        if (shipment != null) {

            // Parsing and formatting use the same pattern and time zone, so a well-formed string
            // comes back in the same form. Because the formatter is lenient by default,
            // out-of-range fields roll over: month 13 becomes January of the next year.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                    Locale.getDefault());
            sdf.setTimeZone(TimeZone.getTimeZone("America/Buenos_Aires"));
            try {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(sdf.parse(shipment.getDate()));
                viewHolder.tvDate.setText(sdf.format(calendar.getTime()));
            } catch (Exception e) {
                viewHolder.tvDate.setText(shipment.getDate());
                e.printStackTrace();
            }

        }

        viewHolder.tvPercentage.setText(coupon.getPercentage());

        // Loads the thumbnail rather than the main photo; the listener fades each URI in only
        // once.
        ImageLoader.getInstance().displayImage(coupon.getPhotoThumnail(),
                viewHolder.ivPromo, options, new AnimateFirstDisplayListener());

        return convertView;
    }

    private class ViewHolder {
        TextView tvCompany, tvCategory;
        ImageView ivPromo;
        TextView tvPercentage, tvDate;
    }

    private static class AnimateFirstDisplayListener extends
            SimpleImageLoadingListener {

        /**
         * This list is separate from the ones in the other item classes, so the same URI fades in
         * once per class.
         */
        static final List<String> displayedImages = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}
