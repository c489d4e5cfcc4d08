package cn.calmerio.shell.ls.activity.usercenter.sicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import apps.utility.AppsDateUtil;
import cn.calmerio.shell.ls.AppTestCase;
import cn.calmerio.shell.ls.R;
import cn.calmerio.shell.ls.activity.YWMainDoctorStaticsActivity;
import cn.calmerio.shell.ls.activity.history.YWHistoryChatListActivity;

import com.lee.pullrefresh.ui.PullToRefreshListView;

import java.util.Date;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** A lawyer opens the client's family archive from the chat's header. */
public class LawyerFamilyArchiveJobsTest extends AppTestCase {

	@Test
	public void lawyerOpensTheClientsFamilyArchiveFromTheChat() {
		post("family/mcreate", "userId", "1001", "name", "王父", "sex", "0", "age", "60", "content", "高血压");
		post("family/mcreate", "userId", "1002", "name", "别人的家人", "sex", "1");
		post("consult/mcreate", "userId", "1001", "doctorId", "2001", "type", "1", "content", "遗产继承", "old", "30", "sex", "0");
		signIn("13800000001");
		// the day's open questions, as the workbench tile pushes them; the row opens the chat
		Intent pushed = new Intent(RuntimeEnvironment.getApplication(), YWMainDoctorStaticsActivity.class);
		pushed.putExtra("isRoot", false);
		pushed.putExtra("title", "未完成");
		pushed.putExtra("date", AppsDateUtil.getStringFromDate(new Date(), "yyyy-MM-dd"));
		pushed.putExtra("used", "0");
		YWMainDoctorStaticsActivity list = open(pushed);
		await(() -> rows(list, R.id.dataListView) == 1);
		row(list, R.id.dataListView, 0).findViewById(R.id.listLayout).performClick();
		YWHistoryChatListActivity chat = open(awaitStarted(list));
		chat.findViewById(R.id.photoImageView).performClick();
		Intent family = awaitStarted(chat);
		assertTrue(family.getBooleanExtra("isFromDoctor", false));
		YWUserCenterFamilyListActivity archive = open(family);
		assertEquals("小王的档案资料", text(archive, R.id.nav_titleTextView));
		// only the client's own family, without the "add" row
		await(() -> rows(archive, R.id.listView) == 1);
		assertEquals("王父", ((TextView) row(archive, R.id.listView, 0).findViewById(R.id.nameTextView)).getText().toString());
		ListView lv = ((PullToRefreshListView) archive.findViewById(R.id.listView)).getRefreshableView();
		lv.performItemClick(null, 0, 0);
		Intent records = awaitStarted(archive);
		assertEquals(YWUserCenterFamilyRecordListActivity.class.getName(), records.getComponent().getClassName());
		assertTrue(records.getBooleanExtra("isFromDoctor", false));
	}
}
