/*
 * Edits one case-archive service record of litigationType 6, tied to the AppsArticle passed in the
 * "detail" extra. onResume fetches the record through initDetailData, parseJson decodes it off the
 * main thread, and updateUI fills the form and stores the record in detailArticle. The save view
 * then posts every field through saveData and reloads on success. Three dates come from picker
 * dialogs. Pictures are taken or chosen, processed on a worker thread in startSolve, uploaded, and
 * listed in fileView. onActivityResult routes menu results by request codes 2, 3 and 31, and image
 * results by 111, 222 and 333.
 */
package cn.calmerio.shell.ls.activity.usercenter.doctor.assistance;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import apps.activity.base.AppsBrowsePhotoActivity;
import apps.activity.base.AppsRootActivity;
import apps.base.third.photoalbum.PhotoAlbumActivity;
import apps.common.AppsCacheManager;
import apps.common.AppsSessionCenter;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsDateUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsImageFactory;
import apps.utility.AppsLog;
import apps.utility.AppsSynCallback;
import apps.utility.AppsUIFactory;
import apps.views.AppsDatePickerDialog;
import apps.views.AppsFileView;
import apps.views.AppsToast;
import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.R;
import cn.calmerio.shell.ls.activity.menu.YWMenuActivity;

import com.widget.time.ScreenInfo;
import com.widget.time.WheelMain;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves as its own click listener for the pickers, the add-picture button and the save view, and
 * as AppsFileView's listener, so taps on a listed picture come back through fileViewDidSelect.
 */
public class YWLawyerCaseLawServiceBaoQuanActivity extends AppsRootActivity implements View.OnClickListener,AppsFileView.AppsFileViewListener
{
    // view
    private EditText zhongCaiYuanEditText,lianXiFangShiEditText,shuJiYuanEditText,lianXiFangShi2EditText,descEditText,
            baoQuanJinErEditText,danBaoWuEditText,anHaoEditText;

    /**
     * The receipt time holds "yyyy-MM-dd HH:mm" text from the wheel picker, while the two period
     * views hold "yyyy-MM-dd" text from the date dialogs; saveData sends whatever text each one
     * shows.
     */
    private TextView shouLiShiJianTextView,baoQuanQiXian1ShiJianTextView,baoQuanQiXian2ShiJianTextView;

    /**
     * Save view returned by initRightListener; onClick matches taps against it, and updateUI makes
     * it visible once a record has loaded.
     */
    private View rightView;
    private Button addPicButton;
    /**
     * Holds the uploaded picture paths; getPics supplies the "pic" value on save and setPics
     * restores it from a loaded record.
     */
    private AppsFileView fileView;

    // data

