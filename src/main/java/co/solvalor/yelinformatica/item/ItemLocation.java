/*
 * Shows one office location: its address, name and phone, plus a static map image when coordinates
 * are set. getView inflates or reuses location_coupon_item, fills the text views and attaches
 * click listeners. A tap on the data area passes the phone field to call, which splits it into
 * numbers and asks the user to pick one when there is more than one. A tap on the map opens
 * MapOfficeActivity with the address and coordinates. Image options and the fade-in listener are
 * static and shared by all instances.
 */
package co.solvalor.yelinformatica.item;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.solvalor.yelinformatica.MapOfficeActivity;
import co.solvalor.yelinformatica.R;
import co.solvalor.yelinformatica.data.ManagerData;
import co.solvalor.yelinformatica.entities.OfficeCoupon;
import co.solvalor.yelinformatica.resource.ResourceCuponStar;
import co.solvalor.yelinformatica.utilities.UtilitiesViews;

import com.draletra.adapter.Item;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ItemLocation implements Item {

    private OfficeCoupon officeCoupon;
    private LayoutInflater inflater = null;
    private static DisplayImageOptions options = null;
    /**
     * A single listener instance serves every ItemLocation, so its URI list records maps shown by
     * any row.
     */
    private static ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    public ItemLocation() {
        if (options == null)
            options = new DisplayImageOptions.Builder().cacheInMemory()
                    .cacheOnDisc()
                    .showImageForEmptyUri(R.drawable.loading_thumb)
                    .showStubImage(R.drawable.loading_thumb)
                    .showImageOnFail(R.drawable.loading_thumb)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
    }

    @Override
    public Object getData() {
        return officeCoupon;
    }

    @Override
    public void setData(Object data) {
        if (data instanceof OfficeCoupon)
            officeCoupon = (OfficeCoupon) data;
    }

    @Override
    public View getView(View convertView, final Context context) {
        ViewHolder viewHolder;

        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            if (inflater == null)
                inflater = LayoutInflater.from(context);

            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.location_coupon_item, null);

            viewHolder.tvAdress = (TextView) convertView.findViewById(R.id.tv_address_location_coupon_item);
            viewHolder.ivMap = (ImageView) convertView.findViewById(R.id.iv_map_location_coupon_item);
            viewHolder.tvCity = (TextView) convertView.findViewById(R.id.tv_city_location_coupon_item);
            viewHolder.tvPhone = (TextView) convertView.findViewById(R.id.tv_number_phone_location_coupon_item);
            viewHolder.viewLine = convertView.findViewById(R.id.view_line_location_coupon_item);
            viewHolder.containerPin = convertView.findViewById(R.id.container_pin_location_coupon_item);
            viewHolder.containerData = convertView.findViewById(R.id.container_data_location_coupon_item);

        }
        // Listeners are attached on every bind and read the officeCoupon field at click time, so a
        // click uses whichever office this item holds then.
        viewHolder.containerData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                call(context, officeCoupon.getNumberPhone());
            }
        });

        viewHolder.tvAdress.setText(officeCoupon.getAddress());
        viewHolder.tvCity.setText(officeCoupon.getName());
        viewHolder.tvPhone.setText(officeCoupon.getNumberPhone());

        // A latitude and longitude both equal to 0 mean no location: the map is GONE and frees its
        // space, while the pin is INVISIBLE and keeps its space.
        if (officeCoupon.getLatitude() == 0 && officeCoupon.getLongitude() == 0) {
            viewHolder.ivMap.setVisibility(View.GONE);
            viewHolder.containerPin.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.ivMap.setVisibility(View.VISIBLE);
            viewHolder.containerPin.setVisibility(View.VISIBLE);
            // ManagerData builds the static map URL from the coordinates, and the result is loaded
            // with memory and disc caching.
            ImageLoader.getInstance().displayImage(ManagerData.getInstance(context).getUrlGoogleMapStatic(officeCoupon.getLatitude(), officeCoupon.getLongitude()),
                    viewHolder.ivMap, options, animateFirstListener);
        }

        viewHolder.ivMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same zero-pair test as above, so the map activity opens only for an office with
                // coordinates.
                if (officeCoupon.getLatitude() != 0 || officeCoupon.getLongitude() != 0) {
                    Intent intent = new Intent(context, MapOfficeActivity.class);
                    intent.putExtra(MapOfficeActivity.ADDRESS, officeCoupon.getAddress());
                    intent.putExtra(MapOfficeActivity.LATITUDE, officeCoupon.getLatitude());
                    intent.putExtra(MapOfficeActivity.LONGITUDE, officeCoupon.getLongitude());
                    context.startActivity(intent);
                }
            }
        });

        UtilitiesViews.setColorText(viewHolder.tvCity, ResourceCuponStar.getInstance(context).getColorAppLight());
        UtilitiesViews.setColorBackGround(viewHolder.viewLine, ResourceCuponStar.getInstance(context).getColorAppLight());
        return convertView;
    }

    private class ViewHolder {
        View containerData;
        TextView tvAdress, tvCity, tvPhone;
        View viewLine, containerPin;
        ImageView ivMap;
    }

    private static class AnimateFirstDisplayListener extends
            SimpleImageLoadingListener {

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

    /**
     * Example: "(011) 1234-5678  Tel 15-0000-0000" splits on the double space into two pieces.
     * Letters, parentheses, hyphens and spaces are then stripped, giving "01112345678" and
     * "1500000000". Two numbers produce a selection dialog; a single number is dialed at once.
     */
    protected void call(final Context context, String phonesNumber) {

        try {

            // ACTION_CALL places the call directly instead of opening the dialer.
            final Intent callIntent = new Intent(Intent.ACTION_CALL);
            // Only a run of exactly two spaces separates numbers; single spaces stay inside a
            // number and are stripped later.
            String[] phones = phonesNumber.split("  ");
            ArrayList<String> array = new ArrayList<>();

            // Blank pieces, such as those from three or more spaces or leading spaces, are dropped
            // before cleaning.
            for (String phone : phones)
                if (!phone.trim().equalsIgnoreCase("")) {
                    array.add(phone);
                }
            String numbersCorrect[] = new String[array.size()];
            for (int pos = 0; pos < array.size(); pos++)
                numbersCorrect[pos] = array.get(pos).replaceAll("[a-zA-Z]", "").replace(")", "")
                        .replace("(", "").replace("-", "").replace(" ", "");

            // Exactly one number is dialed immediately; zero or several go to the dialog, and zero
            // produces a dialog with no items.
            if (numbersCorrect.length == 1) {
                callIntent.setData(Uri.parse("tel:" + numbersCorrect[0]));
                context.startActivity(callIntent);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.select_phone).setItems(
                        numbersCorrect, new DialogInterface.OnClickListener() {
                            // which is the index of the tapped item, matching the order of
                            // numbersCorrect. This runs later, outside the surrounding try.
                            public void onClick(DialogInterface dialog, int which) {
                                callIntent.setData(Uri.parse("tel:"
                                        + numbersCorrect[which]));
                                context.startActivity(callIntent);
                                dialog.dismiss();
                            }
                        });
                AlertDialog choosePhone = builder.create();
                choosePhone.show();
            }

        } catch (Exception e) {
            // Any exception raised before the dialog is shown, including one from a null phone
            // string or from starting the call, is logged and otherwise ignored.
            Log.e("ItemLocation", "Call failed", e);
        }

    }
}
