/*
 * Starts the main activity under Robolectric with external storage mounted and prints its title,
 * the queue's entry count, and the option menu titles. When the queue is empty it also prints the
 * empty view's text. It asserts nothing, so it fails only if setup or a cast throws.
 */
package launch;

import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import com.zennerix.coddyconverter.mainList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import testsupport.Media;

/** Starts the app: runs mainList on Robolectric with external storage mounted and prints its main screen. */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void start() {
		Media.mount();
		mainList activity = Robolectric.buildActivity(mainList.class).setup().get();
		System.out.println("== " + activity.getTitle());
		ListView queue = (ListView) activity.findViewById(com.zennerix.coddyconverter.R.id.listQueue);
		System.out.println("Queue: " + queue.getCount() + " entries");
		// The cast assumes the queue's empty view is a TextView; its text is printed only when the
		// queue is empty.
		TextView empty = (TextView) queue.getEmptyView();
		if (queue.getCount() == 0)
			System.out.println(empty.getText());
		// RoboMenu is an in-memory menu that onCreateOptionsMenu can fill without a real window.
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++)
			System.out.println("[menu] " + menu.getItem(i).getTitle());
	}
}
