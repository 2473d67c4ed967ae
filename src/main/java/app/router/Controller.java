package app.router;

import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * The fragment that a {@link Screen} creates and the {@link Router} shows. It knows the screen it
 * was shown for, which is how a fragment pushes the next screen or pops its own.
 */
public abstract class Controller extends Fragment {

    private Screen<?> screen;

    /**
     * The screen this fragment was shown or restored for; null until the router shows it.
     */
    public Screen<?> getScreen() {
        return screen;
    }

    /**
     * Called by the router when it shows the screen and by {@link Screen#restore} after a restore.
     */
    public void attachScreen(Screen<?> screen) {
        this.screen = screen;
    }

    /**
     * True while the fragment is being removed from its activity.
     */
    public boolean isBeingDestroyed() {
        return isRemoving();
    }

    /**
     * The router asks this before it handles back: false means the fragment took care of back
     * itself and the router leaves its screen in place.
     */
    public boolean onBackPressed() {
        return true;
    }

    /**
     * The router consults this before it switches away from the root this screen is on; false
     * keeps the current root.
     */
    public boolean handlesBack() {
        return true;
    }

    public String getTitle(Context context) {
        return null;
    }
}
