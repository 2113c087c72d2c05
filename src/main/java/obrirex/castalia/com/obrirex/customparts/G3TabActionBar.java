/*
 * A fragment used as an action bar. onCreateView inflates the layout, finds its views and applies
 * header colors and the logo from ThemeColors. onActivityCreated then sets the icon-font glyphs,
 * wires the overflow popup and shows or hides the tab row from tabsEnabled. setTabTitles and
 * setSingleTabTitle change tabsEnabled, so they affect the row's visibility only when called after
 * onCreateView and before onActivityCreated. setupWithPager links a ViewPager, its adapter and the
 * tab layout.
 */
package obrirex.castalia.com.obrirex.customparts;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.theme.ThemeColors;
import app.parser.AppUtils;
import app.ui.MenuOpenListener;

import androidx.legacy.app.FragmentPagerAdapter;

import obrirex.castalia.com.obrirex.customparts.common.G3TabLayout;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

public class G3TabActionBar extends Fragment {

    public View rootView;
    /**
     * Set in onAttach, which runs before onCreateView, where it is used for ThemeColors and for
     * loading the logo.
     */
    public Activity hostActivity;

    public TextView searchIcon;
    public TextView leftArrow;
    public TextView titleText;
    public TextView overflowMenu;
    public ImageView logoView;
    public boolean tabsEnabled;

    public void setLeftArrowListener(View.OnClickListener onClickListener) {
        leftArrow.setOnClickListener(onClickListener);
    }

    public void hideTitle() {
        titleText.setVisibility(View.GONE);
    }

    public void hideSearchIcon() {
        searchIcon.setVisibility(View.GONE);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public G3TabLayout tabLayout;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Typeface iconFont = AppUtils.loadIconFont(getActivity().getApplicationContext());
        leftArrow.setTypeface(iconFont);
        searchIcon.setTypeface(iconFont);
        overflowMenu.setTypeface(iconFont);

        leftArrow.setText(String.valueOf((char) 0xf060));
        searchIcon.setText(String.valueOf((char) 0xf002));
        overflowMenu.setText(String.valueOf((char) 0xf142));
        PopupMenu popupMenu = AppUtils.createOverflowMenu(getActivity(), overflowMenu);
        overflowMenu.setOnClickListener(new MenuOpenListener(this, popupMenu));
        tabLayout.setVisibility(tabsEnabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Every attach starts in the single-title state. Only setTabTitles sets the flag back to
        // true.
        tabsEnabled = false;
        hostActivity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.cp__g3_custom_actionbar, container, false);

        View mainLayout = rootView.findViewById(R.id.actionBarMainLayout);

        logoView = (ImageView) rootView.findViewById(R.id.applicationLogo);

        leftArrow = (TextView) rootView.findViewById(R.id.leftArrowImage);
        titleText = (TextView) rootView.findViewById(R.id.screenTitleText);
        overflowMenu = (TextView) rootView.findViewById(R.id.overflowMenu);
        searchIcon = (TextView) rootView.findViewById(R.id.searchImage);

        tabLayout = (G3TabLayout) rootView.findViewById(R.id.tabLayout);

        // Colors use the application context, while the logo is loaded with the activity.
        final ThemeColors themeColors = new ThemeColors(hostActivity.getApplicationContext());

        rootView.setBackgroundColor(themeColors.headerColor());
        leftArrow.setTextColor(themeColors.headerTextColor());
        overflowMenu.setTextColor(themeColors.headerTextColor());
        searchIcon.setTextColor(themeColors.headerTextColor());

        themeColors.loadLogo(hostActivity, logoView);
        return rootView;
    }

    /**
     * Pre-Marshmallow platforms call only this overload, so it repeats the Context overload's
     * setup there.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (AppUtils.isPreMarshmallow()) {
            tabsEnabled = false;
            hostActivity = activity;
        }
    }

    /**
     * adapter.tabLayout is assigned before setAdapter, so getPageTitle already has its source when
     * the pager and tab layout are linked. Without it getPageTitle returns null.
     */
    public void setupWithPager(ViewPager pager, TabPagerAdapter adapter) {
        adapter.tabLayout = tabLayout;
        pager.setAdapter(adapter);
        tabLayout.setupWithViewPager(pager);
        tabLayout.setupReviewTab();
        tabLayout.applyCmsColors();
    }

    public void setTabTitles(String firstTitle, String secondTitle) {
        tabsEnabled = true;
        tabLayout.setTabTitles(firstTitle, secondTitle);
    }

    public void setSingleTabTitle(String title) {
        tabsEnabled = false;
        tabLayout.setTabTitles(title);
    }

    /**
     * Serves a fixed array of fragments, and getCount follows its length. The array starts with
     * one empty slot, which the caller must fill or replace before the pager asks for items.
     */
    public static class TabPagerAdapter extends FragmentPagerAdapter {
        public G3TabLayout tabLayout;
        public Fragment[] fragments = new Fragment[1];


        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        /**
         * Titles come from the tab layout, not from the adapter. The result is null when no layout
         * has been assigned.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            G3TabLayout tabLayout = this.tabLayout;
            return tabLayout != null ? tabLayout.getTabTitle(position) : null;
        }


    }
}
