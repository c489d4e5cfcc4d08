/*
 * Shows a vertical, editable list of parties, one inflated row per AppsArticle with name, phone
 * and type, kept in two parallel lists of articles and row views. setDataSource rebuilds every row
 * through renderUI, addDataInfo appends one row, and removeDataInfo drops one by position; each of
 * these ends with resetIndexes so every row's tag equals its current position. Clicks on the type
 * label and delete button are only reported to the listener, while the phone button asks for
 * confirmation and then starts a call. getValues, haveData and getOnePartyUser read the current
 * text of the row widgets, not the stored articles.
 */
package cn.calmerio.shell.ls.activity.usercenter.doctor.assistance;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import apps.utility.AppsCommonUtil;
import apps.views.CustomDialog;
import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class AppsPartyView extends LinearLayout{
	
	/**
	 * Used to inflate rows, build confirmation dialogs and start the call activity.
	 */
	private Context context;
	
	/**
	 * Kept in the same order as viewDataSource, so one position addresses an article and its row
	 * in both lists.
	 */
	private List<AppsArticle> dataSource = new ArrayList<AppsArticle>();
	private List<View> viewDataSource = new ArrayList<View>();
	
	/**
	 * Must be set before a type-label or delete click, since those handlers call it without a null
	 * check.
	 */
	private AppsPartyViewListener listener;

	public AppsPartyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	public AppsPartyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public AppsPartyView(Context context) {
		super(context);
		initView(context);
	}
	
	/**
	 * Every constructor routes here, so each instance is vertical and has its context set.
	 */
	public void initView(Context context){
		this.context = context;
		
		this.setOrientation(LinearLayout.VERTICAL);
	}
	
	/**
	 * Copies the caller's items into the internal list, so later changes to the caller's list do
	 * not reach this view.
	 */
	public void setDataSource(List<AppsArticle> dataSource){
		this.dataSource.clear();
		this.dataSource.addAll(dataSource);
		
		this.renderUI();
	}
	
	/**
	 * Sets only the type label, and uses the raw type, without the filtering and trimming that
	 * renderUI applies.
	 */
	public void renderSingleUI(View view , AppsArticle info){
		TextView suSongDiWeiTextView = (TextView) view.findViewById(R.id.suSongDiWeiTextView);
		
		String type = info.getType();
		suSongDiWeiTextView.setText(type);
	}
	
	public void renderUI(){
		
		// Removes only the rows this view tracks, leaving any other children in place.
		for(int i=0 ; i < this.viewDataSource.size() ; i++){
			 
			View view = this.viewDataSource.get(i);
			
			this.removeView(view);
		}
		
		this.viewDataSource.clear();
		
		LayoutInflater inflater = LayoutInflater.from(context);
		
		for(int i=0 ; i < dataSource.size() ; i++){
			final int index = i;
			
			// Inflated with no parent, so the layout params are supplied when the row is added
			// below.
			final View view = inflater.inflate(R.layout.view_party, null);
			view.setTag(new Integer(i));
			
			EditText dangShiRenEditText = (EditText) view.findViewById(R.id.dangShiRenEditText);
			final EditText phoneEditText = (EditText) view.findViewById(R.id.phoneEditText);
			TextView suSongDiWeiTextView = (TextView) view.findViewById(R.id.suSongDiWeiTextView);
			Button deleteButton = (Button) view.findViewById(R.id.deleteButton);
			Button phoneButton = (Button) view.findViewById(R.id.phoneButton);
			
			final AppsArticle info = dataSource.get(i);
			
			// Name, phone and type are filtered and trimmed before they are shown.
			String name = AppsCommonUtil.filterString(info.getName()).trim();
			String phone = AppsCommonUtil.filterString(info.getPhone()).trim();
			String type = AppsCommonUtil.filterString(info.getType()).trim();
			
			dangShiRenEditText.setText(name);
			phoneEditText.setText(phone);	
			String suSongTypeString = type;
			suSongDiWeiTextView.setText(suSongTypeString);
			
			// The index passed is the row's position when it was built, while the view's tag is
			// updated by resetIndexes after later removals.
			suSongDiWeiTextView.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					listener.partyViewWillChooseType(AppsPartyView.this , view , info , index);
				}
			});
			
			deleteButton.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					listener.partyViewWillDelete(AppsPartyView.this , view , info , index);
				}
			});
			
			phoneButton.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					// Reads the edited field rather than the article, so the number typed by the
					// user is dialed; an empty field does nothing.
					final String phone = phoneEditText.getText().toString();
					if(!AppsCommonUtil.stringIsEmpty(phone)){
						
						CustomDialog.Builder builder = new CustomDialog.Builder(AppsPartyView.this.context);
						builder.setTitle(R.string.prompt);
						builder.setMessage("是否拨打电话："+phone+"？");
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int ind) {
								dialog.dismiss();
								
								// ACTION_CALL dials directly and needs the CALL_PHONE permission
								// on Android.
								Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + phone));
								AppsPartyView.this.context.startActivity(intent);
							}  
						});
						builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int ind) {  
								dialog.dismiss();
							}
						});
						builder.create().show();
					}
				}
			});
			
			this.viewDataSource.add(view);
			
			LayoutParams p = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			
			this.addView(view,p);
		}
		
		this.resetIndexes();
	}
	
	/**
	 * Builds the row in the same way as renderUI, but appends it without rebuilding the existing
	 * rows.
	 */
	public void addDataInfo(AppsArticle info){
		LayoutInflater inflater = LayoutInflater.from(context);
		
		// The count before the add becomes the new row's position; for example, with 3 rows the
		// new one gets index 3.
		final int index = dataSource.size();
		final View view = inflater.inflate(R.layout.view_party, null);
		view.setTag(new Integer(index));
			
		EditText dangShiRenEditText = (EditText) view.findViewById(R.id.dangShiRenEditText);
		final EditText phoneEditText = (EditText) view.findViewById(R.id.phoneEditText);
		TextView suSongDiWeiTextView = (TextView) view.findViewById(R.id.suSongDiWeiTextView);
		Button deleteButton = (Button) view.findViewById(R.id.deleteButton);
		Button phoneButton = (Button) view.findViewById(R.id.phoneButton);
			
		final AppsArticle aInfo = info;
		
		String name = AppsCommonUtil.filterString(aInfo.getName()).trim();
		String phone = AppsCommonUtil.filterString(aInfo.getPhone()).trim();
		String type = AppsCommonUtil.filterString(aInfo.getType()).trim();
		
		dangShiRenEditText.setText(name);
		phoneEditText.setText(phone);	
		
		String suSongTypeString = type;
		suSongDiWeiTextView.setText(suSongTypeString);
			
		suSongDiWeiTextView.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				listener.partyViewWillChooseType(AppsPartyView.this , view , aInfo , index);
			}
		});
		
		deleteButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				listener.partyViewWillDelete(AppsPartyView.this , view , aInfo , index);
			}
		});
		
		phoneButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				final String phone = phoneEditText.getText().toString();
				if(!AppsCommonUtil.stringIsEmpty(phone)){
						
					CustomDialog.Builder builder = new CustomDialog.Builder(AppsPartyView.this.context);
					builder.setTitle(R.string.prompt);
					builder.setMessage("是否拨打电话："+phone+"？");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int ind) {
							dialog.dismiss();
							
							Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + phone));
							AppsPartyView.this.context.startActivity(intent);
						}  
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int ind) {  
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
			}
		});
			
		this.dataSource.add(info);
		this.viewDataSource.add(view);
		
		LayoutParams p = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			
		this.addView(view,p);
		
		this.resetIndexes();
	}
	
	/**
	 * An out-of-range index throws from get before anything is removed.
	 */
	public void removeDataInfo(int index){
		View view = this.viewDataSource.get(index);
		AppsArticle info = this.dataSource.get(index);
		
		this.removeView(view);
		// Removes by object rather than by position, after both entries have been looked up at the
		// same index.
		this.viewDataSource.remove(view);
		this.dataSource.remove(info);
		
		this.resetIndexes();
	}
	
	/**
	 * After a removal, the rows after it shift down, so the tags are rewritten; for example,
	 * removing row 1 of 3 retags the old row 2 as 1.
	 */
	public void resetIndexes(){
		for(int i=0 ; i < this.viewDataSource.size() ; i++){
			View view = this.viewDataSource.get(i);
			view.setTag(new Integer(i));
		}
	}

	/**
	 * Each row becomes name-phone-type, and rows are joined with commas; for example, rows (Li,
	 * empty, A) and (Wang, 123, B) give "Li- -A,Wang-123-B". No rows give an empty string.
	 */
	public String getValues(){
		String values = "";

		for(int i=0 ; i < viewDataSource.size() ; i++){
			View view = viewDataSource.get(i);
			
			EditText dangShiRenEditText = (EditText) view.findViewById(R.id.dangShiRenEditText);
			EditText phoneEditText = (EditText) view.findViewById(R.id.phoneEditText);
			TextView suSongDiWeiTextView = (TextView) view.findViewById(R.id.suSongDiWeiTextView);
			
			// name-phone-type, blank fields written as a single space
			String aValue = 
					(AppsCommonUtil.stringIsEmpty(dangShiRenEditText.getText().toString()) ? " " : (dangShiRenEditText.getText().toString())) + "-" +
					(AppsCommonUtil.stringIsEmpty(phoneEditText.getText().toString()) ? " " : (phoneEditText.getText().toString())) + "-" +
					(AppsCommonUtil.stringIsEmpty(suSongDiWeiTextView.getText().toString()) ? " " : (suSongDiWeiTextView.getText().toString()));
			
			// An entry always contains the two dashes, so only the first row is stored without a
			// leading comma.
			if(AppsCommonUtil.stringIsEmpty(values)){
				values = aValue;
			}else{
				values += "," + aValue;
			}
		}
		
		return values;
	}
	
	/**
	 * True as soon as any row has a non-empty name; phone and type are not checked, and no rows
	 * give false.
	 */
	public boolean haveData(){
		boolean status = false;
		
		for(int i=0 ; i < viewDataSource.size() ; i++){
			View view = viewDataSource.get(i);
			
			EditText dangShiRenEditText = (EditText) view.findViewById(R.id.dangShiRenEditText);
			String value = dangShiRenEditText.getText().toString();
			
			if(!AppsCommonUtil.stringIsEmpty(value)){
				status = true;
				break;
			}
		}
		
		return status;
	}
	
	/**
	 * Returns the trimmed name from the first row, or an empty string when there are no rows.
	 */
	public String getOnePartyUser(){
		String partyUser = "";
		
		if(this.viewDataSource.size()>0){
			View view = viewDataSource.get(0);

			EditText dangShiRenEditText = (EditText) view.findViewById(R.id.dangShiRenEditText);
			partyUser = dangShiRenEditText.getText().toString().trim();
		}
		
		return partyUser;
	}
	
	public void setListener(AppsPartyViewListener listener) {
		this.listener = listener;
	}

	/**
	 * The view neither deletes nor changes anything on these callbacks; it only reports the row
	 * view, its article and the index captured when the row was built.
	 */
	public interface AppsPartyViewListener {  
		public void partyViewWillChooseType( AppsPartyView partyView,  View currView ,  AppsArticle info , int index);
		public void partyViewWillDelete( AppsPartyView partyView,  View currView ,  AppsArticle info , int index);
	}
	
}
