/*
 * Loads song items by delegating each item's parsing to the SONG tag parser, then keeps up to four
 * of them in the response's linked map, keyed by getPodcastId so that duplicates are dropped.
 */
package com.melnolin.gPhone.restloader;

import android.content.Context;
import android.os.Bundle;

import com.melnolin.MelnolinApi.EnumMelnolinTagParser;
import com.melnolin.model.Song;

import java.io.IOException;
import java.util.LinkedHashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SongItemListLoader extends MelnolinRESTLoader<Song> {

	private static final String namespace13=null;
	public SongItemListLoader(Context context, Bundle args) {
		super(context, args);
	}

	@Override
	public Song parseItem(XmlPullParser parser, String namespace)
			throws IOException, XmlPullParserException {
		
		// The incoming namespace is not used; the element name "song_item" and the null field are
		// passed instead, and the result is cast to Song.
		return (Song)EnumMelnolinTagParser.SONG.parse(parser, new String[]{"song_item"},namespace13);
	}

	@Override
	protected MelnolinRESTLoaderResponse<Song> onObjectParsed(
			MelnolinRESTLoaderResponse<Song> responseData, Song targetClass) {
			// keeps at most 4 distinct songs; returns null once the limit is reached or the song is already present
			LinkedHashMap<String,Song> linkedHashMap = responseData.getLinkedMap();
			// The map starts empty, so null here only follows a setLinkedMap(null) call.
			if(linkedHashMap==null){
				return null;
			}
			// For example, with three entries a new id makes four and is returned, while the fifth
			// call, or any repeat of a stored id, returns null.
			if(linkedHashMap.size()<4&&!linkedHashMap.containsKey(targetClass.getPodcastId())){
				linkedHashMap.put(targetClass.getPodcastId(), targetClass);
				responseData.setLinkedMap(linkedHashMap);
			}else{
				return null;
			}
			return responseData;
	}
}
