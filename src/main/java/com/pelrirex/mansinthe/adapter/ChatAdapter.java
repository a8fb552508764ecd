/*
 * Turns a list of Chat records into chat rows. A record whose mty is "0" becomes a bubble, placed
 * on the left when fr is "2" and on the right otherwise, with text, send time, sending status and
 * avatar. Any other mty becomes a card with an optional image, title, text and link. Both kinds
 * share the text and time binding, and each bound record with st "0" is reported read to the
 * server, after which the local database and the record are updated.
 */
package com.pelrirex.mansinthe.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelrirex.mansinthe.MyApplication;
import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.activities.CounselorDetailActivity_;
import com.pelrirex.mansinthe.activities.WebViewActivity_;
import com.pelrirex.mansinthe.db.Chat;
import com.pelrirex.mansinthe.model.CounselorDataItem;
import com.pelrirex.mansinthe.utils.ApiUrls;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.DateUtils;
import com.pelrirex.mansinthe.utils.EmojiManager;
import com.pelrirex.mansinthe.utils.cache.OfflineDataStore;
import com.pelrirex.mansinthe.utils.span.ClickableUrlSpan;
import com.pelrirex.mansinthe.utils.span.HighlightSpan;
import com.pelrirex.mansinthe.utils.net.ApiClient;
import com.pelrirex.mansinthe.utils.net.DialogApiClient;
import com.pelrirex.mansinthe.utils.net.ImageUtils;
import com.pelrirex.mansinthe.views.CircleImageView;
import com.pelrirex.mansinthe.views.TextViewFixTouchConsume;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息适配器
 * 
 */
public class ChatAdapter extends BaseAdapter {

	private LayoutInflater inflater; 

	private List<Chat> chats;
	private String avatarUrl;
	private String userName;
	private Activity activity;
	/**
	 * Local store that persists the read status once the server accepts it.
	 */
	private OfflineDataStore chatDb;
	/**
	 * One request client per adapter, built from the activity and shared by every read-marking
	 * call.
	 */
	private DialogApiClient requester;
	private EmojiManager emojiManager;

	public ChatAdapter(Activity activity,List<Chat> chats, String avatarUrl, String userName, EmojiManager emojiManager) {
		this.chats = chats;
		this.avatarUrl = avatarUrl;
		this.userName = userName;
		this.activity=activity;
		this.requester = new DialogApiClient(activity);
		this.chatDb=OfflineDataStore.getInstance(this.activity);
		this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.emojiManager = emojiManager;
	}

	@Override
	public int getCount() {
		return chats.size();
	}

	@Override
	public Object getItem(int position) {
		return chats.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final Chat item = chats.get(position);
		logDebug("item = "+item.getCt()+" item.getMty()= "+item.getMty());
		// Every call inflates a new row from a layout chosen by mty and fr; convertView is not
		// consulted, and the holder set as tag is only used during this call.
		if (item.getMty().equals("0")) {
			
			// This flag is passed to bindChatItem as isSelf, so a left-side row and an isSelf row
			// are the same rows here.
			boolean isLeft =item.getFr().equals("2")?true:false;

			View v;
			if (isLeft){
				v = inflater.inflate(R.layout.listitem_chat_left, null);
			}else {
				v = inflater.inflate(R.layout.listitem_chat_right, null);
			}
			
			ChatHolder holder = new ChatHolder();
			holder.avatar = (CircleImageView) v.findViewById(R.id.civAvatar);
			holder.contentContainer = (LinearLayout) v.findViewById(R.id.llChatContent);
			holder.sendError = (ImageView) v.findViewById(R.id.ivSendError);
			holder.sending = (ProgressBar) v.findViewById(R.id.pbSending);
			holder.content = (TextViewFixTouchConsume) v.findViewById(R.id.tvChatContent);
			holder.sendTime = (TextView) v.findViewById(R.id.tvSendTime);
			
			v.setTag(holder);
			
			/**
			 * 内容
			 */
			
			bindChatItem(holder, item,position,isLeft);

			// Marking read happens on each bind, so a row still at st "0" re-sends its request
			// every time it is drawn until one request succeeds.
			markRead(item);
			
			return v;
		}else {
			/**
			 * crm消息 
			 */

			View v;
			CrmMessageHolder holder = new CrmMessageHolder();
			v = inflater.inflate(R.layout.listitem_chat_from_crm, null);
			holder.image = (ImageView) v.findViewById(R.id.ivMsgChatFromCrm);
			holder.divider = (ImageView) v.findViewById(R.id.ivMsgChatFromCrmDivider);
			holder.content = (TextViewFixTouchConsume) v.findViewById(R.id.tvMsgChatFromCrmContent);
			holder.link = (TextView) v.findViewById(R.id.tvMsgChatFromCrmLink);
			holder.sendTime = (TextView) v.findViewById(R.id.tvMsgChatFromCrmSendTime);
			holder.title = (TextView) v.findViewById(R.id.tvMsgChatFromCrmTitle);
	
			
			v.setTag(holder);

			/**
			 * 内容
			 */
			
			bindCrmItem(holder,item,position);
			
			markRead(item);
			
			return v;				
		}

	}
  
