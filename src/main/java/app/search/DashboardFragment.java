/*
 * Hosts a dashboard whose content container shows HomeFragment first and updates the activity
 * toolbar title on each switch. showFragment either pushes a fragment onto the back stack while
 * hiding the current one, for the search title, or swaps the content without history for any other
 * title.
 */
package app.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.teldelix.downloader.MainActivity;
import com.teldelix.downloader.R;
import com.teldelix.utils.SearchHelper;

public class DashboardFragment extends Fragment {

    private FragmentManager fragmentManager;

    /**
     * Only the search title is stacked so Back returns to the hidden screen. Other titles replace
     * the container's content and add no back-stack entry.
     */
    public void showFragment(Fragment fragment, String title) {

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        if (title.equals(getString(R.string.search))) {

            // The fragment at the index equal to the back-stack count is hidden, for example index
            // 0 when nothing is stacked yet.
            transaction.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
            transaction.add(R.id.fragment_dash, fragment, title);
            transaction.addToBackStack(title);
        } else {

            transaction.replace(R.id.fragment_dash, fragment, title);
        }

        transaction.commit();

        ((MainActivity) getActivity()).getToolbar().setTitle(title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);

        setHasOptionsMenu(true);

        // This uses the fragment's own manager, not a child manager, for every showFragment call.
        fragmentManager = getFragmentManager();

        new SearchHelper(getActivity());
        showFragment(new HomeFragment(), getString(R.string.home));

        return view;
    }
}
