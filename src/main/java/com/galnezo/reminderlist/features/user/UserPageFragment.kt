/*
 * Builds the user page: a scrolling list with an optional sign-in prompt, the current week's data
 * and a set of entries that open other screens. onViewCreated must run first, because it sets up
 * the view model, adapter and layout that onResume then fills. Each resume rebuilds the whole item
 * list in a coroutine through createItems, which checks sign-in state, loads week data and
 * refreshes entitlements before adding the entries. Three binders decide how each item type is
 * drawn. The date-range binder calls back into updateDateRange to move between weeks.
 */
package com.galnezo.reminderlist.features.user

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.dorderix.supads.activity.AboutActivity
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.BaseFragment
import com.galnezo.reminderlist.core.recycler.BinderAdapter
import com.galnezo.reminderlist.core.recycler.ItemBinderFactory
import com.galnezo.reminderlist.data.billing.EntitlementStore
import com.galnezo.reminderlist.data.stats.charts.WeekData
import com.galnezo.reminderlist.data.stats.charts.binders.DateRangeBinder
import com.galnezo.reminderlist.features.bookmarks.list.BookmarkListFragmentSaver
import com.galnezo.reminderlist.features.calendar.sync.CalendarSyncScreen
import com.galnezo.reminderlist.features.note.unplanned.UnplannedNotesScreen
import com.galnezo.reminderlist.features.purchases.PurchaseScreenFactory
import com.galnezo.reminderlist.features.reminders.list.ReminderListScreen
import com.galnezo.reminderlist.features.settings.SettingsItemSmall
import com.galnezo.reminderlist.features.settings.SettingsScreen
import com.galnezo.reminderlist.features.stats.details.StatisticsScreen
import com.galnezo.reminderlist.features.tags.select.TagListKey2
import com.galnezo.reminderlist.features.task.repeating.list.RepeatingTaskListFragmentKey
import com.galnezo.reminderlist.features.user.register.RegisterScreen
import com.galnezo.reminderlist.util.addDivider
import com.galnezo.reminderlist.util.addSkippableDivider
import com.galnezo.reminderlist.util.getWeekStart
import com.galnezo.reminderlist.widgets.TextBinder
import com.galnezo.reminderlist.widgets.menu.Toolbar2
import app.theme.DeviceUtils
import app.theme.dpToPx
import app.theme.fromResource
import app.theme.resolveColor
import app.theme.setDrawableTintColor
import app.theme.toString
import kotlinx.coroutines.launch

class UserPageFragment : BaseFragment() {