	/**
	 * Only records with st "0" send a request, which carries the message id as msgids and msg_type
	 * "2".
	 */
	private void markRead(final Chat item) {
		
		logDebug("unread "+item.getCt()+" item.getSt() = "+item.getSt());
		/*
		 * 设置为已读
		 */

		if (item.getSt().equals("0")) {
			
			String url = ApiUrls.markMessageReadPath;
			Map<String, String> params = new HashMap<String, String>();
			params.put("msgids", item.getId());
			params.put("msg_type","2");
			
			requester.get(url, params, new ApiClient.ApiCallback() {

				@Override
				public void onSuccess(String result) {
					
					// Success sets both the database row and the in-memory record to read, with st
					// "1", so later binds of this row skip the request. Errors and a missing
					// network are ignored, which leaves st at "0" for a retry.
					chatDb.markChatReadById(item.getId());
					item.setSt("1");
					
				}

				@Override
				public void onServiceError() {

					
				}

				@Override
				public void onNoNetwork() {
					
				}

				@Override
				public void onFailure(String message) {
			
					
				}

				@Override
				public void onException(Exception exception) {

				}
			});					
		}

		
	}

	/**
	 * 设置crm消息的值
	 * @param holder
	 * @param item
	 * @param position 
	 */
	
	private void bindCrmItem(CrmMessageHolder holder,Chat item, int position) {

		// Each CRM part hides its own view when its field is empty, so a card shows only the parts
		// the record has.
		bindCrmImage(holder,item);
		bindContent(holder.content, item);
		bindCrmLink(holder,item);
		bindCrmTitle(holder,item);
		bindTime(holder.sendTime, item, position);
		
	}
	private void bindCrmTitle(CrmMessageHolder holder, Chat item) {
		if (!TextUtils.isEmpty(item.getMt())){
			holder.title.setVisibility(View.VISIBLE);
			holder.title.setText(item.getMt());
		}else {
			holder.title.setVisibility(View.GONE);
		}
	}
	
