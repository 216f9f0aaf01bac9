/*
 * Read-only value holder for one chat entry, either text or image, as shown in the chat list. No
 * setters exist, so every exposed value is fixed at construction.
 */
package com.ixvezo.providers;

/**
 * Holds all needed data needed to
 * present single message into chat
 *
 */
public class MessageProvider {
	
	private boolean chatMessageLocation;
	private String chatMessageText;
	private String chatMessageTimestamp;
	private String selectedUserName;
	private String profileUserName; 
	private boolean isImage;
	private String imageURI;
	private boolean isImageLoading;
	
	/**
	 * Arguments come in a different order than the fields are declared: isImage first, the
	 * location flag fifth and imageURI last. Swapping the adjacent String names, or the two
	 * booleans, still compiles but exchanges their values.
	 */
	public MessageProvider(
			boolean isImage,
			String profileUserName,
			String selectedUserName,
			String chatMessageText,
			boolean chatMessageLocation,
			String chatMessageTimestamp,
			String imageURI) {
		super();  
		this.isImage = isImage;
		this.profileUserName = profileUserName;
		this.selectedUserName = selectedUserName;
		this.chatMessageText = chatMessageText;
		this.chatMessageLocation = chatMessageLocation;
		this.chatMessageTimestamp = chatMessageTimestamp;	
		this.imageURI = imageURI;
	}
	
	public String getChatMessageText() {
		return chatMessageText;
	}	
	
	public boolean isChatMessageLocation() {
		return chatMessageLocation;
	}
	
	public String getChatMessageTimestamp() {
		return chatMessageTimestamp;
	}	
	
	public String getSelectedUserName() {
		return selectedUserName;
	}

	public String getProfileUserName() {
		return profileUserName;
	}

	public boolean isImage() {
		return isImage;
	}

	public String getImageURI() {
		return imageURI;
	}
}
