/*
 * Supplies the rows of a chat list from its own list of MessageProvider items, which add and clear
 * keep in step with the ArrayAdapter's storage. getView sends each row to a text builder or an
 * image builder. Both inflate the same chat_message_layout and show one of its text or image views
 * while hiding the other, so a recycled row can switch kind. Image rows whose position string was
 * registered with addLoadingViewPosition show a progress bar that a Timer advances on the UI
 * thread. Timers, bound bars and progress values all share that decimal position string as their
 * key.
 */
package com.ixvezo.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvezo.gamechat.R;
import com.ixvezo.providers.MessageProvider;
import com.ixvezo.util.ImageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ZeroChatArrayAdapter extends ArrayAdapter<MessageProvider> {
	private static final String TAG = "ZeroChatArrayAdapter";
	/**
	 * getCount and getItem read this list, not the superclass storage, so items must enter through
	 * this class's add and leave through its clear to keep both in step.
	 */
	private List<MessageProvider> messageProviders = new ArrayList<MessageProvider>();
	/**
	 * Row positions, as decimal strings, whose image rows show the animated progress bar; removing
	 * a position hides the bar on that row's next bind.
	 */
	private List<String> loadingViewPositions = new ArrayList<String>();
	private Context context;
	private TextView chatMessageHeader;
	/**
	 * One Timer per position string; a position that already has an entry gets no second timer
	 * when its row is bound again.
	 */
	private Map<String,Timer> timers = new HashMap<String,Timer>();
	/**
	 * The bar most recently bound to each position; the timer task looks it up on every tick, so
	 * it follows the row into whichever recycled view now shows it.
	 */
	private Map<String,ProgressBar> progressBars = new HashMap<String,ProgressBar>();
	/**
	 * Current progress per position, kept as a decimal string between 0 and 100.
	 */
	private Map<String,String> progressValues = new HashMap<String,String>() ;
	private Resources resources;
	
	/**
	 * getViewForImageMessage resets this to false on every image bind.
	 */
	private boolean isImageMessage;
	
	public ZeroChatArrayAdapter(Context context, int resource) {
		super(context, resource);
		this.context = context;
	}
	
	public void addTimer(String timerPosition,Timer timer) {
		this.timers.put(timerPosition, timer);
	}
	
	public void removeTimer(String timerPosition) {
		this.timers.remove(timerPosition);
	}
	
	public Timer getTimer(String timerPosition) {
		return this.timers.get(timerPosition);
	}
	
	public void addLoadingViewPosition(String loadingViewPosition) {
		loadingViewPositions.add(loadingViewPosition);
	}
	
	public void removeLoadingViewPosition(String loadingViewPosition) {
		loadingViewPositions.remove(loadingViewPosition);
	}
	
	public Resources getResources() {
		return resources;
	}

	public void setResources(Resources resources) {
		this.resources = resources;
	}

	public boolean isImageMessage() {
		return isImageMessage;
	}

	public void setImageMessage(boolean isImageMessage) {
		this.isImageMessage = isImageMessage;
	}

	@Override
	public void clear() {
		// Both lists are cleared so getCount, which reads only the local list, agrees with the
		// superclass.
		this.messageProviders.clear();
		super.clear();
	}
	
	@Override
	public void add(MessageProvider messageProvider) {
		Log.d(TAG, "add() <<");
		// Appended to the local list first, which is the one getCount and getItem use.
		messageProviders.add(messageProvider);
		super.add(messageProvider);
		Log.d(TAG, "add() >>");
	}

	@Override
	public int getCount() {
		Log.d(TAG, "getCount() <<");
		Log.d(TAG, "getCount() >>");
		return this.messageProviders.size();
	}

	@Override
	public MessageProvider getItem(int position) {
		Log.d(TAG, "getItem() <<");
		Log.d(TAG, "getItem() >>");
		return this.messageProviders.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d(TAG, "getView() <<");
		// Each row takes exactly one path: image items go to the image builder and all others to
		// the text builder.
		MessageProvider messageProvider = getItem(position);
		if (!messageProvider.isImage()) {
			convertView = getViewForTextMessage(position, convertView, parent);
		} else if (messageProvider.isImage()) {
			convertView = getViewForImageMessage(position, convertView, parent);
		}
		Log.d(TAG, "getView() >>");
		return convertView;
	}

	/**
	 * Binds an image row: manages the loading bar and its timer, places the bubble left or right,
	 * and decodes the message text into a bitmap.
	 */
	private View getViewForImageMessage(int position, View convertView, ViewGroup parent) {
		Log.d(TAG, "getViewForImageMessage() <<");
			isImageMessage = false;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.chat_message_layout, parent, false);
			}
			final ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
			final String viewPosition = String.valueOf(position);
			// The tag records which position this bar currently belongs to; timer ticks compare
			// against it to detect that the view was recycled.
			progressBar.setTag(viewPosition);
			if (loadingViewPositions.contains(viewPosition)) {
				progressBar.setVisibility(ProgressBar.VISIBLE);
				// Rebinding replaces the stored bar, so the existing timer drives the newly bound
				// view.
				progressBars.put(viewPosition, progressBar);
				if (!timers.containsKey(viewPosition)) {
					Timer progressBarTimer = new Timer();
					// First tick after 1000 ms, then every 100 ms; each tick is posted to the UI
					// thread because views may only be changed there, which requires context to be
					// an Activity.
					progressBarTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							((Activity)context).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ProgressBar boundProgressBar = progressBars.get(viewPosition);
									// When the tag differs, the view now shows another row, so
									// this tick changes nothing; the timer keeps running and
									// resumes once the position is bound again.
									if (!viewPosition.equals(boundProgressBar.getTag())) {//its view shows another row now
										return;
									}
									// The first tick sets 1; later ticks add 1 and wrap past 100
									// to 0, so a stored "100" becomes 101 and then 0, cycling 0 to
									// 100 about every 10.1 s.
									if (!progressValues.containsKey(viewPosition)) {
										boundProgressBar.setProgress(1);
										progressValues.put(viewPosition, "1");
									} else {
										String progressString = progressValues.get(viewPosition);
										int progress = Integer.parseInt(progressString) + 1;
										if (progress > 100) {
											progress = 0;
										}
										boundProgressBar.setProgress(progress);
										progressValues.put(viewPosition, String.valueOf(progress));
									}
								}
							});
						}
			                },1000,100);
					timers.put(viewPosition, progressBarTimer);
				}
			} else {
				// Hidden explicitly because a recycled view may still show the bar from an earlier
				// loading row.
				progressBar.setVisibility(ProgressBar.GONE);
			}
			ImageView messageImage = (ImageView) convertView.findViewById(R.id.chat_message_image);
			MessageProvider messageProvider = getItem(position);
			boolean messageLocation = messageProvider.isChatMessageLocation();
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			StringBuffer chatMessageStringBuffer = new StringBuffer();
			// false puts the bubble on the left, labelled with the profile user name and drawn
			// orange; true puts it on the right, labelled with the selected user name and drawn
			// green.
			if (!messageLocation) {
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.progress);
				chatMessageStringBuffer.append(messageProvider.getProfileUserName());
			} else {
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				layoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.progress);
				chatMessageStringBuffer.append(messageProvider.getSelectedUserName());
			}
			int chatUserStringLength = chatMessageStringBuffer.length();
			messageImage.setLayoutParams(layoutParams);
			String timestampString = messageProvider.getChatMessageTimestamp();
			if (timestampString != null) {
				chatMessageStringBuffer.append("  ");
				chatMessageStringBuffer.append(timestampString);
				chatMessageStringBuffer.append(" \n");
			}
			// The message text carries the image as a Base64 string; with null text the bitmap
			// stays null, which clears any image left in a recycled view.
			String base64ImageString = messageProvider.getChatMessageText();
			Bitmap messageImageBitmap = null;
			if (base64ImageString != null) {
				messageImageBitmap = ImageUtil.imageStringToBitmapImage(base64ImageString);
			}
			messageImage.setImageBitmap(messageImageBitmap);
			messageImage.setBackgroundResource(messageLocation ? R.drawable.speech_bubble_green : R.drawable.speech_bubble_orange);
			messageImage.setVisibility(ImageView.VISIBLE);
			TextView messageText = (TextView) convertView.findViewById(R.id.chat_message_text);
			if (messageText != null) {
				// The shared layout also holds a text view; hiding it keeps an earlier text row's
				// content from showing.
				messageText.setVisibility(TextView.INVISIBLE);
			}
			Log.d(TAG, "getViewForImageMessage() >>");
			return convertView;
	}

	/**
	 * Binds a text row: a styled header of name and optional timestamp followed by the message
	 * body in a coloured bubble.
	 */
	private View getViewForTextMessage(int position, View convertView, ViewGroup parent) {
		Log.d(TAG, "getViewForTextMessage() <<");
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.chat_message_layout, parent, false);
		}
		TextView messageText = (TextView) convertView.findViewById(R.id.chat_message_text);
		ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
		// Text rows never show the bar; retagging it with this position makes any timer still
		// holding this view stop updating it, because its tag no longer matches.
		progressBar.setVisibility(ProgressBar.GONE);
		progressBar.setTag(String.valueOf(position));
		MessageProvider messageProvider = getItem(position);
		boolean messageLocation = messageProvider.isChatMessageLocation();
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		StringBuffer chatMessageStringBuffer = new StringBuffer();
		if (!messageLocation) {
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			chatMessageStringBuffer.append(messageProvider.getProfileUserName());
		} else {
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			chatMessageStringBuffer.append(messageProvider.getSelectedUserName());
		}
		// End of the name part, used as the end of the bold and enlarged span.
		int chatUserStringLength = chatMessageStringBuffer.length();
		messageText.setLayoutParams(layoutParams);
		String timestampString = messageProvider.getChatMessageTimestamp();
		if (timestampString != null) {
			chatMessageStringBuffer.append("  ");
			chatMessageStringBuffer.append(timestampString);
			chatMessageStringBuffer.append(" \n");
		}
		// End of the header: name, then, when a timestamp exists, two spaces, the timestamp, a
		// space and a newline; with no timestamp it equals the name length.
		int timestampStringLength = chatMessageStringBuffer.length();
		chatMessageStringBuffer.append(messageProvider.getChatMessageText());
		String chatMessage = chatMessageStringBuffer.toString();
		SpannableString chatMessageStyled = new SpannableString(chatMessage);
		// For name "Ann" and timestamp "12:00" the header "Ann  12:00 \n" spans 0 to 12 and is
		// drawn light gray at 0.7 size; the name spans 0 to 3 and is bold, and its two size spans
		// multiply to 0.7 × 1.5 = 1.05.
		chatMessageStyled.setSpan(new RelativeSizeSpan(.7f), 0, timestampStringLength, 0);
		chatMessageStyled.setSpan(new StyleSpan(Typeface.BOLD), 0, chatUserStringLength, 0);
		chatMessageStyled.setSpan(new RelativeSizeSpan(1.5f), 0, chatUserStringLength, 0);
		chatMessageStyled.setSpan(new ForegroundColorSpan(Color.LTGRAY),0, timestampStringLength, 0);
		messageText.setText(chatMessageStyled);
		messageText.setBackgroundResource(messageLocation ? R.drawable.speech_bubble_green : R.drawable.speech_bubble_orange);
		messageText.setVisibility(TextView.VISIBLE);
		ImageView messageImage = (ImageView) convertView.findViewById(R.id.chat_message_image);
		if (messageImage != null) {
			// Hidden so an image from an earlier image row does not show behind the text.
			messageImage.setVisibility(ImageView.INVISIBLE);
		}
		Log.d(TAG, "getViewForTextMessage() >>");
		return convertView;
	}	
}
