package com.ixvezo.util;

import android.graphics.Bitmap;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class JSONUtil {

	private static final String IMAGE_BASE64_STRING_FIELD = "imageBase64String";

	/**
	 * Reads the chat server's stored upload (one object, or an array of them, with the fields
	 * that ImageUploaderService writes) and gives the bitmap of each.
	 */
	public static List<Bitmap> readJsonStream(InputStream in) throws IOException {
		List<Bitmap> bitmaps = new ArrayList<Bitmap>();
		JsonParser jsonParser = new JsonFactory().createParser(in);
		JsonToken token;
		while ((token = jsonParser.nextToken()) != null) {
			if (token == JsonToken.FIELD_NAME && IMAGE_BASE64_STRING_FIELD.equals(jsonParser.currentName())) {
				jsonParser.nextToken();
				Bitmap bitmap = ImageUtil.imageStringToBitmapImage(jsonParser.getText());
				if (bitmap != null) {
					bitmaps.add(bitmap);
				}
			}
		}
		jsonParser.close();
		return bitmaps;
	}
}
