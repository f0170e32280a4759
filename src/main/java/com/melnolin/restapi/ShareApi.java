/*
 * Holds share fields; the constructor passes a null context, a null path and false to the base
 * class.
 */
package com.melnolin.restapi;

public abstract class ShareApi extends XmlResultApi<ShareApi.ShareApiResult> {
	public class ShareApiResult {
		public String caption;
		public String description;
		public String link;
		public String message;
		public String name;
		public String picture;
	}

	protected ShareApi() {
		super(null, null, false);
	}
}
