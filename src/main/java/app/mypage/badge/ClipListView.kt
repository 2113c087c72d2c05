/*
 * Shows a vertical list of clip rewards fetched through a LoaderManager. The loader callbacks
 * create a ClipsLoader. When it finishes, onLoadFinished installs a fresh ClipListAdapter, hides
 * the loading indicator and passes the JSON result and the loader's status code to handleResult.
 * handleResult fills the adapter from the parsed rewards, stores the next-page marker in the
 * shared Reward.nextPage, attaches the paging and binding helpers and switches between the list
 * and an empty-text view. Other status codes lead to a home restart, a maintenance notice or an
 * error snackbar, and bindClipItem fills one row from the adapter's item at a given position.
 */
package app.mypage.badge

import android.app.Activity
import android.app.LoaderManager
import android.content.Context
import android.content.Loader
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.api.loaders.ClipsLoader
import app.common.EndlessScrollListener2
import app.config.error.ConnectionFailedException
import app.courses.model.Reward
import app.home.ResourceIds
import app.parser.loadCardImage
import app.parser.makeThemedSnackbar
import app.parser.restartHome
import app.parser.setCardTypeIcon
import app.parser.setScaleTypeFor
import app.parser.showMaintenanceSnackbar

import obrirex.castalia.com.obrirex.G3Application
import obrirex.castalia.com.obrirex.customparts.CroppableImageView
import obrirex.castalia.com.obrirex.customparts.common.LoadingNow

import mn.bagshiintuslah800.bagshiin_tuslah.R

import org.json.JSONObject

class ClipListView(context: Context) : RelativeLayout(context,null,0), LoaderManager.LoaderCallbacks<JSONObject>{

    init {
        // Inflates the layout directly into this view, so the findViewById lookups elsewhere in
        // the class search its inflated children.
        LayoutInflater.from(context).inflate(R.layout.cp_mypage__clip,this)

        val clipMListView = findViewById<RecyclerView>(ResourceIds.clipListRecyclerView)
        clipMListView.layoutManager = LinearLayoutManager(
                context
                ,RecyclerView.VERTICAL
                ,false)
    }

    fun getActivity():Activity{
        // Throws ClassCastException when the view was created with a context that is not an
        // Activity, such as an application context.
        return context as Activity
    }

    fun getApplication():G3Application{
        return getActivity().application as G3Application
    }



    override fun onCreateLoader(id: Int, args: Bundle?): android.content.Loader<JSONObject> {
        // The id and args are ignored, so every loader id gets a new ClipsLoader, and it is handed
        // the application context rather than the Activity.
        return ClipsLoader(context.applicationContext)
    }

    /**
     * Throws if the adapter is missing or of another type, so it may only be called after
     * onLoadFinished has installed a ClipListAdapter.
     */
    fun getClipAdapter(recyclerView: RecyclerView) = recyclerView.adapter as ClipListAdapter

    override fun onLoadFinished(loader: android.content.Loader<JSONObject>?, result: JSONObject?) {
        val clipMListView = findViewById<RecyclerView>(ResourceIds.clipListRecyclerView)
        // A new empty adapter replaces any earlier one on every finished load, so handleResult
        // fills it from this result alone.
        clipMListView.adapter = ClipListAdapter(context)
        val clipListLoading = findViewById<LoadingNow>(ResourceIds.clipListLoading)
        clipListLoading.visibility = View.GONE

        // The cast assumes the loader came from onCreateLoader, and its statusCode decides which
        // branch handleResult takes.
        val clipLoader = loader as ClipsLoader
        handleResult(result,clipLoader.statusCode)

    }

    override fun onLoaderReset(loader: android.content.Loader<JSONObject>?) {}

