/*
 * Runs the board features end to end under Robolectric. Each test seeds lists and items straight
 * through the DbBoardRepository and DbNoteRepository singletons and starts MainActivity through
 * AppStart. It then acts on views with clicks, long presses and hand-built touch events, and reads
 * the stored lists and notes back to check the outcome. The helpers that touch a view call
 * AppStart.settle afterwards, so the next lookup sees the screen or dialog that resulted. sheet()
 * always means the latest dialog, so a lookup has to follow the click that opened the sheet it
 * targets.
 */
package com.galnezo.reminderlist.features.board

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galnezo.reminderlist.AppStart
import com.galnezo.reminderlist.MainActivity
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.TestReflogApp
import com.galnezo.reminderlist.core.db.entity.BoardListRepeatingTask
import com.galnezo.reminderlist.core.db.repository.DbBoardRepository
import com.galnezo.reminderlist.core.db.repository.DbNoteRepository
import com.galnezo.reminderlist.data.model.priority.Priority
import com.galnezo.reminderlist.data.model.priority.PriorityMapper
import com.galnezo.reminderlist.features.note.Note
import com.galnezo.reminderlist.features.note.NoteBoardList
import com.galnezo.reminderlist.features.note.NoteExtras
import com.galnezo.reminderlist.features.note.NoteKind
import com.galnezo.reminderlist.features.note.NoteRoute
import com.galnezo.reminderlist.features.note.NoteStatus
import com.galnezo.reminderlist.features.note.NoteType
import com.galnezo.reminderlist.features.note.unplanned.UnplannedTasksFragment
import com.galnezo.reminderlist.features.user.prefs.AnalyticsTracker
import com.galnezo.reminderlist.findText
import com.galnezo.reminderlist.open
import com.galnezo.reminderlist.openRoot
import com.galnezo.reminderlist.topFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.threeten.bp.LocalDate

