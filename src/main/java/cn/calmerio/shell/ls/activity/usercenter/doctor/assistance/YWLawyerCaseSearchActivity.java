/*
 * Builds a case search form and passes its values to YWLawyerCaseListActivity as intent extras,
 * with fromSearch set to true. Four date fields share one picker dialog: showDialog records which
 * field is being edited in currentType, and dateListener writes the picked date back into that
 * field. The business area is chosen in two steps through YWMenuActivity. onActivityResult stores
 * the top-level index in busType1, which decides which of four sub-menus the second field opens
 * and how that menu's returned index is offset before lookup. Choosing a new top-level area always
 * clears the sub-area text.
 */
package cn.calmerio.shell.ls.activity.usercenter.doctor.assistance;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import apps.activity.base.AppsRootActivity;
import apps.common.AppsFilter;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsDateUtil;
import apps.utility.AppsUIFactory;
import apps.views.AppsDatePickerDialog;

import cn.calmerio.shell.ls.R;
import cn.calmerio.shell.ls.activity.menu.YWMenuActivity;

import java.util.Calendar;
import java.util.Date;

public class YWLawyerCaseSearchActivity extends AppsRootActivity implements View.OnClickListener {
	private Button searchButton;
	private EditText partyUserEditText;
	private TextView recordStartDateTextView;
	private TextView recordEndDateTextView;
	private TextView contractStartDateTextView;
	private TextView contractEndDateTextView;
	private TextView busType1TextView;
	private TextView busType2TextView;
	/**
	 * Which of the four date fields the open picker writes to: 0 is record start, 1 record end, 2
	 * contract start and 3 contract end. showDialog sets it and dateListener reads it when a date
	 * is chosen.
	 */
	private int currentType;
	private AppsDatePickerDialog datePicker;
	/**
	 * Index of the top-level business area chosen from menu 23. 0 means none is chosen, which
	 * disables the sub-area picker, and values 1 to 4 select sub-menu types 24 to 27.
	 */
	private int busType1 = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, because every view lookup there searches this
		// content.
		super.setContentView(R.layout.activity_laywer_case_search);
		super.setNavigationBarTitle("查询案件");
		super.initBackListener(false);
		initView();
	}
	
	@Override 
	public void onResume() {
		super.onResume();
	}
	
	public void initView() {
		// Every view except partyUserEditText gets this activity as its click listener, so onClick
		// dispatches by comparing the clicked view against these fields.
		searchButton=AppsUIFactory.defaultFactory().findButtonById(this, R.id.searchButton, this);
		partyUserEditText=AppsUIFactory.defaultFactory().findEditTextById(this, R.id.partyUserEditText);
		recordStartDateTextView=AppsUIFactory.defaultFactory().findTextViewById(this, R.id.recordStartDateTextView, this);
		recordEndDateTextView=AppsUIFactory.defaultFactory().findTextViewById(this, R.id.recordEndDateTextView, this);
		contractStartDateTextView=AppsUIFactory.defaultFactory().findTextViewById(this, R.id.contractStartDateTextView, this);
		contractEndDateTextView=AppsUIFactory.defaultFactory().findTextViewById(this, R.id.contractEndDateTextView, this);
		busType1TextView=AppsUIFactory.defaultFactory().findTextViewById(this, R.id.busType1TextView, this);
		busType2TextView=AppsUIFactory.defaultFactory().findTextViewById(this, R.id.busType2TextView, this);
	}
	
	@Override
	public void onClick(View v) {
		// Sends the current text of every field, empty or not. The two business-area labels go
		// through AppsFilter's unfilter methods first, while dates travel in the yyyy-MM-dd text
		// the picker writes.
		if (v==searchButton) {
			Intent intent=new Intent(this, YWLawyerCaseListActivity.class);
			intent.putExtra("fromSearch", true);
			intent.putExtra("searchKey", partyUserEditText.getText().toString());
			intent.putExtra("createDate1", recordStartDateTextView.getText().toString());
			intent.putExtra("createDate2", recordEndDateTextView.getText().toString());
			intent.putExtra("chargeContractDate1", contractStartDateTextView.getText().toString());
			intent.putExtra("chargeContractDate2", contractEndDateTextView.getText().toString());
			intent.putExtra("busType1", AppsFilter.unfilterBusType1(busType1TextView.getText().toString()));
			intent.putExtra("busType2", AppsFilter.unfilterBusType2(busType2TextView.getText().toString()));
			this.startActivity(intent);
		}
		else if (v==recordStartDateTextView) {
			// Each date field passes its own slot number, 0 to 3, and its current text, so the
			// picker opens on the date already shown.
			showDialog(0, recordStartDateTextView.getText().toString());
		}
		else if (v==recordEndDateTextView) {
			showDialog(1, recordEndDateTextView.getText().toString());
		}
		else if (v==contractStartDateTextView) {
			showDialog(2, contractStartDateTextView.getText().toString());
		}
		else if (v==contractEndDateTextView) {
			showDialog(3, contractEndDateTextView.getText().toString());
		}
		else if (v==busType1TextView) {
			Intent intent=new Intent(this, YWMenuActivity.class);
			// The request code equals the menu type, so onActivityResult can tell which menu
			// answered from requestCode alone.
			intent.putExtra("type", 23);
			intent.putExtra("title", "业务领域");
			this.startActivityForResult(intent, 23);
		}
		else if (v==busType2TextView) {
			// With no top-level area chosen there is no sub-menu to show, so the tap is ignored. A
			// busType1 above 4 also falls through without opening anything.
			if (busType1==0) return;
			if (busType1==1) {
				Intent intent=new Intent(this, YWMenuActivity.class);
				intent.putExtra("type", 24);
				intent.putExtra("title", "业务领域");
				this.startActivityForResult(intent, 24);
			}
			else if (busType1==2) {
				Intent intent=new Intent(this, YWMenuActivity.class);
				intent.putExtra("type", 25);
				intent.putExtra("title", "业务领域");
				this.startActivityForResult(intent, 25);
			}
			else if (busType1==3) {
				Intent intent=new Intent(this, YWMenuActivity.class);
				intent.putExtra("type", 26);
				intent.putExtra("title", "业务领域");
				this.startActivityForResult(intent, 26);
			}
			else if (busType1==4) {
				Intent intent=new Intent(this, YWMenuActivity.class);
				intent.putExtra("type", 27);
				intent.putExtra("title", "业务领域");
				this.startActivityForResult(intent, 27);
			}
		}
	}
	
	public void showDialog(int type, String time) {
		currentType=type;
		// An empty field opens on today's date. Otherwise the text is parsed with the same
		// yyyy-MM-dd pattern that dateListener writes, so a value it produced round-trips.
		if (!AppsCommonUtil.stringIsEmpty(time)) {
			Calendar mycalendar=Calendar.getInstance();
			Date date=AppsDateUtil.getDateFromString(time, "yyyy-MM-dd");
			mycalendar.setTime(date);
			datePicker=new AppsDatePickerDialog(this, dateListener, mycalendar.get(Calendar.YEAR), mycalendar.get(Calendar.MONTH), mycalendar.get(Calendar.DAY_OF_MONTH));
		}
		else {
			datePicker=new AppsDatePickerDialog(this, dateListener, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
		}
		datePicker.show();
	}

	private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
		@Override   
		public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
			// DatePicker months are zero-based, so one is added before zero-padding; for example
			// monthOfYear 2 and dayOfMonth 5 give the tail -03-05.
			String time = new StringBuilder().append(year).append("-").append((monthOfYear + 1) < 10 ? "0" + (monthOfYear + 1) : (monthOfYear + 1)).append("-").append((dayOfMonth < 10) ? "0" + dayOfMonth : dayOfMonth).toString();
			// currentType was stored by showDialog, so the date lands in the field whose picker
			// was opened, and any other value writes nothing.
			if (currentType==0) {
				recordStartDateTextView.setText(time);
			}
			else if (currentType==1) {
				recordEndDateTextView.setText(time);
			}
			else if (currentType==2) {
				contractStartDateTextView.setText(time);
			}
			else if (currentType==3) {
				contractEndDateTextView.setText(time);
			}
		}
	};
	
	@Override  
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled menu results leave all fields and busType1 unchanged.
		if(resultCode==RESULT_OK){
			if (requestCode==23) {
				Integer index=(Integer)data.getExtras().get("index");
				// Index 0 clears the top-level area. The sub-area belongs to the earlier top-level
				// choice, so it is cleared in both branches.
				if (index==0) {
					busType1=0;
					busType1TextView.setText("");
					busType2TextView.setText("");
				}
				else {
					busType1=index;
					String busType=AppsFilter.filterBusType1(index+"");
					busType1TextView.setText(busType);
					busType2TextView.setText("");
				}
			}
			// the sub-menus share one busType2 index range, so later menus are offset
			else if (requestCode==24) {
				Integer index=(Integer)data.getExtras().get("index");
				// Index 0 from any sub-menu clears only the sub-area and keeps busType1 as chosen.
				if (index==0) {
					busType2TextView.setText("");
				}
				else {
					String busType=AppsFilter.filterBusType2(index+"");
					busType2TextView.setText(busType);
				}
			}
			else if (requestCode==25) {
				Integer index=(Integer)data.getExtras().get("index");
				if (index==0) {
					busType2TextView.setText("");
				}
				else {
					// Worked offsets: index 1 looks up busType2 value 1 from menu 24, 7 from menu
					// 25, 13 from menu 26 and 15 from menu 27.
					String busType=AppsFilter.filterBusType2((index+6)+"");
					busType2TextView.setText(busType);
				}
			}
			else if (requestCode==26) {
				Integer index=(Integer)data.getExtras().get("index");
				if (index==0) {
					busType2TextView.setText("");
				}
				else {
					String busType=AppsFilter.filterBusType2((index+6+6)+"");
					busType2TextView.setText(busType);
				}
			}
			else if (requestCode==27) {
				Integer index=(Integer)data.getExtras().get("index");
				if (index==0) {
					busType2TextView.setText("");
				}
				else {
					String busType=AppsFilter.filterBusType2((index+6+6+2)+"");
					busType2TextView.setText(busType);
				}
			}
		}
	}
}
