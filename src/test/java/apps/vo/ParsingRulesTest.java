package apps.vo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.calmerio.shell.ls.AppTestCase;

import java.util.List;
import java.util.Map;

import org.junit.Test;

/** The wire format the screens read: top-level article, obj.article, list.pageList and its page info. */
public class ParsingRulesTest extends AppTestCase {

	@Test
	@SuppressWarnings("unchecked")
	public void answerWithObjAndListParsesToArticleObjAndPage() {
		Map<String, Object> map = AppsArticle.toPageList("{\"status\":1,\"message\":\"ok\",\"totalCount\":\"12.5\","
				+ "\"obj\":{\"id\":2001,\"ddMoney\":\"50\",\"userName\":null,\"commentList\":[{\"id\":\"c1\",\"content\":\"好\"}]},"
				+ "\"list\":{\"pageList\":[{\"id\":\"1\",\"title\":\"a\"},{\"id\":\"2\",\"title\":\"b\"}],\"totalRecord\":12,\"pageNum\":2,\"pageSize\":10}}");
		AppsArticle top = (AppsArticle) map.get("article");
		assertEquals("1", top.getStatus());
		assertEquals("12.5", top.getTotalCount());

		Map<String, Object> obj = (Map<String, Object>) map.get("obj");
		AppsArticle article = (AppsArticle) obj.get("article");
		assertEquals("2001", article.getId());
		assertEquals("50", article.getDdMoney());
		assertNull(article.getUserName());
		List<AppsArticle> comments = (List<AppsArticle>) obj.get("commentList");
		assertEquals("好", comments.get(0).getContent());

		Map<String, Object> list = (Map<String, Object>) map.get("list");
		List<AppsArticle> rows = (List<AppsArticle>) list.get("pageList");
		assertEquals(2, rows.size());
		assertEquals("b", rows.get(1).getTitle());
		assertEquals(12, list.get("totalRecord"));
		assertEquals(2, list.get("pageNum"));
	}

	@Test
	public void answerWithoutObjOrListAndBrokenAnswers() {
		Map<String, Object> map = AppsArticle.toPageList("{\"status\":3,\"message\":\"您的律币不够\"}");
		assertEquals("3", ((AppsArticle) map.get("article")).getStatus());
		assertNull(map.get("obj"));
		assertNull(map.get("list"));
		assertNull(AppsArticle.toPageList(""));
		assertNull(AppsArticle.toPageList("<html>502</html>"));
		assertNull(AppsArticle.toAppsArticle(null));
		assertEquals("wx-open", AppsArticle.toAppsArticle("{\"access_token\":\"t\",\"openid\":\"wx-open\"}").getOpenid());
	}

	@Test
	public void arrayParsesRowsAndToleratesEmptyOrBroken() {
		List<AppsArticle> rows = AppsArticle.toArray("[{\"id\":\"1\",\"clockTime\":\"2026-01-02 10:00\"},{\"id\":\"2\"}]");
		assertEquals(2, rows.size());
		assertEquals("2026-01-02 10:00", rows.get(0).getClockTime());
		assertTrue(AppsArticle.toArray(null).isEmpty());
		assertTrue(AppsArticle.toArray("{not json").isEmpty());
	}
}