	private void bindCrmLink(CrmMessageHolder holder, final Chat item) {
		logDebug("item.getLink() = "+item.getLink()+" item.getLinkt() = "+item.getLinkt());
		if (!TextUtils.isEmpty(item.getLink())){
			holder.divider.setVisibility(View.VISIBLE);
			holder.link.setVisibility(View.VISIBLE);
			holder.link.setText(item.getLinkt());
			holder.link.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					// Records with fr "2" go through AppUtils.getIntentForUrl, which may return
					// null, and then nothing opens. All other records open the link in the in-app
					// web view.
					if (item.getFr().equals("2")) {
						Intent intent = AppUtils.getIntentForUrl(activity, item.getLink(),true);
						if (intent!=null){
							AppUtils.startActivitySlideIn(activity, intent);
						}
						
					}else {
						AppUtils.startActivitySlideIn(activity,WebViewActivity_.intentBuilder(activity)
							.url(item.getLink())
							.get());						
					}
				}
			});
			
			
		}else{
			holder.divider.setVisibility(View.GONE);
			holder.link.setVisibility(View.GONE);
			
		}
	}

	
	private void bindCrmImage(CrmMessageHolder holder, Chat item) {
		if (!TextUtils.isEmpty(item.getImg())){
			holder.image.setVisibility(View.VISIBLE);
			ImageUtils.displayIcon(item.getImg(), holder.image, R.color.white);
		}else {
			holder.image.setVisibility(View.GONE);
		}
		
	}

	class CrmMessageHolder {

		public TextView title;
		public TextView sendTime;
		public TextView link;
		public TextViewFixTouchConsume content;
		public ImageView image;
		public ImageView divider;
		
	}
	
	
	private void bindChatItem(final ChatHolder holder,final Chat item,int position,boolean isSelf) {
		/*
		 * 内容
		 */
		bindContent(holder.content,item);
		/*
		 * 发送时间
		 */
		bindTime(holder.sendTime,item,position);
		
		bindStatus(holder,item);
		/*
		 * 头像
		 */
		bindAvatar(holder,isSelf, item);
		

	}

	private void logDebug(String msg){
		// 日志输出已关闭
	}
	


	/**
	 * 设置消息文本内容
	 * @param contentText
	 * @param item
	 */
	
	private void bindContent(final TextViewFixTouchConsume contentText, Chat item) {
		// The regex "\\n" matches newline characters and turns each one into <br>, so
		// Html.fromHtml keeps the line breaks.
		contentText.setText(Html.fromHtml(item.getCt().replaceAll("\\n", "<br>")));

		// Installed so that the clickable spans added below respond to touches.
		contentText.setMovementMethod(new TextViewFixTouchConsume.ClickSpanMovementMethod());
		
		CharSequence text = contentText.getText();

		if (text instanceof Spannable) {
			logDebug("text instanceof Spannable");
			int end = text.length();

			Spannable sp = (Spannable) contentText.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			// The final text is rebuilt from the plain string with emoji spans, while the HTML
			// link spans are read from the old text first so they can be re-applied at the same
			// offsets.
			SpannableStringBuilder style = emojiManager.buildSpannableText(activity, text.toString());

			List<String> matches = AppUtils.extractContacts(text.toString());

			for (String str : matches) {
				// indexOf finds only the first occurrence, so a contact that appears twice is
				// highlighted once, at its first position.
				int start = text.toString().indexOf(str);
				int realEnd = start + str.length();
				logDebug("String  = "+str+" start = "+start+" end = "+realEnd);
				style.setSpan(new HighlightSpan(str, activity),start , realEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			for (URLSpan url : urls) {
				logDebug("url = "+url.getURL());
				ClickableUrlSpan myURLSpan = new ClickableUrlSpan(activity, url.getURL(), new ClickableUrlSpan.UrlClickListener() {

					@Override
					public void onUrlClick(Activity activity,String url) {
						logDebug("url = "+url);
						
						Intent intent = AppUtils.getIntentForUrl(ChatAdapter.this.activity,url,true);
						if (intent!=null){
							AppUtils.startActivitySlideIn(ChatAdapter.this.activity, intent);
						}
					}
				});


				// Each HTML link is replaced by a ClickableUrlSpan over the same range, and
				// tapping it opens the URL through AppUtils.getIntentForUrl when an intent is
				// returned.
				style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			contentText.setText(style);
		}

	}


	/**
	 * 设置头像并且点击查看
	 * @param holder
	 * @param isSelf 
	 * @param item 
	 */
	
	private void bindAvatar(final ChatHolder holder, final boolean isSelf, final Chat item) {
		
		if (isSelf){
			// Rows with isSelf true show the avatarUrl given to the constructor, and other rows
			// show the avatar of the user stored in preferences.
			ImageUtils.displayIcon(avatarUrl,holder.avatar,R.drawable.ic_avatar_default);
		}else {
			ImageUtils.displayIcon(MyApplication.getUser().getAvatar(),holder.avatar,R.drawable.ic_avatar_default);
		}
		
 
		holder.avatar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Only isSelf rows react to a tap. They open the detail screen with a
				// CounselorDataItem built from the record's cuid and the constructor's avatarUrl
				// and userName.
				if (isSelf) {
					CounselorDataItem counselor = new CounselorDataItem();
					counselor.setUid(item.getCuid());
					counselor.setAvatar(avatarUrl);
					counselor.setName(userName);
					AppUtils.startActivitySlideIn(activity,CounselorDetailActivity_.createIntentBuilder(activity)
						.withCounselor(counselor)
						.build()
						);
				}
					
			}
		});
	}
	
	/**
	 * 设置状态
	 * @param holder
	 * @param item 
	 */
	private void bindStatus(final ChatHolder holder, Chat item) {
		/*
		 * 状态
		 */
			if (item.getSt_local().equals("-1")) {
				// st_local "-1" shows the error icon, "-2" shows the progress spinner, and any
				// other value hides both.
				holder.sending.setVisibility(View.GONE);
				holder.sendError.setVisibility(View.VISIBLE);
			}else if ((item.getSt_local().equals("-2"))){
				holder.sending.setVisibility(View.VISIBLE);
				holder.sendError.setVisibility(View.GONE);
			}else{
				holder.sending.setVisibility(View.GONE);
				holder.sendError.setVisibility(View.GONE);
			}

	}
	
	
	
	/**
	 * 显示时间
	 * @param sendTime
	 * @param item
	 * @param position
	 */
	private void bindTime(TextView sendTime, Chat item, int position) {
		/*
		 * 时间
		 */
		if (position == 0) {
			// The first row always shows its time.
			sendTime.setVisibility(View.VISIBLE);
			sendTime.setText(DateUtils.formatTime(activity, item.getTime()));
		}else {
			// The row is compared with the one above it in the full list, whatever kind of message
			// that is.
			Chat prev = chats.get(position-1);
			
			long distance = DateUtils.secondsBetween(prev.getTime(), item.getTime());
			// A later row shows its time only when the gap from the row above is more than 300. A
			// gap of 301 shows the time, while 300 or 299 hides it.
			if (distance > 300) {
				sendTime.setVisibility(View.VISIBLE);
				sendTime.setText(DateUtils.formatTime(activity, item.getTime()));
			}else {
			
				sendTime.setVisibility(View.GONE);
			}
		}		
	}
	
	class ChatHolder {

		public CircleImageView avatar;
		public TextViewFixTouchConsume content;
		public LinearLayout contentContainer;
		public TextView sendTime;
		public ImageView sendError;
		public ProgressBar sending;
		
	}





}
