/*
 * Observer for IHTApi.uploadPlayerInfo, handed an HTUploadPlayerInfoResult when the upload
 * finishes.
 */
package com.obsato.sdk;

public interface IHTUploadPlayerInfoObsv {
    public void onUploadFinish(HTUploadPlayerInfoResult result);
}
