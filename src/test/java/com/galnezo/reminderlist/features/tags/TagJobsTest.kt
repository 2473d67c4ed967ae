/*
 * Creates tags and tasks through the repositories, then works the tag screens as a user would:
 * typing into the query field, tapping labels, using the toolbar menu and the tag sheet.
 * Afterwards it reads the database back to check what was saved or removed. Finding views by text
 * walks the top screen or the window. When nothing matches, the shown list is scrolled down up to
 * 20 times before the test fails. Clicks go to the nearest clickable ancestor of the matched view.
 * Every step ends with AppStart.settle() so that queued UI work runs before the next lookup.
 */
package com.galnezo.reminderlist.features.tags

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.galnezo.reminderlist.AppStart
import com.galnezo.reminderlist.MainActivity
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.TestReflogApp
import com.galnezo.reminderlist.back
import com.galnezo.reminderlist.core.db.entity.Tag
import com.galnezo.reminderlist.core.db.entity.mini
import com.galnezo.reminderlist.core.db.repository.DbNoteRepository
import com.galnezo.reminderlist.core.db.repository.DbTagRepository
import com.galnezo.reminderlist.core.db.repository.NoteQueryParams
import com.galnezo.reminderlist.data.model.priority.Priority
import com.galnezo.reminderlist.features.note.Note
import com.galnezo.reminderlist.features.note.Note2
import com.galnezo.reminderlist.features.note.NoteExtras
import com.galnezo.reminderlist.features.note.NoteKind
import com.galnezo.reminderlist.features.note.NoteRoute
import com.galnezo.reminderlist.features.note.NoteStatus
import com.galnezo.reminderlist.features.note.NoteType
import com.galnezo.reminderlist.features.settings.data.ExportDataFragment
import com.galnezo.reminderlist.features.tags.detail.TagDetailFragment
import com.galnezo.reminderlist.features.tags.select.TagListFragment
import com.galnezo.reminderlist.findShown
import com.galnezo.reminderlist.open
import com.galnezo.reminderlist.openRoot
import com.galnezo.reminderlist.shownTexts
import com.galnezo.reminderlist.topFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.threeten.bp.ZonedDateTime

