/*
 * Shows the current member's schedule entries in a pull-to-refresh list read from
 * AppsEventDaoService, and keeps that list in step with the add/edit screen. dataSource is the
 * list the adapter was built on, so every change to it is followed by notifyDataSetChanged.
 * onResume starts a refresh only while the list is empty. Tapping an item opens the edit screen
 * with request 111, and the right bar button opens the add screen with request 222.
 * onActivityResult merges the returned entry into dataSource instead of reloading. A long press
 * confirms a deletion, which removes the database row, the list item and the alarm.
 */
package cn.calmerio.shell.ls.activity.usercenter.doctor;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import apps.activity.base.AppsRootActivity;
import apps.adapter.YWTaskListViewAdapter;
import apps.common.AppsEventDaoService;
import apps.common.AppsSessionCenter;
import apps.database.entity.EventArticle;
import apps.utility.AppsClock;
import apps.views.CustomDialog;

import cn.calmerio.shell.ls.R;

import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class YWUserCenterTaskListActivity extends AppsRootActivity
        implements
        View.OnClickListener {
    private PullToRefreshListView dataListView = null;
    /**
     * The adapter reads this list directly, so it must be changed only together with a
     * notifyDataSetChanged call.
     */
    private List<EventArticle> dataSource = new ArrayList<EventArticle>();
    private YWTaskListViewAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);// 加载父类
        super.setContentView(R.layout.activity_usercenter_task_list);// 设置当前的内容区域
        super.setNavigationBarTitle("日程管理");
        super.initBackListener(false);
        super.initRightListener(false, "添加日程", this);

        this.initView();
        this.initListeners();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Returning from the add or edit screen does not reload a non-empty list; onActivityResult
        // has already patched it. The refresh starts after a 500 delay.
        if (this.dataSource.size() == 0)
            this.dataListView.doPullRefreshing(true, 500);
    }

    private void initView() {
        this.adapter = new YWTaskListViewAdapter(this, 0, 0, this.dataSource);

        this.dataListView = (PullToRefreshListView) this
                .findViewById(R.id.listView);
        // Pull-up and scroll loading are both turned off here, leaving pull-down refresh as the
        // way a load starts from this setup.
        this.dataListView.setPullLoadEnabled(false);
        this.dataListView.setScrollLoadEnabled(false);
        this.dataListView.getRefreshableView().setCacheColorHint(
                Color.parseColor("#000000"));
        this.dataListView.getRefreshableView().setDivider(null);
        this.dataListView.getRefreshableView().setDividerHeight(0);
        this.dataListView.getRefreshableView().setAdapter(this.adapter);

        Drawable selectorDrawable = this.getResources().getDrawable(
                R.drawable.apps_base_default_image);
        this.dataListView.getRefreshableView().setSelector(selectorDrawable);

        // 设置下拉刷新监听器
        this.dataListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        dataListView.setIsRefreshing();
                        // A pull-down reloads from the start and replaces the list.
                        initListData(true);
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        dataListView.setIsRefreshingPullMore();
                        // A pull-up appends entries after the last loaded one.
                        initListData(false);
                    }
                });
    }

    /**
     * 初始化事件监听
     */
    private void initListeners() {
        this.dataListView.getRefreshableView().setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // The clicked position is used directly as an index into dataSource.
                        EventArticle detailParams = dataSource.get(position);

                        Intent intent = new Intent(getApplicationContext(),
                                YWUserCenterTaskAddOrEditActivity.class);
                        intent.putExtra("detail", detailParams);
                        // Request code 111 tells onActivityResult to update an existing entry in
                        // place.
                        startActivityForResult(intent, 111);
                    }
                });

        this.dataListView.getRefreshableView().setOnItemLongClickListener(
                new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent,
                                                   View view, int position, long id) {

                        // The entry is captured as final so the confirm callback deletes the entry
                        // that was pressed, even after the dialog has opened.
                        final EventArticle selectedObject = dataSource
                                .get(position);
                        CustomDialog.Builder builder = new CustomDialog.Builder(
                                YWUserCenterTaskListActivity.this);
                        builder.setTitle(R.string.prompt);
                        builder.setMessage("确认删除此记录？");
                        builder.setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();

                                        // The id is read before deletion so the matching alarm can
                                        // still be cancelled afterwards.
                                        int id = selectedObject.getId();

                                        AppsEventDaoService.defaultManager()
                                                .deleteItem(
                                                        YWUserCenterTaskListActivity.this,
                                                        selectedObject.getId());

                                        dataSource.remove(selectedObject);
                                        adapter.notifyDataSetChanged();

                                        // 删除闹钟
                                        AppsClock.getInstance().cancelAlarm(
                                                YWUserCenterTaskListActivity.this,
                                                id);
                                    }
                                });
                        builder.setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                });
                        CustomDialog dialog = builder.create();
                        dialog.show();

                        // Returning true consumes the long press, so no item click follows it.
                        return true;
                    }
                });
    }

    /**
     * 初始化数据
     *
     * @param clear
     */
    public void initListData(final boolean clear) {

        // The id of the last loaded entry is the cursor, and -1 means there is none. With 10
        // entries whose last id is 42, a pull-up queries with 42, while a pull-down always queries
        // with -1.
        int itemId = -1;

        if (this.dataSource.size() > 0) {
            EventArticle item = this.dataSource.get(this.dataSource.size() - 1);

            itemId = item.getId();
        }

        List<EventArticle> result = AppsEventDaoService
                .defaultManager()
                .getItemList(
                        YWUserCenterTaskListActivity.this,
                        clear ? -1 : itemId,
                        AppsSessionCenter
                                .getCurrentMemberId(YWUserCenterTaskListActivity.this));

        // The list is cleared only after the query returns, and only for a full reload; an append
        // keeps the existing entries and adds the results after them.
        if (clear)
            this.dataSource.clear();
        this.dataSource.addAll(result);
        this.adapter.notifyDataSetChanged();
        this.dataListView.stopRefreshing();
        // The list is always marked as not on its last page, whatever the query returned.
        this.dataListView.setIsLastPage(false);
    }

    // -------------------------------------------------------------实现接口---------------------------------------------------------------//

    @Override
    public void onClick(View v) {
        // Opening the add screen requires a logged-in session; otherwise nothing is started here.
        if (AppsSessionCenter.checkLogin(this)) {
            Intent intent = new Intent(this,
                    YWUserCenterTaskAddOrEditActivity.class);
            // Request code 222 tells onActivityResult to insert a new entry.
            startActivityForResult(intent, 222);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or backed-out child screen leaves the list unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 111) {
                EventArticle result = (EventArticle) data.getExtras().get(
                        "result");

                for (int i = 0; i < this.dataSource.size(); i++) {
                    EventArticle item = this.dataSource.get(i);

                    // Entries are matched by id, and only the first match is updated. If no entry
                    // has that id, the list is left as it is.
                    if (item.getId() == result.getId()) {
                        item.setContent(result.getContent());
                        item.setTip(result.getTip());
                        item.setExeTime(result.getExeTime());
                        item.setCreateTime(result.getCreateTime());

                        this.adapter.notifyDataSetChanged();
                        break;
                    }
                }
            } else if (requestCode == 222) {
                EventArticle result = (EventArticle) data.getExtras().get(
                        "result");

                // A new entry is inserted at the top, at index 0, without reloading from the
                // database.
                this.dataSource.add(0, result);
                this.adapter.notifyDataSetChanged();
            }
        }
    }
}
