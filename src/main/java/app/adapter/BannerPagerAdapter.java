/*
 * Builds each pager page in code as a centered white-on-primary TextView and uses that view itself
 * as the page's key object. Because of that, isViewFromObject is an identity check and destroyItem
 * removes the same view. A tap starts SongByCatActivity with the banner type label, id, name and
 * the banner's own song list, which can travel as an extra because Song is Serializable.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import app.model.Banner;

import com.teldelix.downloader.R;
import com.teldelix.downloader.SongByCatActivity;

import java.util.ArrayList;

/**
 * A page per banner with its name. A tap opens the banner's songs.
 */
public class BannerPagerAdapter extends PagerAdapter {
    private final Context context;
    private final ArrayList<Banner> banners;

    public BannerPagerAdapter(Context context, ArrayList<Banner> banners) {
        this.context = context;
        this.banners = banners;
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Banner banner = banners.get(position);
        TextView page = new TextView(context);
        page.setText(banner.getName());
        page.setGravity(Gravity.CENTER);
        // The size is in scaled pixels, the unit that setTextSize(float) uses.
        page.setTextSize(20);
        page.setTextColor(0xFFFFFFFF);
        page.setBackgroundResource(R.color.primary);
        // banner is captured per page, so each tap opens the songs of the page it was built for.
        page.setOnClickListener(v -> context.startActivity(new Intent(context, SongByCatActivity.class)
                .putExtra("type", context.getString(R.string.banner)).putExtra("id", banner.getId())
                .putExtra("name", banner.getName()).putExtra("songs", banner.getSongs())));
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
