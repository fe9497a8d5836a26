/*
 * Fills a list with one product row per item, holding two remote images and four text fields. Rows
 * are recycled: a new row is inflated only when the list has none to reuse. Its child views are
 * looked up once and kept in a ViewHolder stored as the row's tag. updateItems swaps the data and
 * tells the list to redraw.
 */
package com.pelretec.degree.activity.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelretec.degree.R;
import com.pelretec.degree.common.net.RecyclingImageView;
import com.pelretec.degree.common.net.model.ProductList;

import java.util.ArrayList;
import java.util.List;

/**
 * Product rows of the old list home page: picture, city, name, description, price and the
 * expert's avatar.
 */
public class HomeAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<ProductList.ResultsItem> items = new ArrayList<ProductList.ResultsItem>();

    public HomeAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the rows with a copy of the given list.
     */
    public void updateItems(List<ProductList.ResultsItem> items) {
        // Because the items are copied into this adapter's own list, later changes to the caller's
        // list do not show until the next update.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable id, so the position serves as one.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // With a null parent, the layout parameters on the row's root in XML are not applied.
            convertView = View.inflate(context, R.layout.index_vw_home_item, null);
            holder = new ViewHolder();
            holder.pic = (RecyclingImageView) convertView.findViewById(R.id.pic);
            holder.avatar = (RecyclingImageView) convertView.findViewById(R.id.avatar);
            holder.city = (TextView) convertView.findViewById(R.id.city);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.desc = (TextView) convertView.findViewById(R.id.desc);
            holder.price = (TextView) convertView.findViewById(R.id.price);
            // The holder stays with the view, so a recycled row skips the six findViewById
            // lookups.
            convertView.setTag(holder);
        } else {
            // A recycled row still shows its previous product, so every field below is set again.
            holder = (ViewHolder) convertView.getTag();
        }

        ProductList.ResultsItem item = items.get(position);
        // Both images are bound on every call, so a reused row switches to this item's pictures.
        holder.pic.bind(item.picUrl, R.drawable.common_image_list_placeholder_loading,
                R.drawable.common_image_list_placeholder_loading);
        holder.avatar.bind(item.userHeadPic, R.drawable.icon_head_n, R.drawable.icon_head_n);
        holder.city.setText(item.cityName);
        holder.title.setText(item.prodName);
        holder.desc.setText(item.prodDesc);
        // The price text is the yuan sign followed by the price's string form.
        holder.price.setText("￥" + item.price);
        return convertView;
    }

    /**
     * Holds the views found once per inflated row.
     */
    private static class ViewHolder {
        RecyclingImageView pic;
        RecyclingImageView avatar;
        TextView city;
        TextView title;
        TextView desc;
        TextView price;
    }
}