/**
 * The board's jobs as a user runs them from the bottom bar's Board: lists and their
 * items, show-all with its progress, archive, the items' actions and the board's onboarding.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestReflogApp::class)
class BoardJobsTest {

    /**
     * A getter rather than a stored value, so getInstance is called on every read.
     */
    private val boards get() = DbBoardRepository.getInstance()
    private val notes get() = DbNoteRepository.getInstance()

    /** The database outlives a test; each test starts with no lists. */
    @Before
    fun noListsYet() = runBlocking {
        // Clears through the repository, not the UI, so no screen has to be open when this runs.
        boards.loadAllLists().forEach { boards.deleteList(it, true) }
    }

    @Test
    fun aGivenListOpensWithItsItems() {
        // Seeded with orders 1 and 2 and the default CREATED_DESC sort; only the returned list's
        // id is used afterwards.
        val errands = list("Errands", 1f)
        item("Buy milk", errands)
        item("Report", list("Work", 2f))
        val activity = AppStart.returningUser()

        // As a search result or the "view in list" of a saved item opens it.
        activity.open(BoardListScreenKey(errands.id))

        // Report belongs to Work, so its absence shows that only the opened list's items are
        // drawn.
        val shown = AppStart.texts(activity.board().requireView())
        assertTrue("Buy milk" in shown)
        assertFalse("Report" in shown)
    }

    @Test
    fun listsAreCreatedUntilTheFourthMeetsTheOrganizerCheck() {
        val activity = AppStart.returningUser()
        activity.openRoot("board")

        // Each pass reopens the create sheet, because saving closes the dialog that sheet() would
        // otherwise return.
        listOf("Home", "Work", "Trips").forEach { title ->
            activity.tapCreateList()
            sheet().findViewById<EditText>(R.id.title).setText(title)
            sheet().findViewById<View>(R.id.save_cta).click()
        }
        // Stored order follows creation order, so the titles come back as Home, Work, Trips.
        assertEquals(listOf("Home", "Work", "Trips"), storedLists().map { it.title })

        // The add-on is not bought: the fourth list's sheet offers it instead of the form.
        activity.tapCreateList()
        // With three lists stored, a fourth tap shows the add-on offer; the count check below
        // confirms that nothing was saved.
        assertTrue(sheet().findViewById<View>(R.id.create_add_on_cta).isShown)
        assertFalse(sheet().findViewById<View>(R.id.create_list_container).isShown)
        assertEquals(3, storedLists().size)
    }

    @Test
    fun savingAListWithNoServerAddressLeavesTheAppRunning() {
        // uncaughtDuring returns the Throwables raised while its block ran; the test needs that
        // list to be empty.
        val uncaught = AppStart.uncaughtDuring {
            val activity = AppStart.returningUser()
            activity.openRoot("board")

            activity.tapCreateList()
            sheet().findViewById<EditText>(R.id.title).setText("Home")
            sheet().findViewById<View>(R.id.save_cta).click()
            // A real-time pause before settling, so whatever the save starts off the main thread
            // has time to fail inside the block.
            Thread.sleep(300)
            AppStart.settle()
        }

        assertEquals(listOf("Home"), storedLists().map { it.title })
        assertEquals(emptyList<Throwable>(), uncaught)
    }

    @Test
    fun showAllListsEveryListWithItsProgressAndADragReordersThem() {
        val home = list("Home", 1f)
        val work = list("Work", 2f)
        item("Laundry", home)
        // One of Home's two items is done, which makes the row below read 1/2 and 50%.
        item("Dishes", home, NoteStatus.DONE)
        val activity = AppStart.returningUser()
        activity.openRoot("board")

        // Adapter position 0 of the strip is the chip that opens show-all.
        activity.strip().findViewHolderForAdapterPosition(0)!!.itemView.click()

        val all = activity.findViewById<RecyclerView>(R.id.all_lists)
        assertTrue(all.isShown)
        assertEquals(listOf("Home", "Work"), listRows(all).map { it.find<TextView>(R.id.title).text.toString() })
        val homeRow = listRows(all).first()
        assertEquals("1/2", homeRow.find<TextView>(R.id.draft_count).text.toString())
        assertEquals("50%", homeRow.find<TextView>(R.id.progress_count).text.toString())

        // Dragging Home's handle below the last row (Work) should store Work first, as the id
        // order checked below shows.
        dragBelow(all, homeRow.find(R.id.drag), listRows(all).last())

        assertEquals(listOf(work.id, home.id), storedLists().map { it.id })
    }

    @Test
    fun anArchivedListIsUnarchivedFromShowAll() {
        list("Home", 1f)
        // Old is created and then saved again with archived set; the returned copy supplies the id
        // checked below.
        val old = runBlocking { boards.createOrUpdateList(list("Old", 2f).copy(archived = true)) }
        val activity = AppStart.returningUser()
        activity.openRoot("board")
        activity.strip().findViewHolderForAdapterPosition(0)!!.itemView.click()

        // single fails if no row, or more than one row, carries the title Old.
        val oldRow = listRows(activity.findViewById(R.id.all_lists)).single { it.find<TextView>(R.id.title).text == "Old" }
        oldRow.find<View>(R.id.unarchive_cta).click()

        assertFalse(storedLists().single { it.id == old.id }.archived)
        // After unarchiving, the strip lists Old again.
        assertTrue("Old" in AppStart.texts(activity.strip()))
    }

    @Test
    fun listTitleAndSortOrderAreEdited() {
        val home = list("Home", 1f)
        val activity = AppStart.returningUser()
        activity.open(BoardListScreenKey(home.id))

        // A tap on the shown list's name opens its sheet.
        activity.strip().findViewHolderForAdapterPosition(1)!!.itemView.click()
        sheet().findViewById<EditText>(R.id.title).setText("House")
        sheet().findViewById<View>(R.id.save_cta).click()
        // The sheet is reopened because saving closed it; the sort row then opens a second dialog,
        // which sheet() now returns.
        activity.strip().findViewHolderForAdapterPosition(1)!!.itemView.click()
        sheet().findViewById<View>(R.id.sort_container).click()
        sheet().clickText(text(R.string.list_sort_manual))

        val stored = storedLists().single()
        assertEquals("House", stored.title)
        // Both edits reach the store: the new title and the MANUAL sort.
        assertEquals(ListSortOrder.MANUAL, stored.sortMode)
    }

    @Test
    fun aListIsDeletedAndItsItemsAreKept() {
        val home = list("Home", 1f)
        val laundry = item("Laundry", home)
        val activity = AppStart.returningUser()
        activity.open(BoardListScreenKey(home.id))

        activity.strip().findViewHolderForAdapterPosition(1)!!.itemView.click()
        // Delete asks for a confirmation inside the same sheet before anything is removed.
        sheet().findViewById<View>(R.id.option_delete).click()
        sheet().findViewById<View>(R.id.delete_cta).click()

        assertEquals(emptyList<BoardList2>(), storedLists())
        val kept = runBlocking { notes.loadNote(laundry.id) }
        assertNotNull(kept)
        // The note still loads, but with no list attached.
        assertEquals(null, kept!!.list)
    }

    @Test
    fun anItemIsMovedToAnotherList() {
        val home = list("Home", 1f)
        val work = list("Work", 2f)
        val laundry = item("Laundry", home)
        val activity = itemSheet(home, "Laundry")
        // The move action opens a picker of lists, and tapping Work moves the item there.
        sheet().clickText(text(R.string.move_to_board_cta))
        sheet().clickText("Work")

        assertEquals(work.id, runBlocking { notes.loadNote(laundry.id) }!!.list?.listId)
        // The open list is Home, so the moved item leaves its screen.
        assertFalse("Laundry" in AppStart.texts(activity.board().requireView()))
    }

    @Test
    fun anItemsPriorityIsSet() {
        val home = list("Home", 1f)
        val laundry = item("Laundry", home)
        itemSheet(home, "Laundry")
        sheet().clickText(text(R.string.draft_priority_cta))
        // The label comes from PriorityMapper, so it matches what the sheet shows in any locale.
        sheet().clickText(PriorityMapper.toText(Priority.HIGH, RuntimeEnvironment.getApplication()))

        assertEquals(Priority.HIGH, runBlocking { notes.loadNote(laundry.id) }!!.priority)
    }

    @Test
    fun anItemsDateIsSet() {
        val home = list("Home", 1f)
        val laundry = item("Laundry", home)
        itemSheet(home, "Laundry")
        sheet().clickText(text(R.string.cta_reschedule))
        sheet().findViewById<View>(R.id.date_tomorrow).click()
        sheet().findViewById<View>(R.id.done_cta).click()

        // date_tomorrow sets the note's date to today plus one day.
        assertEquals(LocalDate.now().plusDays(1), runBlocking { notes.loadNote(laundry.id) }!!.timestamp?.date)
    }

    @Test
    fun itemsSelectedFromTheListSheetMoveTogether() {
        val home = list("Home", 1f)
        val work = list("Work", 2f)
        val laundry = item("Laundry", home)
        val dishes = item("Dishes", home)
        val activity = AppStart.returningUser()
        activity.open(BoardListScreenKey(home.id))

        activity.strip().findViewHolderForAdapterPosition(1)!!.itemView.click()
        // Selection mode is entered from the list's sheet; the rows are then tapped with touch
        // events sent to the RecyclerView.
        sheet().findViewById<View>(R.id.option_select_multiple).click()
        val drafts = activity.findViewById<RecyclerView>(R.id.drafts)
        tap(drafts, activity.itemRow("Laundry"))
        tap(drafts, activity.itemRow("Dishes"))
        // The first action of the selection's bar moves the selected items.
        activity.findViewById<View>(R.id.action_1).click()
        sheet().clickText("Work")

        // Compared as sets, so the order in which loadDrafts returns the two items does not
        // matter.
        assertEquals(setOf(laundry.id, dishes.id), runBlocking { boards.loadDrafts(work.id) }.map { it.id }.toSet())
    }

    @Test
    fun aDragInAManuallySortedListStoresItsOrder() {
        // MANUAL sort, with item orders 1 and 2, so Laundry starts above Dishes.
        val home = list("Home", 1f, ListSortOrder.MANUAL)
        val first = item("Laundry", home, order = 1f)
        val second = item("Dishes", home, order = 2f)
        val activity = AppStart.returningUser()
        activity.open(BoardListScreenKey(home.id))
        val drafts = activity.findViewById<RecyclerView>(R.id.drafts)

        // The long press lifts the row before it moves; after the drop, sorting by the stored
        // order gives Dishes then Laundry.
        dragBelow(drafts, activity.itemRow("Laundry"), activity.itemRow("Dishes"), longPress = true)

        // list!! fails if any draft of Home has no list attached.
        assertEquals(listOf(second.id, first.id), runBlocking { boards.loadDrafts(home.id) }.sortedBy { it.list!!.order }.map { it.id })
    }

    @Test
    fun theListsCompletedTasksOpenFromItsProgress() {
        val home = list("Home", 1f)
        item("Laundry", home)
        item("Dishes", home, NoteStatus.DONE)
        val activity = AppStart.returningUser()
        activity.open(BoardListScreenKey(home.id))

        // The completed-items control replaces the board with UnplannedTasksFragment, which shows
        // only the done item.
        activity.findViewById<View>(R.id.completed_items_cta).click()

        assertTrue(activity.topFragment() is UnplannedTasksFragment)
        val shown = AppStart.texts(activity.topFragment()!!.requireView())
        assertTrue("Dishes" in shown)
        assertFalse("Laundry" in shown)
    }

    @Test
    fun theNoteEditorPicksAList() {
        list("Home", 1f)
        val work = list("Work", 2f)
        val activity = AppStart.returningUser()
        // Opens the note editor for a new task.
        activity.open(NoteRoute(extra = NoteExtras(type = NoteType.TASK)))

        activity.findViewById<EditText>(R.id.title).setText("Report")
        activity.findViewById<View>(R.id.option_board_list_container).click()
        sheet().clickText("Work")
        activity.findViewById<View>(R.id.done_cta).click()

        // The saved task is stored under Work, the list picked in the editor.
        assertEquals(listOf("Report"), runBlocking { boards.loadDrafts(work.id) }.map { it.title })
    }

    @Test
    fun aListCreatedFromTheEditorsPickerWithNoServerAddressLeavesTheAppRunning() {
        val uncaught = AppStart.uncaughtDuring {
            val activity = AppStart.returningUser()
            activity.open(NoteRoute(extra = NoteExtras(type = NoteType.TASK)))

            // With no lists yet the picker opens the create sheet at once.
            activity.findViewById<View>(R.id.option_board_list_container).click()
            sheet().findViewById<EditText>(R.id.title).setText("Garden")
            sheet().findViewById<View>(R.id.save_cta).click()
            Thread.sleep(300)
            AppStart.settle()
        }

        assertEquals(listOf("Garden"), storedLists().map { it.title })
        assertEquals(emptyList<Throwable>(), uncaught)
    }

    @Test
    fun aNewUsersFirstBoardVisitShowsTheOnboardingAndTheSecondDoesNot() {
        // A fresh user: the intro sheet is closed first, so the next dialog that appears is the
        // board's onboarding.
        val activity = AppStart.newUserPastTheSplash()
        AppStart.closeIntroSheet()

        activity.openRoot("board")
        // The onboarding dialog appears after a delay, hence the 1.7 s real-time wait before
        // settling.
        Thread.sleep(1700)
        AppStart.settle()
        val first = ShadowDialog.getLatestDialog()
        assertEquals(text(R.string.board_list_screen_name), first.findViewById<TextView>(R.id.info_header).text.toString())
        // The first visit also sets this analytics flag.
        assertTrue(AnalyticsTracker.instance.isFlagSet("board_onboarding_flow_event"))

        activity.openRoot("timeline")
        activity.openRoot("board")
        Thread.sleep(1700)
        AppStart.settle()
        // On the second visit no new dialog appears, so the latest dialog is still the same object
        // as on the first visit.
        assertSame(first, ShadowDialog.getLatestDialog())
    }

    @Test
    fun movingAllItemsOfAListWithOnlyDoneItemsMovesItsRepeatingTasks() {
        val home = list("Home", 1f)
        val work = list("Work", 2f)
        // Home holds only a done item.
        item("Dishes", home, NoteStatus.DONE)
        // Links one repeating task to Home. The call runs on Dispatchers.IO, like the read at the
        // end.
        runBlocking(Dispatchers.IO) { boards.saveRepeatingTasks(listOf(BoardListRepeatingTask("rtask-1", home.id))) }
        val activity = AppStart.returningUser()
        activity.open(BoardListScreenKey(home.id))

        activity.strip().findViewHolderForAdapterPosition(1)!!.itemView.click()
        // Moving all of Home's items to Work also carries over its repeating-task link, which the
        // check below reads from Work.
        sheet().findViewById<View>(R.id.option_move_items).click()
        sheet().clickText("Work")

        assertEquals(listOf("rtask-1"), runBlocking(Dispatchers.IO) { boards.getRepeatingTasks(work.id) }.map { it.repeatingTaskId })
    }

    @Test
    fun aColourPickedAfterANewSortKeepsTheNewSortInTheListSheet() {
        val home = list("Home", 1f)
        val activity = AppStart.returningUser()
        activity.open(BoardListScreenKey(home.id))

        activity.strip().findViewHolderForAdapterPosition(1)!!.itemView.click()
        // The list sheet is held, because sheet() later returns the sort and colour dialogs opened
        // on top of it.
        val listSheet = sheet()
        listSheet.findViewById<View>(R.id.sort_container).click()
        sheet().clickText(ListSortOrder.MANUAL.text(activity))
        listSheet.findViewById<View>(R.id.list_color).click()
        // Picks the swatch at child index 1 of the colour dialog.
        sheet().findViewById<ViewGroup>(R.id.colors_container).getChildAt(1).click()

        // The held list sheet still shows the MANUAL label after the colour dialog, so picking a
        // colour did not reset the sort.
        assertEquals(ListSortOrder.MANUAL.text(activity), listSheet.findViewById<TextView>(R.id.sort_order).text.toString())
    }

    /**
     * Passes blank ids; the BoardList2 returned by createOrUpdateList carries the id that later
     * lookups and routes use.
     */
    private fun list(title: String, order: Float, sort: ListSortOrder = ListSortOrder.CREATED_DESC): BoardList2 =
        runBlocking {
            boards.createOrUpdateList(BoardList2(id = "", boardId = "", title = title, sortMode = sort, order = order))
        }

    /**
     * The item is placed in the list through NoteBoardList, with its order there; status defaults
     * to pending and order to 1.
     */
    private fun item(title: String, list: BoardList2, status: NoteStatus = NoteStatus.PENDING, order: Float = 1f): Note =
        runBlocking {
            notes.createOrUpdateNote(
                Note(
                    id = "", title = title, description = "", type = NoteType.TASK, taskStatus = status,
                    priority = Priority.UNPRIORITZED, list = NoteBoardList(list.id, order),
                    generatedBy = NoteKind.USER, deleted = false,
                ),
                emptySet(), emptySet(),
            )
        }

    /**
     * Reloads from the repository on every call, so each assertion sees the latest stored state.
     */
    private fun storedLists(): List<BoardList2> = runBlocking { boards.loadAllLists() }

    private fun text(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    /**
     * The cast throws if the top fragment is not the board, for example after navigation moved
     * elsewhere.
     */
    private fun MainActivity.board() = topFragment() as BoardScreenFragment

    private fun MainActivity.strip() = board().requireView().findViewById<RecyclerView>(R.id.board_lists)

    /** The strip's last chip creates a list; with no lists the empty page offers it. */
    private fun MainActivity.tapCreateList() {
        val strip = strip()
        if (strip.isShown) {
            // Scrolls to the end first. findViewHolderForAdapterPosition returns null for
            // positions that are not laid out, and the !! below would then throw.
            strip.scrollToPosition(strip.adapter!!.itemCount - 1)
            AppStart.settle()
            strip.findViewHolderForAdapterPosition(strip.adapter!!.itemCount - 1)!!.itemView.click()
        } else {
            board().requireView().findViewById<View>(R.id.empty_container).clickText(text(R.string.board_generic_create_list))
        }
    }

    /** The app started on [list], with the item sheet of [title] opened by a long press. */
    private fun itemSheet(list: BoardList2, title: String): MainActivity {
        val activity = AppStart.returningUser()
        activity.open(BoardListScreenKey(list.id))
        // The long press opens the item's sheet; settling lets it show before sheet() is read.
        activity.itemRow(title).performLongClick()
        AppStart.settle()
        return activity
    }

    /**
     * single fails if the title matches no visible row or more than one.
     */
    private fun MainActivity.itemRow(title: String): View =
        listRows(findViewById(R.id.drafts)).single { it.find<TextView>(R.id.title).text.toString() == title }

    /** The rows of [recycler] that stand for a list or an item, in their order. */
    private fun listRows(recycler: RecyclerView): List<View> =
        (0 until recycler.childCount).map { recycler.getChildAt(it) }.filter { it.findViewById<View>(R.id.title) != null }

    /**
     * The view type is taken from the caller's expected type.
     */
    private fun <T : View> View.find(id: Int): T = findViewById(id)

    private fun sheet(): View = ShadowDialog.getLatestDialog().window!!.decorView

    /**
     * Every click is followed by a settle, so the view it produces can be found at once.
     */
    private fun View.click() {
        performClick()
        AppStart.settle()
    }

    private fun View.clickText(text: String) {
        // If the text is missing, the error lists every text currently shown.
        var view: View = findText(this, text) ?: error("no \"$text\" in ${AppStart.texts(this)}")
        // Climbs to the nearest clickable ancestor, since the label itself is usually not
        // clickable; it stops at the root if none is found.
        while (!view.isClickable && view.parent is View) view = view.parent as View
        view.click()
    }

    private fun tap(recycler: RecyclerView, row: View) {
        // row.left and row.top are in the RecyclerView's own coordinates, so the event lands on
        // the row's centre.
        val x = (row.left + row.width / 2).toFloat()
        val y = (row.top + row.height / 2).toFloat()
        val time = android.os.SystemClock.uptimeMillis()
        recycler.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        recycler.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
        AppStart.settle()
    }

    /**
     * A finger put down on [handle] (held for a long press when [longPress]), moved below
     * [target] and lifted.
     */
    private fun dragBelow(recycler: RecyclerView, handle: View, target: View, longPress: Boolean = false) {
        val start = IntArray(2).also { handle.getLocationInWindow(it) }
        val origin = IntArray(2).also { recycler.getLocationInWindow(it) }
        // Subtracting the two window positions turns the handle's centre into RecyclerView
        // coordinates, which also works when the handle is nested inside a row.
        val x = (start[0] - origin[0] + handle.width / 2).toFloat()
        var y = (start[1] - origin[1] + handle.height / 2).toFloat()
        val time = android.os.SystemClock.uptimeMillis()
        recycler.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        // For a long-press drag, the press is triggered on the handle while the finger is still
        // down.
        if (longPress) handle.performLongClick()
        AppStart.settle()
        // The drop point is half a row below the target's bottom. For example, with bottom 200 and
        // height 100 it is 250, and steps of 25 from y = 50 take eight moves.
        val end = (target.bottom + target.height / 2).toFloat()
        while (y < end) {
            // Each step advances a quarter of the target's height and is clamped, so the last move
            // lands exactly on the drop point.
            y = minOf(end, y + target.height / 4f)
            recycler.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, x, y, 0))
            AppStart.settle()
        }
        recycler.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, x, y, 0))
        AppStart.settle()
    }
}
