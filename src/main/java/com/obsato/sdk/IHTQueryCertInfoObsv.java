/*
 * Observer for IHTApi.queryCertInfo, given both a result code and the HTQueryCertInfo.
 */
package com.obsato.sdk;

public interface IHTQueryCertInfoObsv {
    public void onQueryCertInfoFinish(HTQueryCertResult result, HTQueryCertInfo queryCertInfo);
}
