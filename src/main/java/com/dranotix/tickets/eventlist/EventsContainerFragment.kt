/*
 * Hosts the events list screen. Once its view exists, it reads member details from the tickets SDK
 * singleton. If details are present, it may show a terms-of-use dialog, swaps in EventsFragment as
 * a child and adds a logout menu. If reading details throws UnauthorizedException, a
 * session-expired dialog starts login through an activity-result launcher. An OK result retries
 * loading and a cancel finishes the host activity.
 */
package com.dranotix.tickets.eventlist

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.MenuHost
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.dranotix.authenticationsdk.TMMemberInfo
import com.dranotix.tickets.R
import com.dranotix.tickets.entrance.TermsOfUseDialogFragment
import com.dranotix.tickets.eventanalytic.UserAnalyticsDelegate
import com.dranotix.tickets.login.UserInfoManager
import com.dranotix.tickets.ticketssdk.TicketsSDKSingleton
import com.dranotix.tickets.util.DialogUtils
import com.dranotix.tickets.util.UnauthorizedException
import kotlinx.coroutines.launch

class EventsContainerFragment : Fragment() {

    /**
     * Registered in a property initializer because the result API needs registration before the
     * fragment reaches CREATED; results go to onActivityResult below.
     */
    private val resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        onActivityResult(result)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.tickets_events_container_fragment_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        loadUser()
    }

    /**
     * Null details skip setup, so no child fragment or menu is added; only UnauthorizedException
     * is caught here.
     */
    private fun loadUser() {
        try {
            val details = TicketsSDKSingleton.getDetails(requireContext())
            if (details != null) {
                setup(details)
            }
        } catch (e: UnauthorizedException) {
            handleUnauthorized()
        }
    }

    /**
     * The terms check runs only for members with an Archtics account, while the events fragment
     * and menu are set up for every member.
     */
    private fun setup(member: TMMemberInfo) {
        member.archticsMember?.let { archticsMember -> displayTermsDialogIfNeeded(archticsMember) }
        setEventsFragment()
        setupMenu()
    }

    private fun setupMenu() {
        // With no logout callback set on the SDK singleton, no menu provider is added at all.
        TicketsSDKSingleton.logoutMenuItemCallback?.let { logoutMenuItemCallback ->
            (requireActivity() as MenuHost).addMenuProvider(object : MenuProvider {
                override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                    // Skips inflation if the logout item is already in the menu, so the item is
                    // not added twice.
                    if (menu.findItem(R.id.action_logout) == null) {
                        menuInflater.inflate(R.menu.events_menu, menu)
                    }
                }

                override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                    if (menuItem.itemId == R.id.action_logout) {
                        // The suspending logout runs on the fragment's scope, so the click returns
                        // at once and the screen stays responsive.
                        lifecycleScope.launch {
                            logout(this@EventsContainerFragment, logoutMenuItemCallback)
                        }
                    }
                    // Returning false, even for logout, reports the item as not consumed.
                    return false
                }
            }, viewLifecycleOwner, Lifecycle.State.RESUMED)
        }
    }

    private fun displayTermsDialogIfNeeded(archticsMember: TMMemberInfo.ArchticsMember) {
        val userInfoManager = UserInfoManager.getInstance(activity)
        // Marking the request first keeps later calls from showing the dialog again. If the dialog
        // was just accepted, the request is undone and the flag cleared instead of showing it.
        if (!userInfoManager.isTermOfUseRequested && archticsMember.isTouAcceptanceRequired) {
            userInfoManager.requestTermsOfUse()
            if (!TermsOfUseDialogFragment.justAccepted) {
                TermsOfUseDialogFragment.newInstance().apply {
                    setListener(TermsListener(userInfoManager, this@EventsContainerFragment))
                }.also {
                    // commitAllowingStateLoss lets the dialog be added even after state was saved,
                    // though such a transaction may not survive a restore.
                    childFragmentManager.beginTransaction().add(it, FRAG_DIALOG_TERMS)
                        .commitAllowingStateLoss()
                }
            } else {
                userInfoManager.cancelTermsOfUseRequest()
                TermsOfUseDialogFragment.clearJustAcceptedFlag()
            }
        }
    }

    private fun setEventsFragment() {
        val fragment = EventsFragment()
        // replace swaps out whatever is in the container, so running setup again after a login
        // does not stack copies.
        childFragmentManager.beginTransaction()
            .replace(R.id.tickets_events_container, fragment, "EventsFragment").commit()
    }

    override fun onDestroy() {
        super.onDestroy()
        UserAnalyticsDelegate.getHandler().sendAnalyticsEvent(null)
    }

    private fun handleUnauthorized() {
        // The callback handed to the dialog starts the SDK login intent through resultLauncher;
        // its outcome comes back to onActivityResult.
        DialogUtils.getSessionExpiredDialog(requireContext()) {
            resultLauncher.launch(TicketsSDKSingleton.getLoginIntent(requireActivity()))
        }
            .show()
    }

    private fun onActivityResult(result: ActivityResult) {
        // Any result code other than OK or CANCELED is ignored.
        when(result.resultCode) {
            Activity.RESULT_CANCELED -> requireActivity().finish()
            Activity.RESULT_OK -> {
                loadUser()
            }
        }
    }

    companion object {
        const val EXTRA_MEMBER_INFO = "MEMBER_INFO"
        const val FRAG_DIALOG_TERMS = "TermsOfUseDialogFragment"

        /**
         * Puts the member info in the arguments bundle under EXTRA_MEMBER_INFO.
         */
        fun newInstance(tmMemberInfo: TMMemberInfo): EventsContainerFragment {
            val fragment = EventsContainerFragment()
            val bundle = Bundle()
            bundle.putParcelable(EXTRA_MEMBER_INFO, tmMemberInfo)
            fragment.arguments = bundle
            return fragment;
        }

        fun newInstance() = EventsContainerFragment()
    }
}
