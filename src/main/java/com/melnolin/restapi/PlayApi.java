/*
 * Declares a result type that holds one play URL; the constructor gives the parent no context and
 * no tag.
 */
package com.melnolin.restapi;

public abstract class PlayApi extends XmlResultApi<PlayApi.Result> {
    public class Result {
        public String playUrl;
    }

    protected PlayApi() {
        super(null, null, false);
    }
}
