/*
 * Binds chat history messages to rows, showing each one as a bubble on one of two sides: the set 1
 * views when the sender id differs from the current member, and the set 2 views for the member's
 * own messages. Each row shows one content kind, picked in the order voice, then picture, then
 * text. Voice playback is driven by currentVoiceIndex. A tap stores the article id and calls
 * startDownloadAudio, which leads to playWhenDownloadDidFinish or voiceDownloadDidFail. Finishing,
 * failing or stopping clears the id and calls notifyDataSetChanged, so the playing animation is
 * redrawn only on the matching row.
 */
package apps.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import apps.activity.base.AppsBrowsePhotoActivity;
import apps.common.AppsSessionCenter;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsImageLoader;
import apps.utility.AppsLog;
import apps.utility.AppsPxUtil;
import apps.views.AppsCacheImageView;
import apps.views.CopyDialog;
import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.R;

import com.kubility.demo.MP3Recorder;

import java.util.List;

public class YWHistoryChatListViewAdapter extends AppsBaseUploadAdapter {
	
	private Bitmap senderBitmap = null;
	/**
	 * Holds the other side's avatar once a load has returned one, so later rows can set it
	 * directly instead of loading it again.
	 */
	private Bitmap receiverBitmap = null;
	
	/**
	 * imageView 的优化系数
	 */
	private int optionSize = 2;
	private int optionSize2 = 4;
	
	
	/**
	 * 正在播放的voice
	 */
	private String currentVoiceIndex = "";
	
	/**
	 * Set from AppsCommonUtil.fitSize for 200 by 200 in every constructor; its first element caps
	 * the width of both text bubbles at the end of getView.
	 */
	int[] size;
	
	public YWHistoryChatListViewAdapter(Context context, int resource,
			int textViewResourceId, List dataSource) {
		super(context, resource, textViewResourceId, dataSource);
		size = AppsCommonUtil.fitSize(context, 200, 200);
	}
	
	public YWHistoryChatListViewAdapter(Context context, int resource,
			int textViewResourceId, List dataSource, View v) {
		super(context, resource, textViewResourceId, dataSource, v);
		size = AppsCommonUtil.fitSize(context, 200, 200);
	}
	
