/*
 * Renders one coupon row whose header sits on the right or left depending on the row index.
 * setData stores the Coupon, setPosition stores the index, and getView inflates or reuses the row,
 * then fills the side chosen by that index. It loads the main photo into that side's image through
 * the shared ImageLoader and applies the theme colors. The display options and the two tinted
 * triangle drawables are static, so the first constructor or getView call builds them and every
 * ItemCoupon shares them. Call setPosition before getView, because the index defaults to 0, which
 * selects the right-side layout.
 */
package co.solvalor.yelinformatica.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.solvalor.yelinformatica.R;
import co.solvalor.yelinformatica.entities.Coupon;
import co.solvalor.yelinformatica.resource.ResourceCuponStar;
import co.solvalor.yelinformatica.utilities.UtilitiesViews;

import com.draletra.adapter.Item;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ItemCoupon implements Item {

    private LayoutInflater inflater = null;
    private Coupon coupon;
    /**
     * Only the parity is used: 0 and other even values pick the right header, and odd values such
     * as 3 or -1 pick the left one, since -1 % 2 is -1.
     */
    private int pos = 0;
    /**
     * Shared by all instances: memory and disc caching, loading_main for the stub, empty-URI and
     * failure images, and power-of-two downsampling.
     */
    private static DisplayImageOptions options;

    /**
     * One Drawable instance per side is set into every row's ImageView, so its color filter
     * applies to all rows at once.
     */
    private static Drawable triangleLeft;
    private static Drawable triangleRight;

    public ItemCoupon() {
        // Only the first constructor to find options null builds them; later instances reuse the
        // same object.
        if (options == null)
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory()
                    .showImageForEmptyUri(R.drawable.loading_main)
                    .showStubImage(R.drawable.loading_main)
                    .showImageOnFail(R.drawable.loading_main)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .cacheOnDisc().build();
    }

    @Override
    public Object getData() {
        return coupon;
    }

    @Override
    public void setData(Object data) {
        if (data instanceof Coupon)
            coupon = (Coupon) data;
    }

    public void setPosition(int pos) {
        this.pos = pos;
    }

    @SuppressWarnings("deprecation")
	@Override
    public View getView(View convertView, Context context) {
        ViewHolder viewHolder;

        // Created lazily from the first context seen and tinted with MULTIPLY using the app black
        // color; Color.parseColor throws IllegalArgumentException if that string cannot be parsed.
        if (triangleLeft == null) {
            triangleLeft = context.getResources().getDrawable(R.drawable.triangle_left);
            triangleLeft.setColorFilter(new PorterDuffColorFilter(Color.parseColor(ResourceCuponStar.getInstance(context).getColorAppBlack()), PorterDuff.Mode.MULTIPLY));
        }
        if (triangleRight == null) {
            triangleRight = context.getResources().getDrawable(R.drawable.triangle_right);
            triangleRight.setColorFilter(new PorterDuffColorFilter(Color.parseColor(ResourceCuponStar.getInstance(context).getColorAppBlack()), PorterDuff.Mode.MULTIPLY));
        }


        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            if (inflater == null)
                inflater = LayoutInflater.from(context);

            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.coupon_item, null);

            viewHolder.tvCompany = (TextView) convertView
                    .findViewById(R.id.tv_company_coupon_item);
            viewHolder.tvDescription = (TextView) convertView
                    .findViewById(R.id.tv_description_coupon_item);

            viewHolder.containerLeft = convertView
                    .findViewById(R.id.container_header_left_coupon_item);
            viewHolder.containerRight = convertView
                    .findViewById(R.id.container_header_right_coupon_item);

            // Both header containers hold views with the same ids, so each lookup is scoped to its
            // container to reach the left or right copy.
            viewHolder.ivPromoLeft = (ImageView) viewHolder.containerLeft
                    .findViewById(R.id.iv_promo_coupon_item);
            viewHolder.containerPercentageLeft = viewHolder.containerLeft
                    .findViewById(R.id.container_percentage_coupon_item);
            viewHolder.tvPercentageLeft = (TextView) viewHolder.containerLeft
                    .findViewById(R.id.tv_percentage_coupon_item);
            viewHolder.tvDaysLeft = (TextView) viewHolder.containerLeft
                    .findViewById(R.id.tv_days_coupon_item);

            viewHolder.ivPromoRight = (ImageView) viewHolder.containerRight
                    .findViewById(R.id.iv_promo_coupon_item);
            viewHolder.containerPercentageRight = viewHolder.containerRight
                    .findViewById(R.id.container_percentage_coupon_item);
            viewHolder.tvPercentageRight = (TextView) viewHolder.containerRight
                    .findViewById(R.id.tv_percentage_coupon_item);
            viewHolder.tvDaysRight = (TextView) viewHolder.containerRight
                    .findViewById(R.id.tv_days_coupon_item);

            viewHolder.triangleLeft = (ImageView) convertView.findViewById(R.id.iv_triangle_left);
            viewHolder.triangleRight = (ImageView) convertView.findViewById(R.id.iv_triangle_right);
            // The triangles are assigned only when a row is inflated, because the static drawables
            // do not change between binds.
            viewHolder.triangleLeft.setImageDrawable(triangleLeft);
            viewHolder.triangleRight.setImageDrawable(triangleRight);

            viewHolder.viewLineBottom = convertView.findViewById(R.id.view_line_bottom);
        }
        // Example: pos 4 gives 4 % 2 == 0, so the right header and right triangle show; pos 3
        // shows the left ones. INVISIBLE keeps the hidden side's space, so the layout does not
        // shift between rows.
        if (pos % 2 == 0) {
            viewHolder.containerLeft.setVisibility(View.INVISIBLE);
            viewHolder.containerRight.setVisibility(View.VISIBLE);
            viewHolder.triangleLeft.setVisibility(View.INVISIBLE);
            viewHolder.triangleRight.setVisibility(View.VISIBLE);
            viewHolder.tvPercentageRight.setText(coupon.getPercentage());
            // A new listener is created per call, but its displayedImages list is static, so the
            // fade-in runs once per URI across all coupon rows.
            ImageLoader.getInstance()
                    .displayImage(coupon.getPhotoMain(),
                            viewHolder.ivPromoRight, options,
                            new AnimateFirstDisplayListener());

        } else {
            viewHolder.triangleLeft.setVisibility(View.VISIBLE);
            viewHolder.triangleRight.setVisibility(View.INVISIBLE);
            viewHolder.containerLeft.setVisibility(View.VISIBLE);
            viewHolder.containerRight.setVisibility(View.INVISIBLE);
            viewHolder.tvPercentageLeft.setText(coupon.getPercentage());

            ImageLoader.getInstance().displayImage(coupon.getPhotoMain(),
                    viewHolder.ivPromoLeft, options,
                    new AnimateFirstDisplayListener());
        }

        // With no company, the text view keeps whatever text it already holds.
        if (coupon.getCompany() != null)
            viewHolder.tvCompany.setText(coupon.getCompany().getName());
        // The short description is treated as HTML, so markup in it is rendered rather than shown
        // literally.
        viewHolder.tvDescription.setText(Html.fromHtml(coupon.getDescriptionShort()));

        // The theme colors are reapplied on every bind, so both the reused and the new rows pick
        // up the current values from ResourceCuponStar.
        UtilitiesViews.setColorBackGround(viewHolder.viewLineBottom, ResourceCuponStar.getInstance(context).getColorAppLight());
        UtilitiesViews.setColorBackGround(viewHolder.containerPercentageLeft, ResourceCuponStar.getInstance(context).getColorAppLight());
        UtilitiesViews.setColorBackGround(viewHolder.containerPercentageRight, ResourceCuponStar.getInstance(context).getColorAppLight());
        UtilitiesViews.setColorText(viewHolder.tvCompany, ResourceCuponStar.getInstance(context).getColorAppBlack());
        return convertView;
    }

    private class ViewHolder {
        TextView tvCompany, tvDescription;
        ImageView ivPromoLeft, ivPromoRight, triangleLeft, triangleRight;
        View containerLeft, containerRight;
        TextView tvPercentageLeft, tvPercentageRight, tvDaysLeft, tvDaysRight;
        View containerPercentageLeft, containerPercentageRight;
        View viewLineBottom;
    }

    /**
     * Static nested listener; the URI list is class-wide and grows by one entry for each distinct
     * image that finishes loading.
     */
    private static class AnimateFirstDisplayListener extends
            SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // contains on the linked list scans every stored URI, so the cost grows with the
                // number of distinct images shown.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    // Fades the bitmap in over 500 ms the first time its URI loads; a URI already
                    // in the list appears without animation.
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}
