/*
 * A study-card header bar that inflates its own layout of close, progress, menu, star and
 * "previous" views and wires their clicks. The constructors inflate the children and then attach
 * the close listener. bindStar records the card and installs a star toggle that updates the icon
 * at once, posts a bus event and then reconciles with the server's reply. The two overflow-menu
 * methods each build a popup anchored on gotoIcon, with different click and dismiss handlers. The
 * hide and show helpers switch subsets of the child views on and off.
 */
package obrirex.castalia.com.obrirex.customparts;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;

import app.api.loaders.CardClipToggleRequest;
import app.config.error.ConnectionFailedException;
import app.common.AnchoredPopupMenu;
import app.common.CardMenuDismissListener;
import app.common.CardMenuDismissListenerAlt;
import app.common.MenuActionListener;
import app.common.NavMenuItemClickListener;
import app.event.AppBus;
import app.event.CardMenuAction;
import app.ui.HeaderCloseClickListener;

import obrirex.castalia.com.obrirex.StudyCardActivityNeo;

import java.net.HttpURLConnection;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

import org.json.JSONObject;

public class ScHeader extends RelativeLayout	{

	/**
	 * Set by bindStar; starred is flipped on each tap and then overwritten by the request
	 * callback, so it can briefly differ from the server.
	 */
	public int cardId;
	public int position;
	public boolean starred;

	public interface HeaderItemListener	{
		public void onItemClick();
	}

	public ImageView crossImage;
	public TextView progressText;
	public ColorChangeableImageView gotoIcon;
	public ImageView starImage;
	public ProgressBar progressBar;
	public TextView prevText;
	
	/**
	 * Stored by setOnClickHeaderItemListener; no method in this class calls it.
	 */
	public HeaderItemListener headerItemListener;

	public ScHeader(Context context) {
		this(context, null);
	}

	public ScHeader(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * initViews must run before setupListeners, because crossImage stays null until the layout is
	 * inflated.
	 */
	public ScHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
		setupListeners();
	}
	
