package cn.calmerio.shell.ls;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Every layout the screens set inflates with the views it declares, and every drawable and anim the
 * code names loads.
 */
public class LayoutsTest extends AppTestCase {

	@Test
	public void everyLayoutInflatesAndEveryDrawableAndAnimLoads() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LayoutInflater inflater = LayoutInflater.from(activity);
		List<String> broken = new ArrayList<String>();
		for (Field f : R.layout.class.getFields()) {
			try {
				if (inflater.inflate(f.getInt(null), new FrameLayout(activity), false) == null) {
					broken.add("layout " + f.getName());
				}
			} catch (RuntimeException e) {
				broken.add("layout " + f.getName() + ": " + e);
			}
		}
		for (Field f : R.drawable.class.getFields()) {
			try {
				if (activity.getDrawable(f.getInt(null)) == null) {
					broken.add("drawable " + f.getName());
				}
			} catch (RuntimeException e) {
				broken.add("drawable " + f.getName() + ": " + e);
			}
		}
		for (Field f : R.anim.class.getFields()) {
			int id = f.getInt(null);
			String type;
			try (android.content.res.XmlResourceParser p = activity.getResources().getAnimation(id)) {
				while (p.next() != org.xmlpull.v1.XmlPullParser.START_TAG) {
				}
				type = p.getName();
			}
			try {
				// transitions are animations; the voice and progress anims are drawables set as backgrounds
				boolean loads = type.equals("set") || type.equals("scale") || type.equals("alpha") || type.equals("translate")
						? AnimationUtils.loadAnimation(activity, id) != null
						: activity.getDrawable(id) != null;
				if (!loads) {
					broken.add("anim " + f.getName());
				}
			} catch (RuntimeException e) {
				broken.add("anim " + f.getName() + ": " + e);
			}
		}
		assertTrue(broken.toString(), broken.isEmpty());
	}
}
