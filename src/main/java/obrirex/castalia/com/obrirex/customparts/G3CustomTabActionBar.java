/*
 * A toolbar that inflates its own layout of three icon-font tabs, a tab indicator, an overflow
 * button, an add button and a logo. The host calls setup methods after construction.
 * setTabClickListeners sets the tab glyphs and passes the three labels to the indicator,
 * setTabCount builds the indicator's points, and applyTheme recolors each element from
 * ThemeColors. The overflow button posts a SpareEvent on AppBus before opening its popup.
 */
package obrirex.castalia.com.obrirex.customparts;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.theme.ThemeColors;
import app.event.AppBus;
import app.event.SpareEvent;
import app.parser.AppUtils;

import androidx.core.content.ContextCompat;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

public class G3CustomTabActionBar extends Toolbar {

    public TextView homeTab;
    public TextView mypageTab;
    public TextView notificationTab;
    public CustomTabIndicator tabIndicator;
    public TextView overflowMenu;
    public TextView plusText;
    public ImageView applicationLogo;

    public G3CustomTabActionBar(Context context) {
        this(context, null);
    }

    public G3CustomTabActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.cp__g3_customtab_actionbar, this, true);

        this.setBackgroundColor(ContextCompat.getColor(context, R.color.actionBarBackGround));

        // Sets the left content inset to zero and keeps the current end inset as the right one, so
        // the inflated layout starts at the toolbar's edge.
        this.setContentInsetsAbsolute(0, this.getContentInsetEnd());

        homeTab = (TextView) findViewById(R.id.homeTab);
        mypageTab = (TextView) findViewById(R.id.mypageTab);
        notificationTab = (TextView) findViewById(R.id.notificationTab);
        tabIndicator = (CustomTabIndicator) findViewById(R.id.tabIndicator);

        overflowMenu = (TextView) findViewById(R.id.overflowMenu);

        plusText = (TextView) findViewById(R.id.plusText);

        applicationLogo = (ImageView) findViewById(R.id.applicationLogo);
    }

    public G3CustomTabActionBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * When showPlus is false the button is set to GONE and frees its space. hidePlusText only
     * makes it INVISIBLE and keeps the space, and showPlusText makes it visible again in either
     * case.
     */
    public void setPlusButton(boolean showPlus, OnClickListener plusButtonClickListner) {
        if (showPlus) {
            Typeface iconFont = AppUtils.loadIconFont(getContext().getApplicationContext());
            plusText.setTypeface(iconFont);
            plusText.setText(String.valueOf((char) 0xf067));
            plusText.setOnClickListener(plusButtonClickListner);

        } else {
            plusText.setVisibility(GONE);
        }

    }

    public void setupOverflowMenu() {
        Context context = getContext();
        Typeface iconFont = AppUtils.loadIconFont(context.getApplicationContext());
        overflowMenu.setTypeface(iconFont);
        overflowMenu.setText(String.valueOf((char) 0xf142));
        // The context is cast to Activity, so this toolbar must sit in an Activity's view tree.
        // The menu is created once and reused on every click.
        final PopupMenu popupMenu = AppUtils.createOverflowMenu((Activity) context, overflowMenu);

        overflowMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                AppBus.bus.post(new SpareEvent());
                popupMenu.show();
            }
        });
    }

    /**
     * Must run before page-change callbacks reach the indicator, because setTabViews is what gives
     * it non-null labels. It also dims the second and third tabs and leaves home as it is.
     */
    public void setTabClickListeners(OnClickListener homeListener, OnClickListener mypageListner, OnClickListener notificationListner) {
        Typeface iconFont = AppUtils.loadIconFont(getContext().getApplicationContext());
        homeTab.setTypeface(iconFont);
        mypageTab.setTypeface(iconFont);
        notificationTab.setTypeface(iconFont);

        homeTab.setText(String.valueOf((char) 0xf015));
        mypageTab.setText(String.valueOf((char) 0xf007));
        notificationTab.setText(String.valueOf((char) 0xf0f3));

        tabIndicator.setTabViews(homeTab, mypageTab, notificationTab);
        homeTab.setOnClickListener(homeListener);
        mypageTab.setOnClickListener(mypageListner);
        notificationTab.setOnClickListener(notificationListner);

    }

    public CustomTabIndicator getTabIndicator() {
        return tabIndicator;
    }

    public void setTabCount(int tabCount) {
        tabIndicator.setCount(tabCount);
    }

    public void hidePlusText() {
        plusText.setVisibility(INVISIBLE);
    }

    public void showPlusText() {
        plusText.setVisibility(VISIBLE);
    }

    /**
     * The header text color also goes to settingTabColor, which makes the selected and unselected
     * colors equal and draws the indicator bar in that color. After theming, the tabs differ only
     * by alpha.
     */
    public void applyTheme(ThemeColors themeColors, Activity activity) {
        setBackgroundColor(themeColors.headerColor());
        homeTab.setTextColor(themeColors.headerTextColor());
        mypageTab.setTextColor(themeColors.headerTextColor());
        notificationTab.setTextColor(themeColors.headerTextColor());
        plusText.setTextColor(themeColors.headerTextColor());
        overflowMenu.setTextColor(themeColors.headerTextColor());
        tabIndicator.settingTabColor(themeColors.headerTextColor());
        themeColors.loadLogo(activity, applicationLogo);
    }
}