    private AppsHttpRequest actionHttpRequest = null;
    /**
     * Only this record's id is read, as archivesId for both loading and saving; the local maps
     * named params in saveData and initDetailData shadow this field, hence this.params there.
     */
    private AppsArticle params  = null;
    /**
     * Null until a load returns a record; while it is null onResume loads again, and once it is
     * set saveData sends its id.
     */
    private AppsArticle detailArticle  = null;
    // datetimepicker
    private View timePickerView;
    /**
     * Rebuilt on every tap of the receipt time, so the positive button reads the wheel of the
     * dialog just shown.
     */
    private WheelMain wheelMain;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.activity_lawyer_case_law_service_baoquan );
        // Used only for saving; loading goes through the inherited httpRequest.
        actionHttpRequest = new AppsHttpRequest(this);
        if(getIntent().getExtras()!=null && getIntent().getExtras().get("detail")!=null){
            // Without the extra, params stays null.
            params = (AppsArticle) getIntent().getExtras().get("detail");
        }
        super.setNavigationBarTitle("保全");
        super.initBackListener(false);
        // The third argument routes the save view's taps to onClick.
        rightView = super.initRightListener(false,"保存修改",this);
        initView();
        initData();
    }
    @Override
    public void onResume()
    {
    	super.onResume();
    	// Loading only while no record is held stops updateUI from overwriting edits when the
    	// screen resumes after the camera, album or menu activities return.
    	if(detailArticle==null){
            initDetailData(true);
    	}
    }
    public void initView()
    {
        // Each picker text view gets this activity as click listener, and onClick tells them apart
        // by identity.
        shouLiShiJianTextView = AppsUIFactory.defaultFactory().findTextViewById(this,R.id.shouLiShiJianTextView,this);
        baoQuanQiXian1ShiJianTextView = AppsUIFactory.defaultFactory().findTextViewById(this,R.id.baoQuanQiXian1TextView,this);
        baoQuanQiXian2ShiJianTextView = AppsUIFactory.defaultFactory().findTextViewById(this,R.id.baoQuanQiXian2TextView,this);
        baoQuanJinErEditText = AppsUIFactory.defaultFactory().findEditTextById(this,R.id.baoQuanJinErEditText);
        danBaoWuEditText = AppsUIFactory.defaultFactory().findEditTextById(this,R.id.danBaoWuEditText);
        anHaoEditText = AppsUIFactory.defaultFactory().findEditTextById(this,R.id.anHaoEditText);
        zhongCaiYuanEditText = AppsUIFactory.defaultFactory().findEditTextById(this,R.id.zhongCaiYuanEditText);
        lianXiFangShiEditText = AppsUIFactory.defaultFactory().findEditTextById(this,R.id.lianXiFangShiEditText);
        shuJiYuanEditText = AppsUIFactory.defaultFactory().findEditTextById(this,R.id.shuJiYuanEditText);
        lianXiFangShi2EditText = AppsUIFactory.defaultFactory().findEditTextById(this,R.id.lianXiFangShi2EditText);
        descEditText = AppsUIFactory.defaultFactory().findEditTextById(this,R.id.descEditText);
        addPicButton = AppsUIFactory.defaultFactory().findButtonById(this,R.id.addPicButton,this);
        fileView = (AppsFileView) AppsUIFactory.defaultFactory().findViewById(this,R.id.fileView);
        // Registering here lets fileViewDidSelect reach this activity when a listed picture is
        // tapped.
        fileView.setListener(this);
    }

    public void initData()
    {
    }
    public void onClick(View v)
    {
        // Opens the menu screen as type 2; onActivityResult maps its returned index 0 to the
        // camera and 1 to the in-app album.
        if(v==addPicButton){
            Intent intent = new Intent(this,YWMenuActivity.class);
            intent.putExtra("type",2);
            intent.putExtra("title","选择操作");
            startActivityForResult(intent,2);
        }else if(v==rightView){
            saveData();
        }else if(v==shouLiShiJianTextView){
            LayoutInflater inflater = LayoutInflater.from(this);
            ScreenInfo screenInfo = new ScreenInfo(this);
            timePickerView = inflater.inflate(R.layout.view_base_timepicker, null);
            wheelMain = new WheelMain(timePickerView, true);
            wheelMain.screenheight = screenInfo.getHeight();
            // Seeds the wheel from the current text; empty or unparseable text falls back to now.
            Date date = AppsDateUtil.getDateFromString(shouLiShiJianTextView.getText().toString(), "yyyy-MM-dd HH:mm");
            if(date == null){
                date = new Date();
            }
            int iYear = AppsCommonUtil.objToInt(AppsDateUtil.getStringFromDate(date,"yyyy"));
            // The month is passed zero-based as Calendar counts it, so a text month of 03 becomes
            // 2, while year, day, hour and minute pass through unchanged.
            int iMonth = AppsCommonUtil.objToInt(AppsDateUtil.getStringFromDate(date,"M"))-1;
            int iDay = AppsCommonUtil.objToInt(AppsDateUtil.getStringFromDate(date, "d"));
            int iHour = AppsCommonUtil.objToInt(AppsDateUtil.getStringFromDate(date,"H"));
            int iMinute = AppsCommonUtil.objToInt(AppsDateUtil.getStringFromDate(date,"m"));
            wheelMain.initDateTimePicker(iYear, iMonth, iDay, iHour, iMinute);
            new AlertDialog.Builder(this).setTitle("选择时间").setView(timePickerView).setPositiveButton("确定", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    String time = "";
                    // The wheel returns unpadded "yyyy-M-d H:m" text; reparsing and reformatting
                    // pads each part, so month 3, day 5 at 9:7 display as 03-05 09:07.
                    time = AppsDateUtil.getStringFromDate(AppsDateUtil.getDateFromString(wheelMain.getTime(), "yyyy-M-d H:m"),"yyyy-MM-dd HH:mm");
                    shouLiShiJianTextView.setText(time);
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener()
            {

                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                }
            }).show();
        }else if(v==baoQuanQiXian1ShiJianTextView){
            showDialog1();
        }else if(v==baoQuanQiXian2ShiJianTextView){
            showDialog2();
        }
    }
    /**
     * Created anew on each tap by showDialog1 and showDialog2.
     */
    private AppsDatePickerDialog datePicker1,datePicker2;
    /**
     * Set only by the date listeners, so a period that updateUI displays is not read when a dialog
     * opens; each dialog starts on today until a date is picked on this screen.
     */
    private String currentTime1 = "",currentTime2 = "";
    private DatePickerDialog.OnDateSetListener dateListener1 = new DatePickerDialog.OnDateSetListener()
    {
        // 所选日期改变时候此函数会被回调
        // month从0开始计算，所以需要 +1
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day)
        {
            // DatePicker months are zero-based, hence month + 1, and values under 10 get a leading
            // zero: month 2 and day 5 produce "-03-05" after the year.
            String time = year + "-" + ((month + 1 < 10) ? ("0" + (month + 1)) : (month + 1)) + "-" + ((day < 10) ? ("0" + day) : day);
            currentTime1 = time;
            baoQuanQiXian1ShiJianTextView.setText(currentTime1);
        }
    };
    private DatePickerDialog.OnDateSetListener dateListener2 = new DatePickerDialog.OnDateSetListener()
    {
        // 所选日期改变时候此函数会被回调
        // month从0开始计算，所以需要 +1
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day)
        {
            // Same formatting as dateListener1, written to the period end instead.
            String time = year + "-" + ((month + 1 < 10) ? ("0" + (month + 1)) : (month + 1)) + "-" + ((day < 10) ? ("0" + day) : day);
            currentTime2 = time;
            baoQuanQiXian2ShiJianTextView.setText(currentTime2);
        }
    };
    public void showDialog1()
    {
        // Reopens on the last picked start date when there is one, otherwise on today's year,
        // month and day.
        if(!AppsCommonUtil.stringIsEmpty(currentTime1)){
            Calendar mycalendar = Calendar.getInstance();
            Date date = AppsDateUtil.getDateFromString(currentTime1,"yyyy-MM-dd");
            mycalendar.setTime(date);
            datePicker1 = new AppsDatePickerDialog(this, dateListener1, mycalendar.get(Calendar.YEAR), mycalendar.get(Calendar.MONTH), mycalendar.get(Calendar.DAY_OF_MONTH));
        }else{
            datePicker1 = new AppsDatePickerDialog(this, dateListener1, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        }
        datePicker1.show();
    }
    public void showDialog2()
    {
        // Reopens on the last picked end date when there is one, otherwise on today.
        if(!AppsCommonUtil.stringIsEmpty(currentTime2)){
            Calendar mycalendar = Calendar.getInstance();
            Date date = AppsDateUtil.getDateFromString(currentTime2,"yyyy-MM-dd");
            mycalendar.setTime(date);
            datePicker2 = new AppsDatePickerDialog(this, dateListener2, mycalendar.get(Calendar.YEAR), mycalendar.get(Calendar.MONTH), mycalendar.get(Calendar.DAY_OF_MONTH));
        }else{
            datePicker2 = new AppsDatePickerDialog(this, dateListener2, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        }
        datePicker2.show();
    }
    // 保存数据
    public void saveData()
    {
        // Both callbacks below stop this loading dialog.
        showLoading2(this,"保存中...");
        // http request
        Map<String, String> params = new HashMap<String, String>();
        // The id goes out only after a load has filled detailArticle, so a form opened without a
        // stored record sends none.
        if(detailArticle!=null){
        	params.put("id", detailArticle.getId());
        }
        params.put("userId", AppsSessionCenter.getCurrentMemberId(this));
        params.put("saveStartDate", baoQuanQiXian1ShiJianTextView.getText().toString());
        params.put("saveOverDate", baoQuanQiXian2ShiJianTextView.getText().toString());
        params.put("price", baoQuanJinErEditText.getText().toString());
        params.put("content2", danBaoWuEditText.getText().toString());
        params.put("date", shouLiShiJianTextView.getText().toString());
        params.put("caseNo", anHaoEditText.getText().toString());
        params.put("pic", fileView.getPics());
        params.put("content", descEditText.getText().toString());
        params.put("plantMember", zhongCaiYuanEditText.getText().toString());
        params.put("phone", lianXiFangShiEditText.getText().toString());
        params.put("theClerk", shuJiYuanEditText.getText().toString());
        params.put("phone2", lianXiFangShi2EditText.getText().toString());
        // The same fixed type the load request sends, so saving and loading address the same kind
        // of record.
        params.put("litigationType", "6");
        // this.params is the record from the extra; the unqualified params here is the request
        // map.
        params.put("archivesId", this.params.getId());

        // costType6 reports whether any of twelve values, the eleven fields plus the picture list,
        // is non-empty: "1" if any is filled, "0" for a blank form.
        boolean haveData = false;
        if(!AppsCommonUtil.stringIsEmpty(baoQuanQiXian1ShiJianTextView.getText().toString()) ||
                !AppsCommonUtil.stringIsEmpty(baoQuanQiXian2ShiJianTextView.getText().toString()) ||
                !AppsCommonUtil.stringIsEmpty(baoQuanJinErEditText.getText().toString()) ||
                !AppsCommonUtil.stringIsEmpty(danBaoWuEditText.getText().toString()) ||
                !AppsCommonUtil.stringIsEmpty(shouLiShiJianTextView.getText().toString()) ||
                !AppsCommonUtil.stringIsEmpty(anHaoEditText.getText().toString()) ||
                !AppsCommonUtil.stringIsEmpty(descEditText.getText().toString()) ||
                !AppsCommonUtil.stringIsEmpty(zhongCaiYuanEditText.getText().toString()) ||
                !AppsCommonUtil.stringIsEmpty(lianXiFangShiEditText.getText().toString()) ||
                !AppsCommonUtil.stringIsEmpty(shuJiYuanEditText.getText().toString()) ||
                !AppsCommonUtil.stringIsEmpty(lianXiFangShi2EditText.getText().toString()) ||
                !AppsCommonUtil.stringIsEmpty(fileView.getPics())){
            haveData = true;
        }
        params.put("costType6", haveData?"1":"0");
        actionHttpRequest.post(new AppsHttpRequest.AppsHttpRequestListener()
        {
            @Override
            public void httpRequestDidFinish(AppsHttpRequest request,final String action, final String responseData, String key2)
            {
                // Decodes in the background, then handles the result on the UI thread, where
                // dialogs and views may be touched.
                AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {

                            @Override
                            public Object callback() {
                                // The decoded map carries the status under "article" and the
                                // payload under "obj".
                                final Map<String, Object> article = AppsArticle.toPageList(responseData);
                                return article;
                            }
                        },
                        new AppsSynCallback.ForegroundCallback()
                        {
                            public void callback(Object response)
                            {
                                try {
                                    if(response!=null)
                                    {
                                        Map<String, Object> params = (Map<String, Object>) response;
                                        if(params!=null)
                                        {
                                            Map<String, Object> objDic = (Map<String, Object>) params.get("obj");
                                            AppsArticle statusArticle = (AppsArticle) params.get("article");
                                            // Status 1 means success; any other status, a null
                                            // map, or an exception such as a missing status
                                            // article ends in the same failure alert.
                                            if(AppsCommonUtil.objToInt(statusArticle.getStatus())==1){
                                                // 成功
                                                showAlert("保存成功");
                                                // The case screen reloads its stage labels on this result.
                                                setResult(RESULT_OK);
                                                // Reloading without a spinner refreshes
                                                // detailArticle from the server, so the next save
                                                // carries the record's id.
                                                initDetailData(false);
                                            }else{
                                                showAlert("保存失败，请重试");
                                            }
                                        }else{
                                            showAlert("保存失败，请重试");
                                        }
                                    }else{
                                        showAlert("保存失败，请重试");
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    showAlert("保存失败，请重试");
                                }
                                // Placed after the try/catch so the saving dialog closes whichever
                                // branch ran.
                                stopLoading2();
                            }
                        }
                );
            }
            @Override
            public void httpRequestDidFail(AppsHttpRequest request,String action,String key2)
            {
                stopLoading2();
                // A network failure only shows a toast and leaves the form as typed, so the user
                // can save again.
                AppsToast.toast(YWLawyerCaseLawServiceBaoQuanActivity.this, 0,"操作失败，请检查网络");
            }
        },"archives/mcreateLawyerServer.action", params,"archives/mcreateLawyerServer.action");
    }
    // 加载数据
    public void initDetailData(final boolean show)
    {
        // onResume passes true to show a spinner; the reload after a save passes false, since the
        // save flow handles its own dialog.
        if(show){
            showLoading2(this,false);
        }
        // http request
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", AppsSessionCenter.getCurrentMemberId(this));
        params.put("litigationType", "6");
        params.put("archivesId", this.params.getId());
        // Uses the inherited httpRequest rather than actionHttpRequest, so a load and a save run
        // on separate request objects.
        httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener()
        {
            @Override
            public void httpRequestDidFinish(AppsHttpRequest request,final String action, final String responseData, String key2)
            {
                parseJson(show,request.absoluteUrl,responseData,true);
            }
            @Override
            public void httpRequestDidFail(AppsHttpRequest request,String action,String key2)
            {
                if(show)
                    stopLoading2();
                // The same back alert is shown for a bad status or a parse error in parseJson.
                showBackAlert("加载失败");
            }
        },"archives/getLawyerService.action", params,"archives/getLawyerService.action");
    }
    /**
     * When save is true, the raw json is cached under the request url; initDetailData, the one
     * caller here, always passes true.
     */
    public void parseJson(final boolean show, final String url, final String json, boolean save)
    {
        AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {

                    @Override
                    public Object callback() {
                        final Map<String, Object> dict = AppsArticle.toPageList(json);
                        return dict;
                    }
                },
                new AppsSynCallback.ForegroundCallback()
                {
                    public void callback(Object response)
                    {
                        if(response!=null)
                        {
                            try {
                                // The cache write runs as its own background task with no
                                // foreground step, so it does not hold up the form update.
                                if(save){
                                    AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {

                                        @Override
                                        public Object callback() {
                                            AppsCacheManager.defaultManager().save(YWLawyerCaseLawServiceBaoQuanActivity.this, url, "", json,1);
                                            return null;
                                        }
                                    }, null);
                                }
                                Map<String,Object> params = (Map<String, Object>) response;
                                if(params!=null)
                                {
                                    Map<String,Object> objDic = (Map<String, Object>) params.get("obj");
                                    AppsArticle statusArticle = (AppsArticle) params.get("article");
                                    // Only status 1 fills the form; status 1 without an article
                                    // leaves detailArticle null, so the next onResume loads again.
                                    if(AppsCommonUtil.objToInt(statusArticle.getStatus())==1){
                                        // 只处理1的
                                        if(objDic.get("article")!=null){
                                            AppsArticle detailArticle = (AppsArticle) objDic.get("article");
                                            updateUI(detailArticle);
                                        }
                                    }else{
                                        showBackAlert("加载失败");
                                    }
                                }else{
                                    showBackAlert("加载失败");
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                showBackAlert("加载失败");
                            }
                        }
                        // Also runs when decoding produced null, which closes the spinner without
                        // showing any alert.
                        if(show)
                            stopLoading2();
                    }
                }
        );
    }
    public void updateUI(AppsArticle article)
    {
        // A null article changes nothing. Each value goes to the view that saveData reads for the
        // same key, so a loaded record saves back as it was unless edited.
        if(article!=null){
            detailArticle = article;
            // The save view appears only once a record is held.
            rightView.setVisibility(View.VISIBLE);
            String pics = article.getPic();
            String date = article.getDate();
            String caseNo = article.getCaseNo();
            String plantMember = article.getPlantMember();
            String phone = article.getPhone();
            String theClerk = article.getTheClerk();
            String phone2 = article.getPhone2();
            String saveStartDate = article.getSaveStartDate();
            String saveOverDate = article.getSaveOverDate();
            String price = article.getPrice();
            String content2 = article.getContent2();
            String content = article.getContent();
            fileView.setPics(pics);
            shouLiShiJianTextView.setText(date);
            anHaoEditText.setText(caseNo);
            zhongCaiYuanEditText.setText(plantMember);
            lianXiFangShiEditText.setText(phone);
            shuJiYuanEditText.setText(theClerk);
            lianXiFangShi2EditText.setText(phone2);
            baoQuanQiXian1ShiJianTextView.setText(saveStartDate);
            baoQuanQiXian2ShiJianTextView.setText(saveOverDate);
            baoQuanJinErEditText.setText(price);
            danBaoWuEditText.setText(content2);
            descEditText.setText(content);
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored and leave the form unchanged.
        if (resultCode == RESULT_OK) {
            // Codes 2 and 3 share one mapping: index 0 opens the camera and 1 the in-app album.
            if(requestCode==2){
                Integer index  = (Integer) data.getExtras().get("index");
                if(index==0){
                    doTakePhoto(160, 160);
                }else if(index==1){
                    doSelectPhoto2(160, 160);
                }
            }else if(requestCode==3){
                Integer index  = (Integer) data.getExtras().get("index");
                if(index==0){
                    doTakePhoto(160, 160);
                }else if(index==1){
                    doSelectPhoto2(160, 160);
                }
            }else if(requestCode==31){
                Integer index  = (Integer) data.getExtras().get("index");
                if(index==0){
                    if(!AppsCommonUtil.stringIsEmpty(currentSelectedFilePic)){
                        String urls = currentSelectedFilePic;
                        Intent intent = new Intent(this, AppsBrowsePhotoActivity.class);
                        intent.putExtra("urls",urls);
                        startActivity(intent);
                    }
                }else if(index==1){
                    ClipboardManager clip=(ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                    clip.setText(currentSelectedFilePic);
                }else if(index==2){
                    fileView.removePic(currentSelectedFileIndex);
                }
            }else{
                // Any other successful code, such as 111, 222 or 333 from the camera and pickers,
                // goes to startSolve.
                startSolve(requestCode, data);
            }
        }
    }
    @Override
    public void didSelectImage(Bitmap bitmap, String localPath)
    {
        AppsLog.e("====",localPath+" |");
        // Uploads the processed file at localPath through the inherited uploadFile; success comes
        // back in uploadDidSuccess.
        uploadFile(localPath, "0", "");
    }
    @Override
    public void uploadDidSuccess(String uploadPath, String key) {
        // The uploaded path, not the local file, is what fileView lists and saveData sends as
        // "pic".
        String photoLink = uploadPath;
        fileView.addPic(photoLink);
    }
    @Override
    public void doSelectPhoto(int width, int height) {
        // Opens the system content picker for images; its result arrives with code 222.
        try {
            Intent intent = new Intent();
            // 调用手机的图片库
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // 开启一个带有返回值的Activity
            startActivityForResult(intent, 222);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void doSelectPhoto2(int width, int height) {
        try {
            // Opens the in-app album; its result carries a "url" extra and arrives with code 333.
            Intent intent = new Intent(this, PhotoAlbumActivity.class);
            startActivityForResult(intent, 333);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void doTakePhoto(int width, int height) {
        try {
            // The camera writes to a timestamp-named file under the app's save path;
            // currentFilePath holds that path so startSolve can find it for code 111.
            String strPath = AppsImageFactory.getInstance().getSavePath(this, AppsDateUtil.timeStampString() + ".jpg");
            currentFilePath = strPath;
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            File myCaptureFile = new File(strPath);
            Uri uri = Uri.fromFile(myCaptureFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 512);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            startActivityForResult(intent, 111);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private boolean willSendPhoto = true;
    private String currentFilePath = "";
    /**
     * Runs the image work on a new thread and reports back through a Handler created here on the
     * UI thread. The worker sets result to null on failure and to "" once an image was decoded and
     * saved, and only a non-null result makes the handler call didSelectImage with
     * currentFilePath.
     */
    public void startSolve(final int requestCode, final Intent data)
    {
        willSendPhoto = true;
        showLoading2(this, "图片处理中...");
        final Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // 555 covers the camera and the in-app album, 666 the system picker; both close
                // the loading dialog and upload only when the worker produced a result.
                if (msg.what == 555) {
                    stopLoading2();
                    final Object obj = msg.obj;
                    Handler handler = new Handler();
                	// A zero delay still defers the upload to a later message, after the loading
                	// dialog has closed.
                	handler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                        	if(obj!=null){
                        		didSelectImage(null, currentFilePath);
                        	}
                        }
                    },0);
                } else if(msg.what == 666){
                    stopLoading2();
                    final Object obj = msg.obj;
                    Handler handler = new Handler();
                	handler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                        	if(obj!=null){
                        		didSelectImage(null, currentFilePath);
                        	}
                        }
                    },0);
                }
            }
        };
        // Camera: solveBitmap scales the captured file, saves a compressed copy and repoints
        // currentFilePath at it.
        if(requestCode == 111){
            new Thread()
            {
                public void run()
                {
                    Bitmap temp = solveBitmap();
                    String result = null;
                    if(temp!=null){
                        result = "";
                    }
                    // The bitmap is recycled as soon as the file is written, since only
                    // currentFilePath is uploaded.
                    if(temp!=null){
                        if(!temp.isRecycled()){
                            temp.recycle();
                            System.gc();
                        }
                    }
                    Message msg = new Message();
                    msg.what = 555;
                    msg.obj = result;
                    handler.sendMessage(msg);
                }
            }.start();
        }else if(requestCode == 222)
        {
            new Thread()
            {
                public void run()
                {
                    Bitmap temp = null;
                    String result = null;
                    if (data != null && data.getData() != null) {
                        // For gallery results, result becomes non-null only once an image has
                        // been decoded.
                        // 处理相册
                        Cursor cursor = getContentResolver().query(data.getData(), null, null, null, null);
                        // With a cursor, the path comes from the DATA column and the file is
                        // decoded directly; without one, the bitmap is read through the resolver
                        // and saveBitmap writes a compressed copy that becomes currentFilePath.
                        if (cursor != null) {
                            // 加载相册
                            try {
                                cursor.moveToFirst();
                                String photopathString = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                                currentFilePath = photopathString;
                                temp = BitmapFactory.decodeFile(photopathString);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // Closing in finally releases the cursor even when the column
                                // lookup or the decode throws.
                                cursor.close();
                            }
                            AppsLog.e("==-=-=-=-",temp+" || "+currentFilePath);
                        } else {
                            // 取得 bitmap
                            Bitmap bitmap = null;
                            try {
                                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                                saveBitmap(bitmap);
                                temp = bitmap;
                                AppsLog.e("==-=-=-=-",temp+" || "+currentFilePath);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if(temp!=null){
                            result = "";
                            if(!temp.isRecycled()){
                                temp.recycle();
                                System.gc();
                            }
                        }
                    }
                    // Sent even when nothing was decoded, so the handler still closes the loading
                    // dialog.
                    Message msg = new Message();
                    msg.what = 666;
                    msg.obj = result;
                    handler.sendMessage(msg);
                }
            }.start();
        }else if(requestCode == 333)
        {
            new Thread()
            {
                public void run()
                {
                    Bitmap temp = null;
                    String result = null;
                    String url = data.getExtras().getString("url");
                    AppsLog.e("===url===",url+" |");
                    if(!AppsCommonUtil.stringIsEmpty(url)){
                        String IMAGE_FILE_LOCATION1 = "file:///"+url;
                        Uri uri = Uri.parse(IMAGE_FILE_LOCATION1);
                        Bitmap bitmap = decodeUriAsBitmap(uri);
                        temp = solveBitmap2(bitmap);
                        if(temp!=null){
                            result = "";
                        }
                        if(temp!=null){
                            if(!temp.isRecycled()){
                                temp.recycle();
                                System.gc();
                            }
                        }
                    }
                    Message msg = new Message();
                    msg.what = 555;
                    msg.obj = result;
                    handler.sendMessage(msg);
                }
            }.start();
        }
    }
    /**
     * Scales the file at currentFilePath to 320 by 480 and, when that succeeds, replaces
     * currentFilePath with the compressed saved copy; a null result leaves the path unchanged.
     */
    public Bitmap solveBitmap()
    {
        Bitmap temp = AppsCommonUtil.scalePicture(currentFilePath, 320, 480);
        if(temp!=null){
            currentFilePath = AppsCommonUtil.compressImageAndSave(this, temp);
        }
        return temp;
    }
    /**
     * Only a non-null bitmap changes currentFilePath.
     */
    public void saveBitmap(Bitmap bitmap)
    {
        if(bitmap!=null){
            currentFilePath = AppsCommonUtil.compressImageAndSave(this, bitmap);
        }
    }
    /**
     * Works like saveBitmap but returns its input, so the caller can test it and recycle it.
     */
    public Bitmap solveBitmap2(Bitmap temp)
    {
        if(temp!=null){
            currentFilePath = AppsCommonUtil.compressImageAndSave(this, temp);
        }
        return temp;
    }
    /**
     * Reads the image from the Intent's Uri, or else from its "data" extra, saves a decoded image
     * compressed into currentFilePath and returns it; a null Intent, a failed read or missing
     * extras give null.
     */
    public Bitmap saveBitmap(Intent data)
    {
        if(data!=null){
            Uri mImageCaptureUri = data.getData();
            Bitmap image;
            if (mImageCaptureUri != null) {
                try {
                    image = MediaStore.Images.Media.getBitmap(getContentResolver(), mImageCaptureUri);
                    if (image != null) {
                        currentFilePath = AppsCommonUtil.compressImageAndSave(this, image);
                    }
                    return image;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    image = extras.getParcelable("data");
                    if (image != null) {
                        currentFilePath = AppsCommonUtil.compressImageAndSave(this, image);
                    }
                    return image;
                }
            }
        }
        return null;
    }
    /**
     * Set together by fileViewDidSelect and read when the code 31 menu returns; the index is -1
     * until a picture is tapped.
     */
    private String currentSelectedFilePic = "";
    private int currentSelectedFileIndex = -1;
    /**
     * Remembers the tapped picture and its position before opening the type 31 menu, since the
     * menu result carries only the chosen index.
     */
    @Override
    public void fileViewDidSelect(AppsFileView fileView, String pic,int index)
    {
        currentSelectedFilePic = pic;
        currentSelectedFileIndex = index;
        Intent intent = new Intent(this,YWMenuActivity.class);
        intent.putExtra("type",31);
        intent.putExtra("title","选择操作");
        startActivityForResult(intent,31);
    }
}