/**
 * The tag jobs as a user runs them from Workspace → Tags and the editors, and the tag
 * search. The database lives for the whole run, so each test names its own
 * tags and notes.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestReflogApp::class)
class TagJobsTest {

    /**
     * Getters rather than stored values, so the repository singleton is fetched at each use.
     */
    private val tags get() = DbTagRepository.getInstance()
    private val notes get() = DbNoteRepository.getInstance()

    @Test
    fun queryInTheTagListShowsOnlyTheMatchingTags() {
        tag("urgent q1"); tag("home q1"); tag("errand q1")
        val activity = openTagList()
        // The empty-list text is absent, which confirms the list loaded the tags created above
        // before filtering.
        assertFalse("No tags yet" in activity.shownTexts())

        // "urg" is a prefix only of "urgent q1", so the other two tags must drop out of the list.
        activity.type(R.id.query, "urg")

        val shown = activity.shownTexts()
        assertTrue("urgent q1" in shown)
        assertFalse("home q1" in shown || "errand q1" in shown)
    }

    @Test
    fun aNewTagTakesTheTextTypedInTheSearch() {
        val activity = openTagList()
        activity.type(R.id.query, "groceries c3")

        // The add button opens the detail screen with the current query text as the new tag's
        // title.
        activity.tap(R.id.add_cta)
        assertTrue(activity.topFragment() is TagDetailFragment)
        assertEquals("groceries c3", activity.view<EditText>(R.id.title).text.toString())
        activity.tap(R.id.done_cta)

        // Searching for the exact name must return exactly this one tag, so a duplicate save would
        // fail the check.
        assertEquals(listOf("groceries c3"), runBlocking { tags.search("groceries c3") }.map { it.name })
        assertTrue(activity.topFragment() is TagListFragment)
    }

    @Test
    fun anEditedTagIsSavedOnBack() {
        val home = tag("home e4")
        val activity = openTagList()
        activity.tap("home e4")
        activity.view<EditText>(R.id.title).setText("house e4")

        // No save button is pressed here: leaving the detail screen is what must store the new
        // name.
        activity.back()

        // The tag is read again by the id returned at creation, so the check is about a rename,
        // not a new tag.
        assertEquals("house e4", io { tags.findTagById(home.id) }?.name)
        assertTrue(activity.topFragment() is TagListFragment)
    }

    @Test
    fun theToolbarDeleteRemovesTheTagAndItsNotesLoseIt() {
        val errand = tag("errand d4")
        val task = task("post the parcel d4", errand)
        val activity = openTagList()
        activity.tap("errand d4")

        // Looks for "Delete" under the toolbar menu view, scrolling if needed, before the
        // confirmation dialog is accepted.
        activity.view<View>(R.id.toolbar_menu).tap("Delete")
        confirm()

        assertNull(io { tags.findTagById(errand.id) })
        // The note itself must survive (loadNote!! fails if it is gone); only its link to the
        // deleted tag goes.
        assertTrue(runBlocking { notes.loadNote(task.id) }!!.tags.isEmpty())
        assertTrue(activity.topFragment() is TagListFragment)
    }

    @Test
    fun aTagShowsTheTasksCarryingIt() {
        val rent = tag("rent v2")
        task("pay the rent v2", rent)
        task("walk the dog v2")
        val activity = openTagList()

        activity.tap("rent v2")

        assertTrue(activity.topFragment() is TagDetailFragment)
        assertTrue("pay the rent v2" in activity.shownTexts())
        assertFalse("walk the dog v2" in activity.shownTexts())
    }

    @Test
    fun aTaskIsMarkedDoneFromTheTagsSearchResults() {
        val bills = tag("bills s1")
        val task = task("pay the phone bill s1", bills)
        val activity = openTagList()
        activity.tap("bills s1")

        // The check box is taken from the row that holds the title, so it cannot match another
        // task's check.
        activity.rowOf("pay the phone bill s1").findViewById<View>(R.id.check).performClick()
        AppStart.settle()

        assertEquals(NoteStatus.DONE, runBlocking { notes.loadNote(task.id) }!!.taskStatus)
    }

    @Test
    fun tagsPickedInTheEditorAreSavedWithTheTask() {
        val garden = tag("garden g5")
        val activity = AppStart.returningUser()
        activity.open(NoteRoute(extra = NoteExtras(type = NoteType.TASK)))
        activity.view<EditText>(R.id.title).setText("mow the lawn g5")

        // The tag picker opens as a dialog, so the tag label is searched in that dialog's window
        // rather than the activity's.
        activity.tap(R.id.tags_container)
        val sheet = ShadowDialog.getLatestDialog()
        sheet.window!!.decorView.tap("garden g5")
        // The sheet's done button is clicked first, then the editor's own done button saves the
        // task.
        sheet.findViewById<View>(R.id.done_cta).performClick()
        AppStart.settle()
        activity.tap(R.id.done_cta)

        // The task has no date, so it is looked up among unplanned pending tasks. single fails if
        // the title matches none or more than one.
        val saved = runBlocking { notes.loadNotes(NoteQueryParams.UnplannedTasks(completedTasks = false)) }
            .single { it.title == "mow the lawn g5" }
        assertEquals(setOf(garden.mini()), saved.tags)
    }

    @Test
    fun aTagDeletedFromTheEditorsTagSheetLeavesTheDatabaseAndTheTask() {
        val garden = tag("garden m5")
        val task = task("rake the leaves m5", garden)
        val activity = AppStart.returningUser()
        activity.open(NoteRoute(noteId = task.id))

        // Tapping the tag's chip in the editor opens a sheet whose delete option is then used.
        activity.view<View>(R.id.tags_container).tap("garden m5")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.option_delete).performClick()
        confirm()

        assertNull(io { tags.findTagById(garden.id) })
        assertTrue(runBlocking { notes.loadNote(task.id) }!!.tags.isEmpty())
        // The editor's tag row must stop showing the tag without the screen being reopened.
        assertFalse("garden m5" in activity.view<View>(R.id.tags_container).texts())
    }

    @Test
    fun tagsPickedForTheExportComeBackToTheDataScreen() {
        tag("work x6")
        val activity = AppStart.returningUser()
        activity.openRoot("settings")
        activity.tap("Settings")
        activity.tap("Export data")
        assertTrue(activity.topFragment() is ExportDataFragment)

        // The add button opens the tag list; picking a tag and pressing done must return to the
        // export screen.
        activity.tap(R.id.export_tags_add)
        activity.tap("work x6")
        activity.tap(R.id.done_cta)

        assertTrue(activity.topFragment() is ExportDataFragment)
        assertTrue(activity.view<View>(R.id.export_tags_container).texts().contains("work x6"))
    }

    @Test
    fun aTaskCarryingBothPickedTagsCountsOnceForTheExport() {
        val work = tag("work x7")
        val home = tag("home x7")
        task("file the taxes x7", work, home)

        // Both picked tags match the same task, and the count must still be 1, not 2.
        assertEquals(1, runBlocking { notes.countNotes(NoteQueryParams.Export(tags = listOf(work.id, home.id))) })
    }

    /**
     * Created and updated times are both the current epoch second. The returned Tag, not the
     * argument with its empty id, carries the id that tests look up later.
     */
    private fun tag(name: String): Tag = runBlocking {
        val now = ZonedDateTime.now().toEpochSecond()
        tags.createOrUpdateTag(Tag(id = "", name = name, createdAt = now, updatedAt = now))
    }

    /**
     * The task is PENDING and has no timestamp; each tag passed in is linked through its mini
     * form, and duplicates collapse in the set.
     */
    private fun task(title: String, vararg carried: Tag): Note2 = runBlocking {
        val task = Note(
            id = "", title = title, description = "", type = NoteType.TASK, taskStatus = NoteStatus.PENDING,
            priority = Priority.UNPRIORITZED, generatedBy = NoteKind.USER, deleted = false,
        )
        notes.createOrUpdateNote(task, newTags = carried.map { it.mini() }.toSet(), removedTags = emptySet())
    }

    /**
     * Runs [read] on the IO dispatcher and blocks the test until it returns its value.
     */
    private fun <T> io(read: () -> T): T = runBlocking(Dispatchers.IO) { read() }

    /** Workspace → Tags. */
    private fun openTagList(): MainActivity {
        // Each call starts a fresh activity as a returning user, then navigates to the tag list.
        val activity = AppStart.returningUser()
        activity.openRoot("settings")
        activity.tap("Tags")
        assertTrue(activity.topFragment() is TagListFragment)
        return activity
    }

    /** The view [id] of the screen on top. */
    private fun <T : View> MainActivity.view(id: Int): T = topFragment()!!.requireView().findViewById(id)

    /**
     * Settling after setText lets the query's filtering reach the list before it is read.
     */
    private fun MainActivity.type(id: Int, text: String) {
        view<EditText>(id).setText(text)
        AppStart.settle()
    }

    private fun MainActivity.tap(id: Int) {
        view<View>(id).performClick()
        AppStart.settle()
    }

    /**
     * Searches the whole window, so labels in the toolbar as well as in lists can be matched.
     */
    private fun MainActivity.tap(text: String) = window.decorView.tap(text)

    /**
     * Taps what shows [text] (a label, or an icon by its description) under this view, scrolling
     * its list down to it as a user does.
     */
    private fun View.tap(text: String) {
        // A first lookup without scrolling, so a view already on screen is tapped where it is.
        var view = find(this, text)
        // Scrolls only while nothing has been found, at most 20 times. Inside let, this is still
        // the view being searched.
        repeat(20) { if (view == null) view = scrollDown(this).let { find(this, text) } }
        checkNotNull(view) { "\"$text\" is not shown; shown: ${texts()}" }
        // Walks up from the matched view to the first clickable ancestor, since a label is often
        // not clickable itself. It throws NoSuchElementException if no ancestor is clickable.
        generateSequence(view) { it.parent as? View }.first { it.isClickable }.performClick()
        AppStart.settle()
    }

    private fun scrollDown(root: View) {
        // Scrolls the first visible list that can still move down by half the root's height; if no
        // list can scroll, nothing happens.
        lists(root).firstOrNull { it.canScrollVertically(1) }?.scrollBy(0, root.height / 2)
        AppStart.settle()
    }

    /**
     * Collects visible RecyclerViews depth-first and skips hidden subtrees. It does not look
     * inside a RecyclerView's children, so nested lists are not returned.
     */
    private fun lists(view: View): List<RecyclerView> = when {
        !view.isShown -> emptyList()
        view is RecyclerView -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { lists(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The list row that shows [text]. */
    private fun MainActivity.rowOf(text: String): View =
        generateSequence(find(window.decorView, text)) { it.parent as? View }
            .first { it.parent is RecyclerView }

    /**
     * A TextView matches by its text and any other view by its content description, which lets
     * icons be tapped by description.
     */
    private fun find(view: View, text: String): View? =
        view.findShown { (if (it is TextView) it.text else it.contentDescription)?.toString() == text }

    /**
     * Returns the texts under this view as AppStart reports them; these are used both in
     * assertions and in failure messages.
     */
    private fun View.texts(): List<String> = AppStart.texts(this)

    /** The positive button of the confirmation dialog on top. */
    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Settles so that the deletion that follows confirmation has completed before the database
        // is read.
        AppStart.settle()
    }
}
