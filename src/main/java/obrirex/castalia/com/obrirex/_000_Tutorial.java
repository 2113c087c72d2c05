/*
 * Shows a swipeable tutorial whose pages are the badge drawables in BADGE_GROUPS. An anonymous
 * PagerAdapter reports one page per array entry. It inflates each page from cp__tutorial_item,
 * sets its image and adds it to the pager, and removes it again when the pager destroys it.
 */
package obrirex.castalia.com.obrirex;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import obrirex.castalia.com.obrirex.customparts.TutorialShowcase;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

public class _000_Tutorial extends Activity {

	public LayoutInflater inflater;
	/**
	 * Array order is page order and its length is the page count, so adding a drawable here adds a
	 * page.
	 */
	public int[] BADGE_GROUPS;
	public TutorialShowcase tutorialShowcase;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act__000_tutorial);
		inflater = LayoutInflater.from(this);

		// バッジグループのドロワブルIDを設定
		BADGE_GROUPS = new int[]{
				R.drawable.badge_gamer,
				R.drawable.badge_oni,
				R.drawable.badge_star,
				R.drawable.badge_newbie,
		};

		// ViewPagerを作成
		tutorialShowcase = (TutorialShowcase) findViewById(R.id.tutorialShowcase);
		tutorialShowcase.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return BADGE_GROUPS.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as the key, so identity with the
				// view is the whole check.
				return view.equals(object);
			}

			@Override
			public Object instantiateItem(ViewGroup container, final int position) {
				// カスタムレイアウトからチュートリアル画像のレイアウトを作成
				LinearLayout view = (LinearLayout) inflater.inflate(R.layout.cp__tutorial_item, null);

				// チュートリアル画像を表示
				ImageView tutorialImage = (ImageView) view.findViewById(R.id.tutorialImage);
				tutorialImage.setImageResource(BADGE_GROUPS[position]);

				// レイアウトをコンテナに追加
				container.addView(view);

				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}
}
