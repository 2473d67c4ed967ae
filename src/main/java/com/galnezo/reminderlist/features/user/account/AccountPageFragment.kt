/*
 * Shows the signed-in account. onViewCreated binds the toolbar and views and sets up the
 * entitlement banner and the change-password and logout buttons. It then gets AccountViewModel,
 * renders each state it emits, handles its events and dispatches Refresh to load the profile.
 * render rebinds the banner from EntitlementStore on every state, so a purchase shows on the next
 * render. Events either close the page or show a snackbar.
 */
package com.galnezo.reminderlist.features.user.account

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.theme.show
import app.theme.toString
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.BaseFragment
import com.galnezo.reminderlist.core.BaseViewModel
import com.galnezo.reminderlist.core.TransientEvents.TransientEvent
import com.galnezo.reminderlist.data.billing.EntitlementStore
import com.galnezo.reminderlist.features.purchases.AddOn
import com.galnezo.reminderlist.features.purchases.PurchaseScreenFactory
import com.galnezo.reminderlist.features.purchases.isEntitled
import com.galnezo.reminderlist.features.user.LogoutHelper
import com.galnezo.reminderlist.features.user.account.verify.VerificationScreen
import com.galnezo.reminderlist.util.showSnackbar
import com.galnezo.reminderlist.widgets.menu.Toolbar2

/**
 * The account page (AccountPage): the profile as AccountViewModel loads it, the entitlement banner,
 * changing the password after a PIN check, and logging out.
 */
class AccountPageFragment : BaseFragment() {
    /**
     * Typed as the base class; the instance is AccountViewModel from AccountViewModelFactory.
     */
    private lateinit var viewModel: BaseViewModel<AccountState>
    private lateinit var entitlementBanner: EntitlementBanner

    private lateinit var emailView: TextView
    private lateinit var nameView: TextView

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Toolbar2.FragmentBinder.bind(this)

        emailView = view.findViewById(R.id.email)
        nameView = view.findViewById(R.id.display_name)

        // An upgrade opens the showcase; a premium account opens its purchases.
        entitlementBanner = EntitlementBanner(requireContext(), view.findViewById(R.id.entitlement_banner)) { upgrade ->
            screen?.push(PurchaseScreenFactory.createPurchaseScreen(showcase = upgrade))
        }

        view.findViewById<View>(R.id.change_password).setOnClickListener {
            // A password change is never opened directly; it goes through the verification screen
            // carrying CHANGE_PASSWORD.
            screen?.push(VerificationScreen(AccountAction.CHANGE_PASSWORD))
        }
        view.findViewById<View>(R.id.logout).setOnClickListener {
            // The page closes only when the callback reports a completed logout; a cancelled
            // confirmation leaves it open.
            LogoutHelper.doLogoutWithConfirmation(this) { loggedOut ->
                if (loggedOut) screen?.popRouter()
            }
        }

        viewModel = ViewModelProvider(this, AccountViewModelFactory()).get(AccountViewModel::class.java).apply {
            // Observed with the view's lifecycle, so rendering stops once the view is destroyed
            // and no stale views are touched.
            observe(viewLifecycleOwner) { state -> render(state) }
        }
        addSubscription(viewModel.observeEvents { processEvents(it) })
        // Dispatched on every view creation, so returning to the page reloads the profile.
        viewModel.dispatch(AccountPageAction.Refresh)
    }

    private fun render(state: AccountState) {
        emailView.text = state.email.orEmpty()
        nameView.text = state.displayName.orEmpty()
        // A null or blank name hides its row instead of showing an empty line.
        nameView.show(!state.displayName.isNullOrBlank())

        // The profile response stores the server's entitlement; purchases made on this device
        // count as an entitlement that the account does not hold yet.
        val store = EntitlementStore.getInstance()
        // The tier may be null when no entitlement is stored; the second argument is true if any
        // AddOn is entitled through the store.
        entitlementBanner.bind(store.getEntitlement()?.tier, AddOn.values().any { store.isEntitled(it) })
    }

    private fun processEvents(event: TransientEvent) {
        when (event) {
            is AccountEvent.HideScreen -> screen?.popRouter()
            is AccountEvent.ShowMessage -> view?.showSnackbar(event.message.toString(requireContext()))
        }
    }

    /**
     * Back always pops this router and reports back as handled.
     */
    override fun onBackPressed(): Boolean {
        screen?.popRouter()
        return false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.account_page_screen_layout, container, false)
    }

    override fun screenName(): String {
        return "account"
    }

    override fun getTitle(context: Context): String? {
        return context.getString(R.string.account_page_screen_title)
    }
}