    /**
     * lateinit fields are assigned in onViewCreated; reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var adapter: BinderAdapter
    private lateinit var recyclerView: RecyclerView
    private lateinit var viewModel: UserPageViewModel

    override fun getTitle(context: Context) = context.getString(R.string.user_page_screen_title)
    override fun screenName(): String = "user page"

  override  fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.user_page_screen_layout, container, false)

    override fun onResume() {
super.onResume()
    // launch uses the fragment itself as the coroutine scope, so the suspend work in createItems
    // runs off the lifecycle callback. The adapter is replaced on every resume, which picks up
    // sign-in or entitlement changes made on other screens.
    launch {
        adapter.setItems(createItems())
    }

    }


  override  fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Toolbar2.FragmentBinder.bind(this)
        recyclerView = view.findViewById(R.id.item_recyclerview)
       // Each binder pairs a layout with an item class. Items in the adapter must be
       // SettingsItemSmall, SyncStatus or a type DateRangeBinder accepts, and each lambda casts
       // items[index] to its declared class.
       val binders = listOf(
            ItemBinderFactory.createBindOnly(R.layout.settings_small_item_layout, SettingsItemSmall::class){
                itemView, items, index ->
                bindSettingsItem(itemView, (items[index] as SettingsItemSmall))
            },
            ItemBinderFactory.createBindOnly(R.layout.user_page_sync_item_layout, SyncStatus::class){
                    itemView, items, index ->
                bindSyncItem(itemView, (items[index] as SyncStatus))
            },
           DateRangeBinder.create(this::updateDateRange)
       )

       // The provider is scoped to this fragment, so repeated calls return the same
       // UserPageViewModel and the week shift it holds is kept across view recreation.
       viewModel = ViewModelProvider(this, UserPageViewModelFactory())[UserPageViewModel::class.java]
       adapter = BinderAdapter(binders)
        if (DeviceUtils.isTablet(requireContext())) {
            val staggeredGridLayoutManager = StaggeredGridLayoutManager(2, LinearLayoutManager.VERTICAL)

          staggeredGridLayoutManager.apply{
              val layoutManager = GridLayoutManager(requireContext(), 2).apply {
                  spanSizeLookup = object: GridLayoutManager.SpanSizeLookup() {
                      // A SyncStatus row returns a span of 2 and every other item returns 1. For
                      // example, when signed out, position 0 is SyncStatus and gets 2, and
                      // position 1 gets 1.
                      override fun getSpanSize(position: Int): Int {
                          return if (adapter.getItemAt(position) is SyncStatus)
                              2
                          else
                              1
                      }
                  }
              }
            recyclerView.layoutManager = layoutManager
              recyclerView.layoutManager = this
          }

            recyclerView.addDivider(0)
        } else {
            recyclerView.layoutManager = LinearLayoutManager(requireContext())
            // The predicate marks SyncStatus rows so the divider helper can tell them apart from
            // the plain setting entries.
            recyclerView.addSkippableDivider(1) { position ->
                adapter.getItemAt(position) is SyncStatus
            }
        }
        recyclerView.adapter = adapter
    }


    private fun bindSettingsItem(view: View, item: SettingsItemSmall) {
        // The cast needs the root of settings_small_item_layout to be a TextView, or binding
        // throws ClassCastException.
        val tv = (view as TextView)
        tv.text = item.title.toString(tv.context)
        tv.setCompoundDrawablesRelativeWithIntrinsicBounds(item.icon, 0, 0, 0)
        TextBinder.setDrawablePadding(tv, tv.context.dpToPx(20))
        // Highlighted items are tinted with colorSecondary and the rest with primaryTextColor.
        // Only the upgrade entry in createItems passes true.
        tv.setDrawableTintColor(tv.resolveColor(if(item.highlight) R.attr.colorSecondary else R.attr.primaryTextColor))
        tv.setOnClickListener{
            item.onClick(tv)
        }
    }
    private fun bindSyncItem(view: View, status: SyncStatus) {
        view.findViewById<Button>(R.id.sync_cta).setOnClickListener {
            // screen is nullable, so the tap does nothing while the fragment has no screen
            // attached.
            screen?.push(RegisterScreen.createRegisterScreen())
        }
    }

    private fun navigateToPurchases() {
        screen?.push(PurchaseScreenFactory.createPurchaseScreen())
    }

    /**
     * Order sets adapter positions. When the user has no email, or there is no user, the list is
     * [SyncStatus, week data, upgrade, …]. When signed in, week data moves to index 0 and the
     * upgrade entry to index 1.
     */
    private suspend fun createItems(): List<Any> {
        val result = mutableListOf<Any>()
        if (UserStore.getInstance().user?.email == null){
            result.add(SyncStatus.SIGNED_OUT)
        }
        val userStateData = loadUserState()
        result += userStateData
        // The refresh is awaited before the list is returned, so the items are shown only after it
        // completes.
        EntitlementStore.getInstance().refresh()
        // The positional arguments are icon, title, highlight flag and click action. Other entries
        // pass their action as a trailing lambda and leave out the flag.
        result.add(SettingsItemSmall(
            R.drawable.ic_star_black_24dp,
            fromResource(R.string.upgrade_to_premium),
            true,
            UpgradeItemAction(this)
        ))
        result.add(
        SettingsItemSmall(
            R.drawable.ic_menu_repeat_theme_24dp,
            fromResource(R.string.repeating_tasks)
        ) {
            navigateToRepeatingTasks()
        }
        )
        result.addAll(listOf(
            SettingsItemSmall(
                R.drawable.ic_menu_alarm_theme_24dp,
                fromResource(R.string.generic_reminders_title)
            ) {
                navigateToReminders()
            },
            SettingsItemSmall(
                R.drawable.ic_note_outline_black_24dp,
                fromResource(R.string.unplanned_notes_screen_name)
            ) {
                screen?.push(UnplannedNotesScreen())
            },
            SettingsItemSmall(
                R.drawable.ic_menu_tag_theme_24dp,
                fromResource(R.string.settings_item_tag_title)
            ) {
                navigateToTags()
            },
            SettingsItemSmall(
                R.drawable.ic_menu_bookmark_border_theme_24dp,
                fromResource(R.string.settings_item_bookmarks_title)
            ) {
                navigateToBookmarks()
            },
            SettingsItemSmall(
                R.drawable.calendar_blank_outline,
                fromResource(R.string.settings_item_calendar_title)
            ) {
                navigateToCalendarSync()
            },
            SettingsItemSmall(
                R.drawable.ic_chart_bar_black_24dp,
                fromResource(R.string.generic_statistics)
            ) {
              screen?.push(StatisticsScreen())
            },
            SettingsItemSmall(
                R.drawable.ic_settings_black_24dp,
                fromResource(R.string.timeline_option_settings_title)
            ) {
                // false is passed as SettingsScreen's only constructor argument.
                screen?.push(SettingsScreen(false))

            }
        ))
        return result
    }

    private fun navigateToBookmarks() {
        screen?.push(BookmarkListFragmentSaver())
    }

    private fun navigateToCalendarSync() {
    screen?.push(CalendarSyncScreen())
    }

    private fun navigateToReminders() {
        screen?.push(ReminderListScreen())
    }

    private fun navigateToRepeatingTasks() {
       screen?.push(RepeatingTaskListFragmentKey())
    }

    private fun navigateToTags() {
     screen?.push(TagListKey2())
    }

    /**
     * Loads data for the week that starts at the context's week start, through the view model, so
     * any shift it holds is applied.
     */
    private suspend fun loadUserState(): WeekData {
   return     viewModel.loadWeekData(requireContext().getWeekStart())
    }

    /**
     * A named function type stands in for a lambda here. SettingsItemSmall calls invoke through
     * item.onClick, and the fragment is held through the fragment property.
     */
    private class UpgradeItemAction(complexNameMe: UserPageFragment) : (View) -> Unit {
        override fun invoke(view: View) {
           val context = fragment.requireContext()
           // Starts AboutActivity from the fragment's context; requireContext throws if the
           // fragment is detached at click time.
           context.startActivity(Intent(context, AboutActivity::class.java))

        }
          val fragment = complexNameMe
          fun onItemClick(view: View) {
                  fragment.navigateToPurchases()
                }
    }

    /**
     * The view model shifts its week backward when isBack is true and forward otherwise. It
     * reloads only after that, so the returned WeekData reflects the shift and DateRangeBinder can
     * redraw with it.
     */
    private suspend fun updateDateRange(isBack: Boolean) : WeekData {
        viewModel.shiftWeek(isBack, requireContext().getWeekStart())
      return  viewModel.loadWeekData(requireContext().getWeekStart())
    }

}