    fun handleResult(result: JSONObject?, statusCode: Int){
        var hasPreviousMasks = false
        when(statusCode){
            // Both 200 and 201 count as success, and a null body falls through to the run block
            // and shows the empty state.
            201, 200 -> {
                result?.let {
                    result.optInt("left",-1)
                    // optString falls back to an empty string when next is absent, so with the
                    // "null" check both a missing next and a next of "null" leave Reward.nextPage
                    // empty, and no paging listener is attached below.
                    val nextFromServer = result.optString("next","")
                    // the server sends the text "null" when there is no next page
                    Reward.nextPage = (if (nextFromServer != "null") nextFromServer else "")
                    val rewards = app.parser.ModelParser.parseRewards(result.optJSONArray("results"))

                    // Null entries in the parsed list still make it non-empty here, but they are
                    // skipped when the items are added to the adapter.
                    hasPreviousMasks = rewards.isNotEmpty()
                    if(hasPreviousMasks){
                        val clipMListView = findViewById<RecyclerView>(ResourceIds.clipListRecyclerView)
                        val clipMaskAdapter = getClipAdapter(clipMListView)
                        for(d in rewards){
                            d?.let {
                                clipMaskAdapter.items.add(d)
                            }
                        }
                        // A single full refresh after all new items are appended.
                        clipMaskAdapter.notifyDataSetChanged()
                        val hasNext = Reward.nextPage
                        // A scroll listener is added only when a next page exists, and it receives
                        // the layout manager, the page marker and a NextPageLoader bound to this
                        // view.
                        if (hasNext != null){
                            if(hasNext.isNotEmpty()){
                                val clipMListView = findViewById<RecyclerView>(ResourceIds.clipListRecyclerView)
                                val clipMListView2 = findViewById<RecyclerView>(ResourceIds.clipListRecyclerView)
                                clipMListView.addOnScrollListener(EndlessScrollListener2(clipMListView2.layoutManager as LinearLayoutManager,
                                        Reward.nextPage,
                                        NextPageLoader(this)))
                            }
                        }

                        // The binder is set only when the adapter has none yet.
                        if(clipMaskAdapter.listener == null){
                            clipMaskAdapter.listener = ViewHolderBinder(this)
                        }
                        val clipMListView3 = findViewById<RecyclerView>(ResourceIds.clipListRecyclerView)
                        // Shows the list and hides the empty text, undoing any earlier
                        // showEmptyState.
                        clipMListView3.visibility = View.VISIBLE
                        findViewById<TextView>(ResourceIds.clipListEmptyText).visibility = View.GONE
                    }else{
                        showEmptyState()
                    }
                }?: run {
                    showEmptyState()
                }

            }
            401 ->{
                // When the application has a pending URL set, the 401 is ignored here; otherwise
                // the home screen restarts with an account-unavailable message.
                if(!getApplication().isPendingUrlSet())
                    restartHome(getActivity(), getActivity().getString(R.string.err_thisAccountIsCurrentlyNotAvailable))
            }
            503 ->{
                showMaintenanceSnackbar(this).show()
            }
            else->{
                try {
                    // The exception is built only to get its message for this status code and is
                    // caught at once, so nothing propagates to the caller.
                    throw ConnectionFailedException(getActivity().applicationContext,statusCode)
                }catch (e: ConnectionFailedException){
                    makeThemedSnackbar(this,e.message).show()
                }
            }
        }
    }

    /**
     * pos indexes the current adapter's items and must be within its size.
     */
    fun bindClipItem(holder: ClipViewHolder,pos: Int){
        val clipMaskListView = findViewById<RecyclerView>(ResourceIds.clipListRecyclerView)
        val clipMItemAdapter = getClipAdapter(clipMaskListView)

        // Items are read from the adapter current at bind time, so a pos past its end throws here.
        val maskItem = clipMItemAdapter.items[pos]
        val card = maskItem.card

        val cardImage = holder.view.findViewById<CroppableImageView>(ResourceIds.clipListStudyCardImage)
        loadCardImage(cardImage,card)

        val cardTypeImage = holder.view.findViewById<ImageView>(ResourceIds.clipListStudyCardTypeImage)
        setCardTypeIcon(cardTypeImage,card.iconType)

        val croppableImage = holder.view.findViewById<CroppableImageView>(ResourceIds.clipListStudyCardImage)
        // The same image view is looked up again so the card's scale type is applied after the
        // image load call.
        setScaleTypeFor(croppableImage,card.scaleType)

        val cardName = holder.view.findViewById<TextView>(ResourceIds.clipListStudyCardName)
        cardName.text = card.name

        // Visibility is set in both branches because RecyclerView reuses row views, and a
        // description hidden for one card must be shown again for the next.
        if(card.description.isNullOrEmpty()){
            val cardUrl = holder.view.findViewById<TextView>(ResourceIds.clipListStudyCardDescription)
            cardUrl.visibility = View.GONE
        }else{
            val cardUrl = holder.view.findViewById<TextView>(ResourceIds.clipListStudyCardDescription)
            cardUrl.text = card.description
            cardUrl.visibility = View.VISIBLE
        }

        // Each bind attaches a new listener carrying this row's item, which replaces the one left
        // by the item a reused row showed before.
        holder.view.findViewById<View>(ResourceIds.clipListStudyCardOverlay).setOnClickListener(FavoriteClickListener(this,maskItem))

    }

    fun showEmptyState(){
        val clipMListView = findViewById<RecyclerView>(ResourceIds.clipListRecyclerView)
        clipMListView.visibility = View.GONE

        val clipListEmptyText = findViewById<TextView>(ResourceIds.clipListEmptyText)
        clipListEmptyText.visibility = View.VISIBLE
    }

}
