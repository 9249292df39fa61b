/*
 * Shows tile details as a paged set of child fragments, with one page per tile or a single page
 * for one starting tile. On its first start, onStart reads an item id, a serialized tile list and
 * an initial tile from the arguments, and then setupPager builds the pages and the adapter over
 * childFragmentManager. onStop saves the visible page index, and each later onStart rebuilds the
 * adapter and restores that index. onAttach requires the host context to implement
 * OnFragmentInteractionListener.
 */
package app.dralavia

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.adapters.TileDetailsPagerAdapter
import app.base.ParentFragment
import app.listeners.OnFragmentInteractionListener
import com.zenrovel.mosaic.R
import com.zenrovel.mosaic.models.TileSuper
import com.zenrovel.mosaic.utilities.AppLog
import com.zenrovel.mosaic.utilities.CustomViewPager

/**
 * Fragment to display the details of the tiles
 */
class TileDetailsPagerFragment : ParentFragment() {

    private var viewPager: CustomViewPager? = null
    private var currentItemId = 0
    private var tileList: List<TileSuper>? = null
    private var listener: OnFragmentInteractionListener? = null
    private var fragments: MutableList<Fragment>? = null
    private var pagerAdapter: TileDetailsPagerAdapter? = null
    /**
     * Index of the page to show; it is set from the initial tile's position, saved by onStop and
     * applied at the end of onStart.
     */
    private var selectedIndex = 0
    private var initialTile: TileSuper? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_tile_details_pager, container, false)
    }

    /**
     * Builds one DralaViaFragment per tile, each given the same currentItemId. With no tiles it
     * falls back to a single page for initialTile, and with neither it returns an empty list.
     */
    private fun createFragments(): MutableList<Fragment> {
        val fragments: MutableList<Fragment> = ArrayList()
        if (tileList != null && !tileList!!.isEmpty()) {
            for (item in tileList!!) {
                val fragment = DralaViaFragment()
                val fragmentArguments = Bundle()
                fragmentArguments.putInt("home_tile_current_item_id", currentItemId)
                fragmentArguments.putSerializable("home_tile_current_item_home", item)
                fragment.arguments = fragmentArguments
                fragments.add(fragment)
            }
        } else if (initialTile != null) {
            val fragment = DralaViaFragment()
            val fragmentArguments = Bundle()
            fragmentArguments.putInt("home_tile_current_item_id", currentItemId)
            fragmentArguments.putSerializable("home_tile_current_item_home", initialTile)
            fragment.arguments = fragmentArguments
            fragments.add(fragment)
        }
        return fragments
    }

    private fun setupPager() {
        if (tileList != null && tileList!!.isNotEmpty() || initialTile != null) {
            if (pagerAdapter == null) {
                fragments = createFragments()
                // The contains check keeps indexOf from returning -1; for a list [A, B, C] with
                // initial tile B, the index becomes 1, and a tile not in the list leaves the
                // previous index in place.
                if (initialTile != null && tileList != null && tileList!!.contains(initialTile!!)) {
                    selectedIndex = tileList!!.indexOf(initialTile!!)
                }
                pagerAdapter = TileDetailsPagerAdapter(childFragmentManager, fragments!!)
                viewPager!!.offscreenPageLimit = 0
                viewPager!!.adapter = pagerAdapter
            } else {
                pagerAdapter!!.notifyDataSetChanged()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // The view is looked up again on every start, so the pager field follows the current view
        // hierarchy.
        viewPager = requireView().findViewById<View>(R.id.vp_tile_details) as CustomViewPager
        if (arguments != null) {
            // Both fields stay set after the first start, so this branch reads the arguments only
            // once per fragment instance.
            if (tileList == null && initialTile == null) {
                currentItemId = requireArguments().getInt("home_tile_current_item_id")
                // The cast is unchecked; a missing key yields null, and setupPager then depends
                // only on the initial tile.
                tileList = requireArguments().getSerializable("tile_list_from_main") as List<TileSuper>?
                initialTile = requireArguments().getSerializable("home_tile_current_item_home") as TileSuper?
                AppLog.info("TileDetailsPagerFragment", "Tile List $tileList")
                setupPager()
            } else {
                // setupPager may reset selectedIndex to the initial tile's position, so the index
                // saved in onStop is kept here and put back after the rebuild.
                val savedIndex = selectedIndex
                pagerAdapter = null
                setupPager()
                selectedIndex = savedIndex
            }
        }
        // This runs even without arguments and selects the saved or computed page.
        viewPager!!.currentItem = selectedIndex
    }

    override fun onStop() {
        // Records the visible page before stopping so the next onStart can restore it.
        viewPager?.let { selectedIndex = it.currentItem }
        super.onStop()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            // A host that does not implement the interface fails at attach time instead of later.
            throw RuntimeException(
                context.toString() + " must implement OnFragmentInteractionListener"
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }


    override fun onDetach() {
        super.onDetach()
        // Drops the reference to the host once the fragment is detached.
        listener = null
    }

    companion object
}
