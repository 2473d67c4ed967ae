/*
 * Screen that lists repeating tasks: view model states are rendered into a recycler view through
 * RepeatingTaskListController, and an empty-page view is shown instead when there are no tasks.
 * PurchaseValidator and FreeTrialController are created in onCreate, before any view exists, so
 * they are ready when onViewCreated wires the clicks and when onDestroyView runs. The task count
 * from the last render is kept in selectedCount and used by the add button's check. The info sheet
 * opens from both the toolbar's info option and the empty page's action.
 */
package com.galnezo.reminderlist.features.task.repeating.list

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.theme.find
import app.theme.fromResource
import app.theme.show
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.BaseFragment
import com.galnezo.reminderlist.data.settings.AppSettings
import com.galnezo.reminderlist.features.purchases.AddOn
import com.galnezo.reminderlist.features.purchases.AddOnDialog
import com.galnezo.reminderlist.features.purchases.FreeTrialController
import com.galnezo.reminderlist.features.purchases.PurchaseValidator
import com.galnezo.reminderlist.features.purchases.purchasePath
import com.galnezo.reminderlist.features.purchases.widgets.ExtendedAddOnMessage
import com.galnezo.reminderlist.features.purchases.widgets.FreeQuotaContent
import com.galnezo.reminderlist.features.task.repeating.details.RepeatingTaskScreen
import com.galnezo.reminderlist.features.task.repeating.info.RepeatingTaskInfoSheet
import com.galnezo.reminderlist.widgets.EmptyPageState
import com.galnezo.reminderlist.widgets.EmptyPageView
import com.galnezo.reminderlist.widgets.menu.Toolbar2
import com.galnezo.reminderlist.widgets.menu.ToolbarItem

class RepeatingTaskListFragment : BaseFragment() {

    private lateinit var recyclerViewComponent: RepeatingTaskListController
    private lateinit var recyclerView: RecyclerView
    private lateinit var emptyPage: EmptyPageView
    private lateinit var infoSheet: RepeatingTaskInfoSheet
    private lateinit var featureGuard: PurchaseValidator
    private lateinit var freemiumMessageHelper: FreeTrialController
    private lateinit var viewModel: RepeatingTaskListViewModel
    /**
     * Stays -1 until the first initialized state is rendered, so before then the add check sees -1
     * < 3 as true.
     */
    private var selectedCount: Int = -1

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.repeating_task_list_screen_layout, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate rather than onViewCreated, so these objects outlive view recreation and
        // exist when onDestroyView calls into freemiumMessageHelper.
        featureGuard = PurchaseValidator.PurchaseValidatorFactory.create(requireContext())
        freemiumMessageHelper = FreeTrialController(
            featureGuard,
            AppSettings(requireContext()),
            AddOnDialog.REPEATING_TASKS
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs each time the view is torn down, not only when the fragment is destroyed.
        freemiumMessageHelper.checkFeatureGuard()
    }

    override fun getTitle(context: Context): String {
        return context.getString(R.string.repeating_tasks)
    }

    override fun screenName(): String {
        return "repeating task list"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Toolbar2.FragmentBinder.bind(this)

        infoSheet = RepeatingTaskInfoSheet(requireContext())

        view.find<View>(R.id.add_cta).setOnClickListener {
            // validateFlow gets the view, the add-on, and whether fewer than 3 tasks were counted
            // at the last render; enabled opens a blank RepeatingTaskScreen for a new task, and
            // loading pushes the purchase path.
            featureGuard.validateFlow(
                view,
                AddOnDialog.REPEATING_TASKS,
                selectedCount < 3,
                enabled = {
                    getScreen()?.push(RepeatingTaskScreen())
                },
                loading = {
                    getScreen()?.push(AddOnDialog.REPEATING_TASKS.purchasePath())
                }
            )
        }
        emptyPage = view.findViewById(R.id.empty_page)
        emptyPage.setOnAction {
            infoSheet.show()
        }

        recyclerView = view.findViewById(R.id.recyclerview)

        // The first callback opens the tapped task by its id; the second pushes the same purchase
        // path as the add button's loading branch.
        recyclerViewComponent = RepeatingTaskListController(
            requireContext(),
            recyclerView,
            { taskId ->

                getScreen()?.push(RepeatingTaskScreen(taskId))
            },
            {
                getScreen()?.push(AddOnDialog.REPEATING_TASKS.purchasePath())
            }
        )

        // Scoped to this fragment, so the same view model instance is returned across view
        // recreation while the fragment lives.
        viewModel = ViewModelProvider(this, RepeatingTaskListViewModelFactory()).get(
                RepeatingTaskListViewModel::class.java
        )

        // Tied to the view lifecycle so updates stop after onDestroyView; null or uninitialized
        // states are skipped, leaving the views as inflated.
        viewModel.observe(viewLifecycleOwner) {
            if(it != null && it.initialized) {
                renderList(it)
            }
        }
        // Dispatched after the observer is attached, so any state it produces reaches renderList.
        viewModel.dispatch(RepeatingTaskListEvent.NoneEvent)

        ExtendedAddOnMessage(requireContext()).showIfNeeded(AddOn.REPEATING_TASKS, ExtendedAddOnMessage.cutoffDate)
    }

    private fun renderList(state: RepeatingTaskListState) {
        // Kept for the add button's check, which reads it at tap time.
        selectedCount = state.tasks.size
        val items = mutableListOf<Any>()
        if(freemiumMessageHelper.shouldShowFreeQuota() && state.tasks.size >= 0) {
            // When shown, the quota row goes first, ahead of the task rows, and is built from the
            // current task count.
            items += FreeQuotaContent.forEntity(
                    requireContext(),
                    freemiumMessageHelper,
                    FreeQuotaContent.Companion.PurchaseTarget.REPEATING_TASK,
                    state.tasks.size
            )
        }
        items.addAll(recyclerViewComponent.buildItems(state.tasks, state.boardMap))

        recyclerViewComponent.submitItems(items)

        // With no tasks, the empty page gets content whose action opens the info sheet; otherwise
        // its state is cleared to null.
        if(state.tasks.isEmpty()) {
            emptyPage.setState(
                    EmptyPageState(
                            title = fromResource(R.string.repeating_tasks),
                            message = fromResource(R.string.repeating_task_empty_page_info_content),
                            imageRes = R.drawable.ic_undraw_schedule_pnbk,
                            actionCtaTitle = fromResource(R.string.generic_more_info)
                    )
            )
        }
        else {
            emptyPage.setState(null)
        }

        // Exactly one of the empty page and the list is visible.
        emptyPage.show(state.tasks.isEmpty())
        recyclerView.show(!state.tasks.isEmpty())
    }

    override fun toolbarItems(): List<ToolbarItem> {
        return listOf(
            ToolbarItem.info()
        )
    }

    override fun onOptionSelected(option: String, view: View) {
        // Only the "info" option is handled; any other option id is ignored.
        when (option) {
            "info" -> {
                infoSheet.show()
            }
        }
    }
}
