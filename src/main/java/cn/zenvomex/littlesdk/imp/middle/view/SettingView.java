/*
 * Shows a two-tab screen in which the header views and the ViewPager pages share indices 0 and 1.
 * Tapping header i pages to i, and each page change calls changeHeader to move the highlight. Both
 * fragments get the bundle's "ACCESS_TOKEN" as an argument. The first page comes from the bundle's
 * "selected" int.
 */
package cn.zenvomex.littlesdk.imp.middle.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.imp.middle.view.fragment.AccountFragment;
import cn.zenvomex.littlesdk.imp.middle.view.fragment.SupportFragment;
import cn.zenvomex.littlesdk.interfaces.IContainerView;

public class SettingView implements IContainerView {

    /**
     * Index of the highlighted header; it starts at 0, so changeHeader does nothing until a
     * different page is selected.
     */
    private int selected = 0;
    private ViewPager viewPager;

    private LinearLayout[] headers = new LinearLayout[2];
    private Fragment[] views = new Fragment[2];
    private ContainerActivity activity;
    private String accessToken;

    public SettingView(final ContainerActivity activity, final Bundle bundle) {
        this.activity = activity;
        accessToken = bundle.getString("ACCESS_TOKEN");
        int res = activity.getResources()
                .getIdentifier("ggod_float_main", "layout", activity.getPackageName());
        activity.setContentView(res);

        res = activity.getResources().getIdentifier("icon_support", "id", activity.getPackageName());
        headers[0] = (LinearLayout) activity.findViewById(res);
        res = activity.getResources().getIdentifier("icon_account", "id", activity.getPackageName());
        headers[1] = (LinearLayout) activity.findViewById(res);

        for (int i = 0; i < headers.length; i++) {
            // The loop index is copied to a final local so each anonymous listener keeps its own
            // tab index. The listener reads viewPager only when clicked, after the constructor has
            // assigned it.
            final int selected = i;
            headers[i].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(selected);
                }
            });
        }

        views[0] = new SupportFragment();
        views[1] = new AccountFragment();
        // Each fragment gets its own Bundle holding the same token, set before the adapter can
        // attach the fragments.
        for (int i = 0; i < views.length; i++) {
            Bundle argument = new Bundle();
            argument.putString("ACCESS_TOKEN", accessToken);
            views[i].setArguments(argument);
        }

        res = activity.getResources().getIdentifier("icon_gift_vp", "id",
                activity.getPackageName());
        viewPager = (ViewPager) activity.findViewById(res);
        // A limit equal to the page count, which is 2, keeps both fragments alive while the user
        // switches tabs.
        viewPager.setOffscreenPageLimit(views.length);
        viewPager.setAdapter(new FragmentPagerAdapter(activity.getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                // An out-of-range position falls back to the first fragment instead of throwing.
                if (position < 0 || position >= views.length) {
                    return views[0];
                } else {
                    return views[position];
                }
            }

            @Override
            public int getCount() {
                return views.length;
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                changeHeader(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        res = activity.getResources().getIdentifier("icon_back", "id", activity.getPackageName());
        ImageView imgback = (ImageView) activity.findViewById(res);
        imgback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        // getInt returns 0 when "selected" is absent, so the screen opens on the support page by
        // default.
        int current = bundle.getInt("selected");
        viewPager.setCurrentItem(current);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * With selected at 0 and page 1 chosen, header 0 gets "icon_gift_se", header 1 gets
     * "icon_gift_se_cl", and selected becomes 1. Choosing the current page again changes nothing.
     */
    private void changeHeader(int selected) {
        if (this.selected != selected) {
            if (this.selected >= 0 && this.selected < headers.length) {
                headers[this.selected].setBackgroundResource(activity.getResources()
                        .getIdentifier("icon_gift_se", "drawable", activity.getPackageName()));
            }
            this.selected = selected;
            headers[this.selected].setBackgroundResource(activity.getResources()
                    .getIdentifier("icon_gift_se_cl", "drawable", activity.getPackageName()));
        }
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestory() {

    }

}