	/**
	 * Each call replaces the star's click listener, so only the card most recently bound is
	 * toggled.
	 */
	public void bindStar(int userClippedCount, int clips_id, int position, String user_name, final boolean starred)	{

		this.cardId = clips_id;
		this.position = position;
		this.starred = starred;

		if(starred)	{
			starImage.setImageResource(R.drawable.ic_star_stared);
		} else {
			starImage.setImageResource(R.drawable.ic_star_not_stared);
		}
		starImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View view) {
				// The star stays disabled until the reply arrives, so a second tap cannot start an
				// overlapping toggle; both outcome branches re-enable it at the end of
				// onPostExecute.
				starImage.setEnabled(false);
				// The local flag and the icon flip before the request is sent, so the bus event
				// reports the new state even if the server later rejects it.
				ScHeader.this.starred = !ScHeader.this.starred;
				((ImageView)view).setImageResource(ScHeader.this.starred? R.drawable.ic_star_stared: R.drawable.ic_star_not_stared);

				if(ScHeader.this.starred){
					AppBus.bus.post(CardMenuAction.STAR_ON);
				} else {
					AppBus.bus.post(CardMenuAction.STAR_OFF);
				}
				new CardClipToggleRequest(getContext(), cardId, ScHeader.this.position, null)	{
					
					@Override
					public void onPostExecute(JSONObject o)	{
						JSONObject result = (JSONObject) o;
						int state = this.getState();
						// Only 200 and 201 count as success; every other status, including
						// redirects, goes to the rollback branch.
						if (state==HttpURLConnection.HTTP_OK || state==HttpURLConnection.HTTP_CREATED) {
							if (result!=null){
								System.out.println(result.toString());
								// On success the server's is_clipped value overrides the local
								// flag. The flag flipped at tap time is only the default when that
								// key is absent.
								ScHeader.this.starred = result.optBoolean("is_clipped", ScHeader.this.starred);
							}
							starImage.setImageResource(ScHeader.this.starred? R.drawable.ic_star_stared: R.drawable.ic_star_not_stared);
						} else
							try {
								// The exception is thrown and caught at once, only to build a
								// message from the context and the status.
								throw new ConnectionFailedException(ScHeader.this.getContext()
										, this.getState());
							} catch (ConnectionFailedException e) {
								// Not toggled: the star goes back to the state the server keeps.
								ScHeader.this.starred = !ScHeader.this.starred;
								starImage.setImageResource(ScHeader.this.starred? R.drawable.ic_star_stared: R.drawable.ic_star_not_stared);
								Toast.makeText(ScHeader.this.getContext(), e.message, Toast.LENGTH_LONG).show();
							}
						starImage.setEnabled(true);
					}
					
				}.execute(new Uri.Builder[0]);
			}
		});
	}

	public void setProgressFraction(int current, int total)	{
		final Context context = getContext();
		progressText.setText(context.getString(R.string.scFractionProgress, current, total));
		// The fraction is scaled to a 0–100 percentage and truncated, for example 3 of 12 gives 25
		// and 2 of 3 gives 66. With total 0, 0/0 is NaN and casts to 0, while a positive current
		// gives Infinity, which casts to Integer.MAX_VALUE.
		progressBar.setProgress((int)((float)current / (float)total * 100.0f));
	}

	/**
	 * Every call builds a new popup and replaces gotoIcon's click listener. A sectionIndex of zero
	 * or below drops the chapter-list item.
	 */
	public void setOverflowMenuOnClickListener(final int sectionIndex)	{
		final Context context = getContext();
		
		gotoIcon.setColorFilter(ContextCompat.getColorStateList(context,
				R.color.actionbar_text_pressed_selector));
		// The cast requires the header to be hosted directly by an Activity context; any other
		// context throws ClassCastException.
		Activity activity = (Activity) context;
		final AnchoredPopupMenu popup = new AnchoredPopupMenu(activity, gotoIcon);

		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.study_card_header_menu, popup.getMenu());
		//remove the chapter list item when sectionIndex is not positive
		if(sectionIndex <= 0){
			popup.getMenu().removeItem(R.id.chapterList);
		}

		popup.setOnMenuItemClickListener(new NavMenuItemClickListener(activity, sectionIndex));
		popup.setOnDismissListener(new CardMenuDismissListener(popup, activity, gotoIcon));

		gotoIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Turning off clickability stops further taps from reopening the popup while it is
				// open. setOnClickHeaderItemListener sets it back to true, and the dismiss
				// listener is also handed gotoIcon.
				arg0.setClickable(false);
				// SING_BOARD is posted only when the host is StudyCardActivityNeo. The popup opens
				// for any host.
				if(context instanceof StudyCardActivityNeo){
					AppBus.bus.post(CardMenuAction.SING_BOARD);
				}
				popup.show();
			}
		});
	}
	
	/**
	 * Same build as setOverflowMenuOnClickListener, but clicks go to a MenuActionListener that
	 * also gets the section and card limits, and dismissal goes to the alternate listener.
	 */
	public void setOverflowMenuWithLimits(final int sectionIndex, final int maxSections, final int maxCards)	{
		final Context context = getContext();
		
		gotoIcon.setColorFilter(ContextCompat.getColorStateList(context,
				R.color.actionbar_text_pressed_selector));
		Activity activity = (Activity) context;
		final AnchoredPopupMenu popup = new AnchoredPopupMenu(activity, gotoIcon);

		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.study_card_header_menu, popup.getMenu());
		//remove the chapter list item when sectionIndex is not positive
		if(sectionIndex <= 0){
			popup.getMenu().removeItem(R.id.chapterList);
		}
		
		popup.setOnMenuItemClickListener(new MenuActionListener(activity, maxSections, maxCards, sectionIndex));
		popup.setOnDismissListener(new CardMenuDismissListenerAlt(popup, activity, gotoIcon));
		
		gotoIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				arg0.setClickable(false);
				if(context instanceof StudyCardActivityNeo){
					AppBus.bus.post(CardMenuAction.SING_BOARD);
				}
				popup.show();
			}
		});
	}

	public void initViews()	{
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// With attachToRoot true, inflate returns this header itself, so every lookup below
		// searches the freshly added children.
		View v = inflater.inflate(R.layout.cp_sc__header, this, true);
		v.findViewById(R.id.scHeaderBG);
		crossImage = (ImageView) v.findViewById(R.id.scHeaderCrossImage);
		progressText = (TextView) v.findViewById(R.id.scHeaderProgressText);
		gotoIcon = (ColorChangeableImageView) v.findViewById(R.id.scHeaderGotoIcon);
		starImage = (ImageView) v.findViewById(R.id.scHeaderStarImage);
		progressBar = (ProgressBar) v.findViewById(R.id.scHeaderProgressBar);
		prevText = (TextView) v.findViewById(R.id.scTestSetHeaderMoveToPrevText);
	}

	public void hidePrevText()	{
		prevText.setVisibility(View.GONE);
	}

	/**
	 * The single hide helpers use INVISIBLE, so the view keeps its space. hideProgressViews uses
	 * GONE and collapses it.
	 */
	public void hideProgressBar()	{
		progressBar.setVisibility(View.INVISIBLE);
	}
	public void hideProgressText()	{
		progressText.setVisibility(View.INVISIBLE);
	}
	public void hideStarImage()	{
		starImage.setVisibility(View.INVISIBLE);
	}
	/**
	 * crossImage and prevText are left as they are.
	 */
	public void hideProgressViews()	{
		progressText.setVisibility(View.GONE);
		gotoIcon.setVisibility(View.GONE);
		starImage.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
	}
	/**
	 * Leaves only the "previous" text visible; even the close button collapses.
	 */
	public void showPrevTextOnly()	{
		crossImage.setVisibility(View.GONE);
		progressText.setVisibility(View.GONE);
		gotoIcon.setVisibility(View.GONE);
		starImage.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		prevText.setVisibility(View.VISIBLE);
	}
	public void showStarAndGoto()	{
		progressText.setVisibility(View.GONE);
		gotoIcon.setVisibility(View.VISIBLE);
		starImage.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}

	public void setupListeners()	{
		crossImage.setOnClickListener(new HeaderCloseClickListener(this));
	}

	/**
	 * This also restores clicks on gotoIcon after a menu tap has disabled them.
	 */
	public void setOnClickHeaderItemListener(HeaderItemListener l)	{
		this.headerItemListener = l;
		crossImage.setClickable(true);
		gotoIcon.setClickable(true);
	}
	
	public void setOnClickPrevText(View.OnClickListener listener)	{
		prevText.setOnClickListener(listener);
	}
}
