package apps.common;

import static org.junit.Assert.assertEquals;

import cn.calmerio.shell.ls.AppTestCase;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/** AppsFilter: the code<->label tables the forms post and the lists show. */
public class FilterRulesTest extends AppTestCase {

	@Test
	public void departmentTableMapsBothWaysAndUnknownGivesEmpty() {
		for (String id : new String[] { "1", "2", "3", "4", "5", "6" }) {
			assertEquals(id, AppsFilter.filterDepartmentIdByDepartment(AppsFilter.filterDepartmentByDepartmentId(id)));
		}
		assertEquals("刑事行政法类", AppsFilter.filterDepartmentByDepartmentId("3"));
		assertEquals("", AppsFilter.filterDepartmentByDepartmentId("7"));
		assertEquals("", AppsFilter.filterDepartmentByDepartmentId(null));
		assertEquals("", AppsFilter.filterDepartmentIdByDepartment("刑事行政类"));
	}

	@Test
	public void twoWayTablesAreInversesAndUnknownGivesEmpty() {
		for (int i = 1; i <= 5; i++) {
			assertEquals("" + i, AppsFilter.unfilterServerType(AppsFilter.filterServerType("" + i)));
		}
		for (int i = 1; i <= 4; i++) {
			assertEquals("" + i, AppsFilter.unfilterBusType1(AppsFilter.filterBusType1("" + i)));
		}
		for (int i = 1; i <= 19; i++) {
			assertEquals("" + i, AppsFilter.unfilterBusType2(AppsFilter.filterBusType2("" + i)));
		}
		for (int i = 1; i <= 3; i++) {
			assertEquals("" + i, AppsFilter.unfeisuType(AppsFilter.filterFeisuType("" + i)));
		}
		for (int i = 0; i <= 2; i++) {
			assertEquals("" + i, AppsFilter.unfilterCostType(AppsFilter.filterCostType("" + i)));
		}
		assertEquals("", AppsFilter.filterBusType2("01"));
		assertEquals("", AppsFilter.filterBusType2("20"));
		assertEquals("", AppsFilter.filterServerType("6"));
		assertEquals("", AppsFilter.filterCostType(null));
		assertEquals("", AppsFilter.unfilterBusType1("刑事行政法类"));
		assertEquals("包季", AppsFilter.filterPackageType("1"));
		assertEquals("", AppsFilter.filterPackageType("3"));
	}

	@Test
	public void sexMarriageAndRoleLabels() {
		assertEquals("女", AppsFilter.filterSex("1"));
		assertEquals("男", AppsFilter.filterSex("0"));
		assertEquals("男", AppsFilter.filterSex(""));
		assertEquals("", AppsFilter.filterSex(null));
		assertEquals("1", AppsFilter.unfilterSex("女"));
		assertEquals("0", AppsFilter.unfilterSex("男"));
		assertEquals("0", AppsFilter.unfilterSex("请选择"));
		assertEquals("1", AppsFilter.unfilterMarriage(AppsFilter.filterMarriage("1")));
		assertEquals("0", AppsFilter.unfilterMarriage(AppsFilter.filterMarriage("0")));
		assertEquals("", AppsFilter.unfilterMarriage(null));
		assertEquals("律师", AppsFilter.filterRoleName(1));
		assertEquals("侦探", AppsFilter.filterRoleName(5));
		assertEquals("代理", AppsFilter.filterRoleName(4));
		assertEquals("问者", AppsFilter.filterRoleName(2));
		assertEquals("", AppsFilter.filterRoleName(3));
	}

	@Test
	public void picturesSplitAndJoinOnCommas() {
		assertEquals(Arrays.asList("a.jpg", "b.jpg"), AppsFilter.filterPic("a.jpg,b.jpg"));
		assertEquals(Arrays.asList("a", "", "b"), AppsFilter.filterPic("a,,b,"));
		assertEquals(Collections.emptyList(), AppsFilter.filterPic(","));
		assertEquals(Collections.emptyList(), AppsFilter.filterPic(null));
		assertEquals("a.jpg,b.jpg", AppsFilter.unfilterPic(Arrays.asList("a.jpg", "b.jpg")));
		assertEquals("", AppsFilter.unfilterPic(null));
	}
}