	public YWHistoryChatListViewAdapter(Context context, int textViewResourceId,
			List objects) {
		super(context, textViewResourceId, objects);
		size = AppsCommonUtil.fitSize(context, 200, 200);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is reused across positions, so every view below must be reset on each call;
		// recycling only skips the inflation.
		if(null == convertView) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.adapter_history_chat_list_cell, null);
		}
		final AppsArticle article = (AppsArticle) dataSource.get(position);
		LinearLayout popContainerLayout1 = (LinearLayout) convertView
				.findViewById(R.id.popContainerLayout1);
		LinearLayout popContainerLayout2 = (LinearLayout) convertView
				.findViewById(R.id.popContainerLayout2);
		LinearLayout popLayout1 = (LinearLayout) convertView
				.findViewById(R.id.popLayout1);
		LinearLayout popLayout2 = (LinearLayout) convertView
				.findViewById(R.id.popLayout2);
		AppsCacheImageView photoImageView1 = (AppsCacheImageView) convertView
				.findViewById(R.id.chat_photo_image_view1);
		AppsCacheImageView photoImageView2 = (AppsCacheImageView) convertView
				.findViewById(R.id.chat_photo_image_view2);
		TextView chat_content_text_view1 = (TextView) convertView
				.findViewById(R.id.chat_content_text_view1);
		TextView chat_content_text_view2 = (TextView) convertView
				.findViewById(R.id.chat_content_text_view2);
		TextView chat_time_text_view1 = (TextView) convertView
				.findViewById(R.id.chat_time_text_view1);
		TextView chat_time_text_view2 = (TextView) convertView
				.findViewById(R.id.chat_time_text_view2);
		AppsCacheImageView showPhotoImageView1 = (AppsCacheImageView) convertView
				.findViewById(R.id.showPhotoImageView1);
		AppsCacheImageView showPhotoImageView2 = (AppsCacheImageView) convertView
				.findViewById(R.id.showPhotoImageView2);
			
		LinearLayout playLayout1 = (LinearLayout) convertView.findViewById(R.id.playLayout1);
		LinearLayout playLayout2 = (LinearLayout) convertView.findViewById(R.id.playLayout2);
		Button playButton1 = (Button) convertView.findViewById(R.id.voicePlayButton1);
		Button playButton2 = (Button) convertView.findViewById(R.id.voicePlayButton2);
		TextView playTimeTextView1 = (TextView) convertView.findViewById(R.id.voiceTimeTextView1);
		TextView playTimeTextView2 = (TextView) convertView.findViewById(R.id.voiceTimeTextView2);
		
		
		final String createTime = article.getCreateDate();
		final String contentLength = article.getVideoPlayTime();
		final String senderImg = article.getSendUserPic();
		final String sendUserId = article.getSendUserId();
		boolean isNotMySelf;
		// A message counts as the other side's unless its sender id equals the current member id
		// from AppsSessionCenter; this choice picks which bubble set is used.
		if(AppsCommonUtil.isEqual(sendUserId, AppsSessionCenter.getCurrentMemberId(context))) {
			isNotMySelf = false;
		} else {
			isNotMySelf = true;
		}
		String txt = article.getTxt();
		String voice = article.getVideo();
		String pic = article.getPic();
		final String content;
		final int cType;
		// 1 文字, 2 音频, 3 图片
		int type = 1;
		// Content kind follows a fixed order: a non-empty voice field wins, then a non-empty
		// picture field, otherwise the text. For example, an article with both pic and txt set
		// becomes type 3, and content holds the picture value.
		if(!AppsCommonUtil.stringIsEmpty(voice)) {
			txt = voice;
			type = 2;
		} else if(!AppsCommonUtil.stringIsEmpty(pic)) {
			txt = pic;
			type = 3;
		}
		content = txt;
		cType = type;
		
		// Both bubbles are hidden first and only the matching side is shown below, because a
		// recycled row may still show the other side.
		popLayout1.setVisibility(View.GONE);
		popLayout2.setVisibility(View.GONE);
		
		// Click listeners are cleared because only picture rows set one; without this, a recycled
		// text or voice row would still open the photo browser.
		popContainerLayout1.setOnClickListener(null);
		popContainerLayout2.setOnClickListener(null);
		
		popContainerLayout1.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// The copy dialog is offered only for text messages; returning false leaves the
				// long press unconsumed.
				if(cType == 1) {
					CopyDialog.Builder builder = new CopyDialog.Builder(context, content);
					builder.create().show();
				}
				return false;
			}
		});
		
		popContainerLayout2.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if(cType == 1) {
				CopyDialog.Builder builder = new CopyDialog.Builder(context, content);
				builder.create().show();
				}
				return false;
			}
		});
		
		if(isNotMySelf) {
			popLayout1.setVisibility(View.VISIBLE);
			chat_time_text_view1.setText(createTime);
			chat_time_text_view2.setText("");
			// For text messages this value is replaced below by the content alone; voice and
			// picture messages hide this view.
			chat_content_text_view1.setText(content+" : "+position);
			chat_content_text_view2.setText("");
			if(cType == 2) {
				// 音频消息
				chat_content_text_view1.setVisibility(View.GONE);
				showPhotoImageView1.setVisibility(View.GONE);
				playLayout1.setVisibility(View.VISIBLE);
				// Duration label: an empty play time shows as 0, otherwise the stored value
				// followed by two single quotes, so 12 becomes 12''.
				playTimeTextView1.setText((AppsCommonUtil.stringIsEmpty(contentLength)?"0":contentLength)+ "''");
				playLayout1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String cId = article.getId();
						// Tapping a row that is not the current one stores its id and starts the
						// download, and the completion callback starts playback. Tapping the
						// playing row again clears the id, stops the recorder and refreshes the
						// list so its animation ends.
						if(!AppsCommonUtil.isEqual(currentVoiceIndex, cId)) {
							currentVoiceIndex = article.getId();
							startDownloadAudio(content);
						}else {
							// 正在播放
							currentVoiceIndex = "";
							recorder.stopPlaying();
							notifyDataSetChanged();
						}
					}
				});
				
				// Only the row whose article id equals currentVoiceIndex gets the animated
				// background, which is started at once. Every other row is reset to the static
				// icon, since views are recycled.
				if(AppsCommonUtil.isEqual(currentVoiceIndex, article.getId())) {
					playButton1.setBackgroundResource(R.anim.chat_pop_2_voice_animation);

					// 获得AnimationDrawable动画对象
					AnimationDrawable rocketAnimation = (AnimationDrawable) playButton1
							.getBackground();
					if (rocketAnimation != null)
						rocketAnimation.start();
				}else{
					playButton1.setBackgroundResource(R.drawable.sb2);
				}
			}else if(cType == 3) {
				// 图片消息
				chat_content_text_view1.setVisibility(View.GONE);
				showPhotoImageView1.setVisibility(View.VISIBLE);
				playLayout1.setVisibility(View.GONE);
				LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) showPhotoImageView1.getLayoutParams();
				// Both sizes come from 80dp converted to pixels, with 1 as the objToInt fallback,
				// so the branch below runs unless the conversion yields 0.
				int width = AppsCommonUtil.objToInt(AppsPxUtil.dip2px(context, 80), 1);
				int height = AppsCommonUtil.objToInt(AppsPxUtil.dip2px(context, 80), 1);
				float aspect = (width*1.0f)/(height*1.0f);
				
				if (width != 0 && height != 0) {
					// fitSizeByLimitHeight receives the 80dp box, bounds of 40dp and 200dp, and a
					// 40 by 40dp fallback. The returned width and height become the view's layout
					// size before loading starts with an option derived from optionSize.
					int[] limitSize = AppsCommonUtil.fitSizeByLimitHeight(context, width, height, AppsPxUtil.dip2px(context, 40),  AppsPxUtil.dip2px(context, 200), new int[]{AppsPxUtil.dip2px(context, 40), AppsPxUtil.dip2px(context, 40)});
					
					p.width = limitSize[0];
					p.height = limitSize[1];
					showPhotoImageView1.setLayoutParams(p);
					int option = AppsCommonUtil.getOption(width, height,
							optionSize);
					 showPhotoImageView1.startLoadImage(content, position,
								true, option);
				}else {
					// Fallback: a 40dp square with the background cleared and no image load.
					p.width = AppsPxUtil.dip2px(context, 40);
					p.height = AppsPxUtil.dip2px(context, 40);
					showPhotoImageView1.setLayoutParams(p);
					showPhotoImageView1.imageView.setBackgroundDrawable(null);
				}
				
				
				
				View.OnClickListener l = new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						AppsLog.e("查看图片", content+" |");
						// An empty content string opens nothing; otherwise the picture value is
						// passed to the photo browser as the urls extra.
						if(!AppsCommonUtil.stringIsEmpty(content)) {
							String urls = content;
							Intent intent = new Intent(context, AppsBrowsePhotoActivity.class);
							intent.putExtra("urls", urls);
							context.startActivity(intent);
						}
					}
				};
				
				popContainerLayout1.setOnClickListener(l);
			}else {
				// 文字消息
				chat_content_text_view1.setVisibility(View.VISIBLE);
				showPhotoImageView1.setVisibility(View.GONE);
				playLayout1.setVisibility(View.GONE);
				chat_content_text_view1.setText(content);
			}
			
			// If the other side's avatar is already held, it is set directly. Otherwise it loads
			// with a rectangular placeholder, and the callback keeps the first non-null result in
			// receiverBitmap for later rows.
			synchronized ("receiverBitmap") {
				if(receiverBitmap != null) {
					photoImageView1.imageView.setBackgroundDrawable(new BitmapDrawable(receiverBitmap));
				}else {
					photoImageView1.startLoadImageByRoundWidth(senderImg, position, R.drawable.touxiang_rect_bg, true, new AppsImageLoader.ImageCallback() {
						
						@Override
						public void imageLoaded(Object bitmapOrDrawable, String imageUrl) {
							if(bitmapOrDrawable != null && receiverBitmap == null) {
								receiverBitmap = (Bitmap) bitmapOrDrawable;
							}
						}
					}, 0f, sendUserId);
				}
			}
			
			
			
		}else {
			// Own messages mirror the branch above, using the set 2 views and their own animation
			// and icon resources.
			popLayout2.setVisibility(View.VISIBLE);
			chat_time_text_view1.setText("");
			chat_time_text_view2.setText(createTime);
			chat_content_text_view1.setText("");
			if(cType == 2) {
				// 音频消息
				chat_content_text_view2.setVisibility(View.GONE);
				showPhotoImageView2.setVisibility(View.GONE);
				playLayout2.setVisibility(View.VISIBLE);
				playTimeTextView2.setText((AppsCommonUtil.stringIsEmpty(contentLength)?"0":contentLength)+ "''");
				playLayout2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String cId = article.getId();
						if(!AppsCommonUtil.isEqual(currentVoiceIndex, cId)) {
							currentVoiceIndex = article.getId();
							startDownloadAudio(content);
						}else {
							// 正在播放
							currentVoiceIndex = "";
							recorder.stopPlaying();
							notifyDataSetChanged();
						}
					}
				});
				
				if(AppsCommonUtil.isEqual(currentVoiceIndex, article.getId())) {
					playButton2.setBackgroundResource(R.anim.chat_pop_1_voice_animation);

					// 获得AnimationDrawable动画对象
					AnimationDrawable rocketAnimation = (AnimationDrawable) playButton2
							.getBackground();
					if (rocketAnimation != null)
						rocketAnimation.start();
				}else{
					playButton2.setBackgroundResource(R.drawable.sb1);
				}
			}else if(cType == 3) {
				// 图片消息
				chat_content_text_view2.setVisibility(View.GONE);
				showPhotoImageView2.setVisibility(View.VISIBLE);
				playLayout2.setVisibility(View.GONE);
				LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) showPhotoImageView2.getLayoutParams();
				int width = AppsCommonUtil.objToInt(AppsPxUtil.dip2px(context, 80), 1);
				int height = AppsCommonUtil.objToInt(AppsPxUtil.dip2px(context, 80), 1);
				float aspect = (width*1.0f)/(height*1.0f);
				if (width != 0 && height != 0) {
                    int[] limitSize = AppsCommonUtil.fitSizeByLimitHeight(context, width, height, AppsPxUtil.dip2px(context, 40),  AppsPxUtil.dip2px(context, 200), new int[]{AppsPxUtil.dip2px(context, 40), AppsPxUtil.dip2px(context, 40)});
                    p.width = limitSize[0];
                    p.height = limitSize[1];
                    showPhotoImageView2.setLayoutParams(p);
                    int option = AppsCommonUtil.getOption(width, height, optionSize);
                    showPhotoImageView2.startLoadImage(content, position, true, option);
                }else {
                    p.width = AppsPxUtil.dip2px(context, 40);
                    p.height = AppsPxUtil.dip2px(context, 40);
                    showPhotoImageView1.setLayoutParams(p);
                    showPhotoImageView1.imageView.setBackgroundDrawable(null);
                }
				
				View.OnClickListener l = new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						AppsLog.e("查看图片", content+" |");
						if(!AppsCommonUtil.stringIsEmpty(content)) {
							String urls = content;
							Intent intent = new Intent(context, AppsBrowsePhotoActivity.class);
							intent.putExtra("urls", urls);
							context.startActivity(intent);
						}
					}
				};
				popContainerLayout2.setOnClickListener(l);
				
			}else {
				// 文字消息
				chat_content_text_view2.setVisibility(View.VISIBLE);
				showPhotoImageView2.setVisibility(View.GONE);
				playLayout2.setVisibility(View.GONE);
				chat_content_text_view2.setText(content);
			}
		}
		
		
		// Both text views get the same cap, whichever side is visible, since a recycled row may
		// switch sides.
		chat_content_text_view1.setMaxWidth(size[0]);
		chat_content_text_view2.setMaxWidth(size[0]);
		
		return convertView;
	}
	
	/**
	 * 当voice下载之后
	 * @param savePath
	 */
	@Override
	public void playWhenDownloadDidFinish(String savePath, boolean isCache) {
		// The refresh lets the row whose id was stored on tap show its animation; any playback in
		// progress is stopped before the file at savePath is played.
		notifyDataSetChanged();
		AppsLog.e("playWhenDownloadDidFinish", "| "+savePath);
		recorder.stopPlaying();
		recorder.startPlaying(savePath);
		
	}
	
	/**
	 * voice下载失败
	 */
	@Override
	public void voiceDownloadDidFail() {
		// Clearing the id and refreshing returns the tapped row to its static icon, so a failed
		// download leaves no row animated.
		currentVoiceIndex = "";
		notifyDataSetChanged();
	}
	
	/**
	 * Stops the recorder and clears the playing id, then redraws visible rows so none stays
	 * animated.
	 */
	public void destroyAdapter() {
		recorder.stopPlaying();
		currentVoiceIndex = "";
		notifyDataSetChanged();
	}
	
	@Override
	public void audioRecorderDidPlayFinish(MP3Recorder recorder) {
		AppsLog.e("AppsBaseUPloadAdapter", "播放完");
		currentVoiceIndex = "";
		notifyDataSetChanged();
	}

}
