/*
 * Customizes a TabLayout once it is bound to a ViewPager. After the standard binding, every tab
 * except the last gets a right margin, and each tab's content is replaced with an ImageView
 * holding a tinted icon and a fixed view id chosen by tab position. Theme colors for the text and
 * the indicator are applied last.
 */
package obrirex.castalia.com.obrirex.customparts;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import app.theme.ThemeColors;

import com.google.android.material.tabs.TabLayout;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

public class MyPageTabLayout extends TabLayout {

   public MyPageTabLayout(Context context) {
      this(context, null);
   }

   public MyPageTabLayout(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   public MyPageTabLayout(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
   }

   @Override
   public void setupWithViewPager(ViewPager viewPager) {
      super.setupWithViewPager(viewPager);
      // MarginLayoutParams take pixels, so this is 30 px no matter the screen density.
      int mypageTabMarginRight = 30;
      ViewGroup tabStrip = (ViewGroup) getChildAt(0);
      // The loop stops one tab short, so the last tab keeps its margin. A missing child view ends
      // the loop early.
      for (int i = 0; i < getTabCount() - 1; i++) {
         View child = tabStrip.getChildAt(i);
         if (null == child) {
            break;
         }
         ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
         layoutParams.rightMargin = mypageTabMarginRight;
      }
      Context context = getContext();
      ColorStateList selectedTextColors = new ThemeColors(context).selectedTextColors();
      for (int i = 0; i < getTabCount(); i++) {
         // Icons are chosen by position, in order: stats, badges, points, clip, review. The
         // ViewPager's pages must follow the same order.
         int imageId =
               (i == 0) ? R.drawable.icon_stats
                     : (i == 1) ? R.drawable.icon_badges
                     : (i == 2) ? R.drawable.icon_points
                     : (i == 3) ? R.drawable.icon_clip
                     : (i == 4) ? R.drawable.icon_review
                     : 0; // ここには到達しないはず

         Drawable image = DrawableCompat.wrap(ContextCompat.getDrawable(context, imageId));
         // The icon uses the same selected/unselected color list as the tab text, so it changes
         // color with the selection state.
         DrawableCompat.setTintList(image, selectedTextColors);
         int imageViewId =  (i == 0) ? R.id.mypage_stats_tab
               : (i == 1) ? R.id.mypage_badges_tab
                     : (i == 2) ? R.id.mypage_ranking_tab
                     : (i == 3) ? R.id.mypage_indeed_tab
                     : (i == 4) ? R.id.mypage_review_tab
                     : 0; // ここには到達しないはず
         TabLayout.Tab t = getTabAt(i);
         if (t != null) {
            ImageView imageView = new ImageView(context);
            imageView.setImageDrawable(image);
            t.setCustomView(imageView);
            // Each tab's icon view gets a fixed id by position, from mypage_stats_tab through
            // mypage_review_tab, so it can be found by id.
            imageView.setId(imageViewId);
         }
      }

      // Runs after the custom views are set.
      applyTabColors();
   }

   /**
    * apply the color to tabs
    * */
   public void applyTabColors() {
      //set ThemeColors
      ThemeColors themeColors = new ThemeColors(getContext());
      // A new ThemeColors is built on each call, so the colors reflect the context at call time.
      setTabTextColors(themeColors.selectedTextColors());
      this.setSelectedTabIndicatorColor(themeColors.mainColor());
   }

}
