/*
 * Holds only the result shape for a playlist info request: status, reason and a Song list.
 */
package com.melnolin.restapi;

import com.melnolin.model.Song;

import java.util.ArrayList;

public abstract class MyPlayListInfoApi extends XmlResultApi<MyPlayListInfoApi.Result> {

	protected MyPlayListInfoApi() {
		super(null, null, false);

	}

	public class Result {
		public String status;
		public String reason;
		public ArrayList<Song> songList;

	}

}
